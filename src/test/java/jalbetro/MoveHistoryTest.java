/*
 * Tests the game record through GameController. Taking back two plies must restore the board, the
 * side to move and the ply count, and the engine must still answer afterwards. The saved game must
 * write castling as O-O and O-O-O in PGN.
 */
package jalbetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * The game record: Take back, and the saved game as Save game writes it into the working folder.
 */
class MoveHistoryTest {

    @Test
    void takeBackRestoresTheBoardAndTheEngineMovesAgain() {
        GameController controller = new GameController();
        // Gives the engine one second per move, the same limit SearcherTest times at about 900 to
        // 2000 ms.
        controller.setTimeLimit(1);
        controller.makeMoveAt("e2e4", 0);
        controller.computeMove(true);
        // Snapshot taken after White's first move and the engine's reply, which is what undoing
        // two plies must bring back.
        int[] cells = controller.getBoardCells().clone();
        controller.makeMoveAt("g1f3", 0);
        controller.computeMove(true);
        // Take back, as the window's menu item and xboard remove run it.
        controller.undoMoves(2);
        controller.resetScores();
        assertArrayEquals(cells, controller.getBoardCells());
        assertEquals(0, controller.game.board.sideToMove);
        // moveCount counts plies: four were played (e2e4, reply, g1f3, reply) and two were undone,
        // which leaves 2.
        assertEquals(2, controller.game.moveCount);
        controller.makeMoveAt("g1f3", 0);
        controller.computeMove(true);
        assertEquals(4, controller.game.moveCount);
        assertTrue(controller.game.board.sideToMove == 0 && !controller.bestMove.isEmpty());
    }

    @Test
    void savesCastlingAsPgnReadersExpect() throws IOException {
        GameController controller = new GameController();
        // Coordinate moves: e1g1 is White castling short on move 4, and e8c8 is Black castling
        // long on move 6.
        for (String move : "e2e4 e7e5 g1f3 b8c6 f1c4 d7d6 e1g1 c8e6 d2d3 d8d7 b1c3 e8c8".split(" ")) {
            assertTrue(controller.tryMoveAt(move, 0), move);
            controller.makeMoveAt(move, 0);
        }
        Path saved = Path.of("partida.pgn");
        try {
            // saveGame writes partida.pgn into the working folder; the finally block deletes it
            // even when an assertion fails.
            controller.saveGame();
            String text = Files.readString(saved);
            assertTrue(text.contains("4. O-O Be6 ") && text.contains("6. Nc3 O-O-O "), text);
        } finally {
            Files.deleteIfExists(saved);
        }
    }
}
