/*
 * Records a game as one from/to pair per ply, numbered from 1, beside the live board. Each ply
 * also keeps the two position keys reached after it, with index 0 holding the base position's, and
 * one score. makeMoveAt turns move text into squares, and pushMove plays them and advances the
 * move and key arrays together. Undoing and clearing rebuild the board by restoring the base,
 * either the standard start or the position loaded by setPositionAt, then replaying the kept
 * moves. The repetition check compares stored keys, and saveGame replays the list to write SAN.
 */
package jalbetro;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class MoveHistory {
    public int moveCount;
    public int[][] moveHistory;
    public int[] historyKeysB;
    public int[] historyKeysC;
    public int startCount;
    public int[] scores;
    public Position board;
    public boolean isPromotion;
    public boolean positionSet;
    private Position basePosition;

    MoveHistory() {
        this.moveHistory = new int[1000][2];
        this.historyKeysB = new int[1040];
        this.historyKeysC = new int[1040];
        this.scores = new int[1000];
        this.moveCount = 0;
        this.positionSet = false;
        this.isPromotion = false;
        this.startCount = 0;
        this.board = new Position();
        this.basePosition = new Position();
        this.board.setupStartPosition();
        this.basePosition.setupStartPosition();
        this.historyKeysB[0] = this.board.zobristKeyB;
        this.historyKeysC[0] = this.board.zobristKeyC;
    }

    public void setScore(int score) {
        this.scores[this.moveCount] = score;
    }

    public void resetScores() {
        for(int i = 0; i <= this.moveCount; ++i) {
            this.scores[i] = 1000;
        }

    }

    private boolean tryMove(int from, int to) {
        this.isPromotion = false;
        // isPromotion stays set for the caller to read after tryMoveAt returns true.
        if (this.board.isLegal(from, to)) {
            // A pawn (type 1) leaving relative rank 7 promotes. makeMoveAt then reads a
            // piece letter after the squares.
            if ((this.board.board[from] & 7) == 1 && Rules.relativeRank[this.board.sideToMove][from] == 7) {
                this.isPromotion = true;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean tryMoveAt(String source, int pos) {
        int from = NotationParser.parseSquare(source, pos);
        // Each square takes two characters, so "e2e4" gives 25 and 45. A rank that is not a digit
        // makes parseSquare negative and fails this check.
        int to = NotationParser.parseSquare(source, pos + 2);
        if (from > 0 && to > 0) {
            return this.tryMove(from, to);
        } else {
            return false;
        }
    }

    public boolean isPromotionAt(String source, int pos) {
        int square = NotationParser.parseSquare(source, pos);
        if (square <= 0) {
            return false;
        } else {
            return (this.board.board[square] & 7) == 1 && Rules.relativeRank[this.board.sideToMove][square] == 7;
        }
    }

    public void makeMoveAt(String source, int pos) {
        int from = NotationParser.parseSquare(source, pos);
        int to = NotationParser.parseSquare(source, pos + 2);

        if ((this.board.board[from] & 7) == 1 && Rules.relativeRank[this.board.sideToMove][from] == 7) {
            int piece = 5;
            // The letter after both squares picks the piece. A capture toward the a-file, e7 to d8
            // with 'n', gives (4-5+1)*8+2 = 2; a capture from e7 to f8 gives 2*8 plus the piece.
            switch (source.charAt(pos + 4)) {
                case 'b':
                    piece = 3;
                    break;
                case 'n':
                    piece = 2;
                    break;
                case 'r':
                    piece = 4;
            }

            // For a promotion, to is re-encoded as (file difference plus one) times 8 plus
            // the piece. From 75 to 85 with 'q' gives 1*8+5 = 13. Letters other than b, n and r
            // give 5.
            to = (to % 10 - from % 10 + 1) * 8 + piece;
        }

        this.pushMove(from, to);
    }

    private void pushMove(int from, int to) {
        // Playing first means the keys saved for this ply describe the position after the move.
        this.board.makeMove(from, to);
        ++this.moveCount;
        this.historyKeysB[this.moveCount] = this.board.zobristKeyB;
        this.historyKeysC[this.moveCount] = this.board.zobristKeyC;
        this.moveHistory[this.moveCount][0] = from;
        this.moveHistory[this.moveCount][1] = to;
    }

    /**
     * Loads the position text into basePosition and makes it the base that restoreBoard and
     * undoMoves replay from. Returns where parsing stopped.
     */
    public int setPositionAt(String source, int pos) {
        // positionSet makes restoreBoard and saveGame start from basePosition and keeps
        // GameController.computeMove off the book. Earlier moves are dropped, but scores are not
        // cleared.
        this.positionSet = true;
        this.moveCount = 0;
        int nextPos = this.basePosition.loadFen(source, pos);
        this.historyKeysB[0] = this.basePosition.zobristKeyB;
        this.historyKeysC[0] = this.basePosition.zobristKeyC;
        this.board.copyFrom(this.basePosition);
        return nextPos;
    }

    public void clearHistory() {
        // Clearing positionSet first sends restoreBoard back to the standard start, dropping any
        // loaded position.
        this.positionSet = false;
        this.restoreBoard();
    }

    public void undoMoves(int count) {
        // A count above moveCount does nothing. With 5 plies, undoing 2 restores the base and
        // replays plies 1 to 3; entries past ply 3 stay in the arrays until the next pushMove
        // overwrites them.
        if (this.moveCount >= count) {
            int remaining = this.moveCount - count;
            this.restoreBoard();

            int i;
            for(i = 1; i <= remaining; ++i) {
                this.board.makeMove(this.moveHistory[i][0], this.moveHistory[i][1]);
            }

            this.moveCount = remaining;
        }
    }

    /**
     * The base is the loaded position after setPositionAt, otherwise the standard start.
     */
    private void restoreBoard() {
        if (this.positionSet) {
            this.board.copyFrom(this.basePosition);
        } else {
            this.board.setupStartPosition();
        }

        this.historyKeysB[0] = this.board.zobristKeyB;
        this.historyKeysC[0] = this.board.zobristKeyC;
        this.moveCount = 0;
    }

    public boolean isThreefoldRepetition() {
        int occurrences = 1;

        // The current position counts once. The scan starts four plies back and steps by two to
        // stay on plies with the same side to move. Both key halves must match, so two earlier
        // matches make three.
        for(int i = this.moveCount - 4; i >= 0; i -= 2) {
            if (this.historyKeysB[i] == this.board.zobristKeyB && this.historyKeysC[i] == this.board.zobristKeyC) {
                ++occurrences;
            }
        }

        if (occurrences >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes partida.pgn by replaying moves from the game's base position, as restoreBoard sets it,
     * to produce SAN. Each loop pass writes one move number, and a line break follows every 6 move
     * numbers.
     */
    public void saveGame() throws IOException {
        Position replay = new Position();
        replay.setupStartPosition();
        if (this.positionSet) {
            replay.copyFrom(this.basePosition);
        }
        PrintWriter writer = new PrintWriter(new FileWriter("partida.pgn"));
        writer.println("[Event \"Jalbetro game...\"]");
        String whiteName = "?";
        String blackName = "?";
        // Blancas y Negras
        writer.println("[White \"" + whiteName + "\"]");
        writer.println("[Black \"" + blackName + "\"]");
        writer.println("[TimeControl \"?\"]");
        writer.println();

        for(int ply = 1; ply <= this.moveCount; ++ply) {
            // Plies 1 and 2 share move number 1, and plies 3 and 4 share number 2.
            int moveNumber = (ply + 1) / 2;
            writer.print(moveNumber + ". " + replay.toSan(replay.sideToMove, this.moveHistory[ply][0], this.moveHistory[ply][1], 0) + " ");
            replay.makeMove(this.moveHistory[ply][0], this.moveHistory[ply][1]);
            // This is the second advance of ply in the pass; a game ending on the first move of a
            // pair stops here.
            ++ply;
            if (ply > this.moveCount) {
                break;
            }

            writer.print(replay.toSan(replay.sideToMove, this.moveHistory[ply][0], this.moveHistory[ply][1], 0) + " ");
            replay.makeMove(this.moveHistory[ply][0], this.moveHistory[ply][1]);
            if (moveNumber % 6 == 0) {
                writer.println();
            }
        }

        writer.close();
        // PrintWriter does not throw on write errors, so checkError after close is what reveals
        // them, flush failures included.
        if (writer.checkError()) {
            throw new IOException("partida.pgn was not written");
        }
    }
}
