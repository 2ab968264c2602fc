/*
 * Runs XboardMode over a fixed script of commands and captures what it prints to System.out, one
 * list entry per line. The tests check the protocol handshake, the engine's reply to a user move,
 * the mate result line, the illegal-move message, draw handling and the tellics output. The last
 * two tests write sda.ini or ics.ini, and the name file ud.txt, in the working folder and delete
 * them in finally blocks.
 */
package jalbetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Drives the xboard loop with a script of commands and reads what it prints. Tests run from the
 * project root, so sda.ini and ud.txt are written there and removed afterwards.
 */
class XboardModeTest {
    /**
     * Lines for the settings file: the start, end and owner texts and the channel prefix come back
     * as tellics lines, and set=8 shows up as the slot in "tellics set 8".
     */
    static final List<String> SETTINGS = List.of("start=\"Hello, good luck\"", "end=\"Thanks for the game\"",
            "owner=\"say owner text\"", "channel=\"Recent opponents:\"", "list=3", "set=8", "enabled=1");

    /**
     * Runs the loop over the commands and returns its output, one entry per line.
     */
    private static List<String> run(String commands) {
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // The stream flushes on each println, and the finally block restores System.out
            // whatever run does.
            System.setOut(new PrintStream(buffer, true));
            new XboardMode(new BufferedReader(new StringReader(commands))).run();
        } finally {
            System.setOut(saved);
        }
        return buffer.toString().lines().toList();
    }

    @Test
    void answersHandshakeAndReplies() {
        // "xboard" is not a known command and is ignored. After new the engine plays Black, so the
        // user's e2e4 brings an engine reply.
        List<String> out = run("xboard\nprotover 2\nnew\nusermove e2e4\nquit\n");
        assertTrue(out.contains("feature myname=\"Jalbetro\" setboard=1 usermove=1 sigint=0 sigterm=0 done=1"), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.matches("move [a-h][1-8][a-h][1-8]")), out.toString());
    }

    @Test
    void matesFromSetboardAndRejectsIllegalMoves() {
        // The engine plays White from the setboard position at depth 3. The second new starts a
        // fresh game, where e2e5 is refused.
        List<String> out = run("new\nsd 3\nsetboard 6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1\ngo\n"
                + "new\nusermove e2e5\nquit\n");
        int move = out.indexOf("move a1a8");
        assertTrue(move >= 0, out.toString());
        // playEngineMove prints the result right after the move and names the mating side from
        // White, who was to move.
        assertEquals("1-0 {White mates}", out.get(move + 1));
        assertTrue(out.contains("Illegal move: e2e5"), out.toString());
    }

    @Test
    void acceptsDrawOffersOnlyWhenLosing() {
        // In the first game the engine plays Black, a lone king against queen and king. The second
        // game starts from the opening position, where the engine is not losing.
        List<String> out = run("st 1\nsetboard k7/8/8/8/8/8/1Q6/K7 b - - 0 1\ngo\ndraw\n"
                + "new\ngo\ndraw\nquit\n");
        int offer = out.indexOf("offer draw");
        assertTrue(offer > 0 && out.get(offer - 1).startsWith("move "), out.toString());
        // There must be exactly one offer in the whole output, right after Black's move in the
        // lost position.
        assertEquals(offer, out.lastIndexOf("offer draw"), out.toString());
        // The start-position game ends on the engine's move with no offer after it.
        assertTrue(out.get(out.size() - 1).matches("move [a-h][1-8][a-h][1-8]"), out.toString());
        assertTrue(out.stream().noneMatch(line -> line.equals("resign")), out.toString());
    }

    @Test
    void sendsTellicsLinesAndSavesNames() throws IOException {
        Path ini = Path.of("sda.ini");
        Path names = Path.of("ud.txt");
        try {
            Files.write(ini, SETTINGS);
            List<String> out = run("xboard\nprotover 2\nname Alice\nresult 1-0 {White mates}\nquit\n");
            assertEquals("tellics set 1 Jalbetro " + JalbetroP.VERSION + ",  by Martin Holm.", out.get(0));
            assertEquals("tellics set 8", out.get(1));
            // The greeting from the settings file is printed after the two startup lines.
            int start = out.indexOf("tellics say Hello, good luck");
            assertTrue(start > 0, out.toString());
            // The result command prints the end text, the owner text and the channel line that
            // lists the name given by the name command.
            assertEquals(List.of("tellics say Thanks for the game", "tellics say owner text",
                    "tellics set 8 Recent opponents: Alice."), out.subList(start + 1, start + 4));
            // The name is saved to ud.txt with the key 1.
            assertEquals(List.of("1=Alice."), Files.readAllLines(names));
        } finally {
            Files.deleteIfExists(ini);
            Files.deleteIfExists(names);
        }
    }

    @Test
    void readsIcsIniWhenThereIsNoSdaIni() throws IOException {
        Path ini = Path.of("ics.ini");
        try {
            Files.write(ini, SETTINGS);
            // quit is read first, so only the startup lines print; they show that ics.ini was
            // read. This relies on no sda.ini being left in the folder.
            List<String> out = run("quit\n");
            assertEquals(List.of("tellics set 1 Jalbetro " + JalbetroP.VERSION + ",  by Martin Holm.", "tellics set 8"), out);
        } finally {
            Files.deleteIfExists(ini);
        }
    }
}
