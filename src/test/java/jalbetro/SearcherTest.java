/*
 * Tests the engine through GameController and Searcher. A perft count checks that the generator
 * returns exactly the legal moves. Other tests check the opening book, the mate and stalemate
 * flags, the node, depth and time limits, legality in self-play, that search undoes every change,
 * repetition scoring, how the clock is shared out and evaluation terms. computeMove(true) plays
 * the chosen move onto the game, while computeMove(false) only searches, so the self-play test
 * plays bestMove itself.
 */
package jalbetro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/**
 * The engine's move choice, through GameController as the window and xboard mode use it.
 */
class SearcherTest {
    /**
     * A FEN with castling rights for both sides on both wings, used by the perft test.
     */
    static final String CASTLING_POSITION = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";

    /**
     * Counts the leaves of the legal-move tree, playing each move with makeMove and unmakeMove.
     */
    private long countMoves(Searcher searcher, Position position, int depth) {
        // generateMoves fills this buffer from index 0 and returns how many entries it wrote.
        int[] moves = new int[256];
        // The side to move is in check when attackerType reports a nonzero attacker of the
        // opposing side on its king square.
        boolean inCheck = position.attackerType(position.kingSquare[position.sideToMove], 1 - position.sideToMove) != 0;
        int count = searcher.generateMoves(position, moves, false, inCheck);
        // At depth 1 the number of generated moves is the leaf count, so no move is played there;
        // this only holds if generateMoves returns legal moves alone.
        if (depth == 1) {
            return count;
        }
        long total = 0;
        for (int i = 0; i < count; i++) {
            // Each move packs two squares: the part above bit 8 and the low byte, e.g. 6445 splits
            // into 25 and 45. unmakeMove takes the same two values in the reverse order.
            position.makeMove(moves[i] >> 8, moves[i] & 255);
            total += this.countMoves(searcher, position, depth - 1);
            position.unmakeMove(moves[i] & 255, moves[i] >> 8);
        }
        return total;
    }

    @Test
    void generatorGivesTheLegalMoves() {
        Searcher searcher = new Searcher();
        Position position = new Position();
        position.loadFen(CASTLING_POSITION, 0);
        // The leaf counts must match exactly; one missing or extra move anywhere in the tree
        // changes the total.
        assertEquals(97862, this.countMoves(searcher, position, 3));
        position.setupStartPosition();
        assertEquals(197281, this.countMoves(searcher, position, 4));
        // Promotions to every piece, en passant and checks from both sides.
        position.loadFen("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1", 0);
        assertEquals(422333, this.countMoves(searcher, position, 4));
        position.loadFen("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1", 0);
        assertEquals(43238, this.countMoves(searcher, position, 4));
    }

    @Test
    void playsFromTheBookAtTheStart() {
        GameController controller = new GameController();
        controller.setAnalysisMode(false);
        controller.computeMove(true);
        // At the start the book answer must be one of these two moves.
        assertTrue(controller.bestMove.equals("e2e4") || controller.bestMove.equals("d2d4"), controller.bestMove);
        // Because computeMove(true) played the book move on the board, one ply is now recorded.
        assertEquals(1, controller.game.moveCount);
    }

    @Test
    void flagsMatesAndStalemate() {
        GameController controller = new GameController();
        controller.setTimeLimit(1);
        // A back-rank mate: the f7, g7 and h7 pawns shut the king in, so Ra8 mates at once.
        controller.setPositionAt("6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1", 0);
        controller.computeMove(true);
        assertEquals("a1a8", controller.bestMove);
        assertTrue(controller.mateForUs);
        assertEquals(1, controller.game.moveCount);

        // Black to move is already mated by the rook on a8, so no move is chosen and no ply is
        // recorded.
        controller.setPositionAt("R5k1/5ppp/8/8/8/8/5PPP/6K1 b - - 0 1", 0);
        controller.computeMove(true);
        assertTrue(controller.mateAgainst);
        assertEquals("", controller.bestMove);
        assertEquals(0, controller.game.moveCount);

        // Black's king on h8 is not in check, but g8, g7 and h7 are all covered by the queen and
        // king, so there is stalemate and not mate.
        controller.setPositionAt("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1", 0);
        controller.computeMove(true);
        assertTrue(controller.stalemate);
        assertFalse(controller.mateAgainst);
        assertEquals(0, controller.game.moveCount);
    }

    @Test
    void stopsAtEachLimit() {
        Searcher searcher = new Searcher();
        // The counter is reset to 0 first, so it ends at exactly the node limit. The 60-second
        // time limit is far away, so the node limit must be what stops the search.
        searcher.controlCounter = 0;
        searcher.timeLimit = 60000;
        searcher.nodeLimitEnabled = true;
        searcher.nodeLimit = 20000;
        searcher.search(new MoveHistory());
        assertEquals(20000, searcher.controlCounter);
        assertFalse(searcher.bestMove.isEmpty());

        GameController controller = new GameController();
        controller.setBookEnabled(false);
        // With analysis on, a depth-3 search is expected to print three lines, the last one for
        // depth 3.
        controller.setSearchDepth(3);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream standardOutput = System.out;
        // Output goes to a buffer here, and the finally block restores the real System.out even if
        // the search throws.
        System.setOut(new PrintStream(output));
        try {
            controller.setAnalysisMode(true);
            controller.computeMove(false);
        } finally {
            System.setOut(standardOutput);
        }
        String[] lines = output.toString().trim().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[2].startsWith("3 "), lines[2]);

        controller = new GameController();
        controller.setBookEnabled(false);
        controller.setAnalysisMode(false);
        controller.setTimeLimit(1);
        long start = System.currentTimeMillis();
        controller.computeMove(false);
        long elapsed = System.currentTimeMillis() - start;
        // A one-second limit may take between 900 and 2000 ms, which allows for timer granularity
        // and setup.
        assertTrue(elapsed >= 900 && elapsed < 2000, "took " + elapsed);
    }

    @Test
    void playsOnlyLegalMovesInAGameAgainstItself() {
        GameController controller = new GameController();
        controller.setBookEnabled(false);
        controller.setAnalysisMode(false);
        for (int ply = 0; ply < 100; ply++) {
            controller.configureSearch(0, 50, 0);
            controller.computeMove(false);
            // An empty bestMove is only allowed when one of the game-ending flags explains it.
            if (controller.bestMove.isEmpty()) {
                assertTrue(controller.mateAgainst || controller.stalemate || controller.fiftyMoveDraw || controller.repetitionDraw);
                break;
            }
            // tryMoveAt checks the engine's move on the game board first, so an illegal choice
            // fails here with its ply number.
            assertTrue(controller.tryMoveAt(controller.bestMove, 0), "ply " + ply + ": " + controller.bestMove);
            controller.makeMoveAt(controller.bestMove, 0);
            controller.recordMove();
        }
    }

    @Test
    void leavesTheBoardAsItFoundIt() {
        // A pawn on the seventh promotes by a push, and en passant is open to Black.
        GameController controller = new GameController();
        controller.setAnalysisMode(false);
        controller.setPositionAt("8/1P4k1/8/8/5p2/8/4P3/4K3 w - - 0 1", 0);
        controller.makeMoveAt("e2e4", 0);
        controller.makeMoveAt("g7g6", 0);
        controller.makeMoveAt("e4e5", 0);
        int[] board = controller.getBoardCells().clone();
        // The Zobrist key is compared along with the cells, so a hash update that make and unmake
        // fail to undo would also be caught.
        int key = controller.game.board.zobristKey;
        controller.setSearchDepth(4);
        controller.computeMove(false);
        assertArrayEquals(board, controller.getBoardCells());
        assertEquals(key, controller.game.board.zobristKey);
    }

    @Test
    void scoresARepeatedPositionAsADraw() {
        // White, a pawn and the exchange down, can only check on h5 and e8 for ever.
        GameController controller = new GameController();
        controller.setAnalysisMode(false);
        controller.setPositionAt("4Q3/6pk/8/8/8/8/rr6/7K w - - 0 1", 0);
        controller.setSearchDepth(6);
        controller.computeMove(true);
        // With perpetual check available, the score stored at index 1 must be exactly 0, the draw
        // value.
        assertEquals(0, controller.game.scores[1]);
    }

    @Test
    void sharesTheClockOverTheMovesToGo() {
        Searcher searcher = new Searcher();
        // SearchOptions takes the clock in ms, the moves to go and the increment in ms, as
        // XboardMode builds it.
        searcher.setOptions(new SearchOptions(60000, 0, 1000));
        assertEquals(3000, searcher.timeLimit);
        searcher.setOptions(new SearchOptions(60000, 10, 0));
        // With 10 moves to go, the 60000 ms clock gives 6000 ms, a tenth of it.
        assertEquals(6000, searcher.timeLimit);
        searcher.setOptions(new SearchOptions(2000, 1, 5000));
        // Even with a 5000 ms increment, the limit may not exceed the 2000 ms left on the clock.
        assertEquals(2000, searcher.timeLimit);
    }

    @Test
    void evaluatesMaterialAndPawnStructure() {
        GameController controller = new GameController();
        assertEquals(0, controller.evaluatePosition());
        controller.setPositionAt("4k3/8/8/8/8/8/8/3NK3 b - - 0 1", 0);
        // White is a knight up and Black is to move, so the score is seen from the side to move:
        // -300.
        assertEquals(-300, controller.evaluatePosition());
        // Each pawn attacks the square the other one would pass, so neither is passed.
        controller.setPositionAt("4k3/3p4/8/4P3/8/8/8/4K3 w - - 0 1", 0);
        assertEquals(0, controller.evaluatePosition());
        // Both passed: White's on its fifth rank, Black's on its second.
        controller.setPositionAt("4k3/1p6/8/4P3/8/8/8/4K3 b - - 0 1", 0);
        // Material is level, so only the passed-pawn terms remain, 40 for White and 10 for Black,
        // negated because Black is to move.
        assertEquals(-(40 - 10), controller.evaluatePosition());
        // Doubled and isolated, and both passed, the one behind the other too.
        controller.setPositionAt("4k3/8/8/8/8/4P3/4P3/4K3 w - - 0 1", 0);
        // Two pawns are worth 200. Doubling costs 15 and isolation 12 for each pawn, and the
        // passed bonuses add 15 and 10, which gives 186.
        assertEquals(200 - 15 - 2 * 12 + 15 + 10, controller.evaluatePosition());
    }
}
