/*
 * Connects callers to the engine. It owns a MoveHistory holding the board and the played moves, a
 * Searcher and an OpeningBook. computeMove runs one turn: it clears the result flags and tries the
 * book, then tests for fifty-move, repetition and stalemate draws before searching. It finally
 * raises mate flags and, when asked, plays the move and stores its score. isDrawnPosition and
 * isLosingPosition judge the game from the per-ply scores that computeMove stores. Most other
 * methods pass settings or moves straight to the searcher or the history.
 */
package jalbetro;

import java.io.IOException;

public class GameController {
    public boolean promotion;
    public boolean mateForUs;
    public boolean mateAgainst;
    public boolean fiftyMoveDraw;
    public boolean repetitionDraw;
    public boolean stalemate;
    public String bestMove;
    public String expectedReply;
    public int searchDepth;
    MoveHistory game;
    private boolean bookEnabled;
    private OpeningBook book;
    private Searcher searcher;

    /**
     * autoPlay starts on, which makes isDrawnPosition return false until it is cleared.
     */
    GameController() {
        this.bestMove = "";
        this.expectedReply = "";
        this.promotion = false;
        this.mateForUs = false;
        this.mateAgainst = false;
        this.fiftyMoveDraw = false;
        this.repetitionDraw = false;
        this.stalemate = false;
        this.searcher = new Searcher();
        this.searcher.autoPlay = true;
        this.book = new OpeningBook();
        // The public searchDepth field keeps the book's count; the setSearchDepth call below
        // changes only the searcher, not this field.
        this.searchDepth = this.book.count;
        this.bookEnabled = true;
        this.game = new MoveHistory();
        this.setSearchDepth(0);
        this.setTimeLimit(16);
    }

    public int[] getBoardCells() {
        return this.game.board.board;
    }

    public void setOption(SearchOptions searchOptions) {
        this.searcher.setOptions(searchOptions);
    }

    public int getThinkTime() {
        return this.searcher.thinkTime;
    }

    public void setTimeLimit(int timeAllowed) {
        this.searcher.setTimeLimit(timeAllowed);
    }

    public void setAnalysisMode(boolean mode) {
        this.book.verbose = mode;
        this.searcher.analysisMode = mode;
    }

    /**
     * Returns false when partida.pgn could not be written.
     */
    public boolean saveGame() {
        try {
            this.game.saveGame();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    public void resetSearch() {
        this.searcher.reset();
    }

    /**
     * A nodeLimit of 0 switches the node limit off and leaves the old nodeLimit value untouched.
     * Time and depth limits are written straight into the searcher, and controlCounter restarts at
     * 0.
     */
    public void configureSearch(int nodeLimit, int timeLimit, int depthLimit) {
        this.searcher.controlCounter = 0;
        this.searcher.timeLimit = timeLimit;
        this.searcher.depthLimit = depthLimit;
        if (nodeLimit != 0) {
            this.searcher.nodeLimitEnabled = true;
            this.searcher.nodeLimit = nodeLimit;
        } else {
            this.searcher.nodeLimitEnabled = false;
        }

    }

    public void setTimeLimitMillis(int milliseconds) {
        this.searcher.timeLimit = milliseconds;
    }

    /**
     * Clears every result flag, then tries the book before searching. The book is used only within
     * the first 30 plies, when it is enabled, and not after a position was loaded by setPositionAt.
     */
    public void computeMove(boolean applyMove) {
        this.promotion = false;
        this.mateForUs = false;
        this.mateAgainst = false;
        this.fiftyMoveDraw = false;
        this.repetitionDraw = false;
        this.stalemate = false;
        this.bestMove = "";
        this.expectedReply = "";
        int result = 0;
        // Cleared here so that a book move, which does not touch the searcher, reads a mate status
        // of 0 below rather than one left by an earlier search.
        this.searcher.mateStatus = 0;
        if (this.game.moveCount <= 30 && this.bookEnabled && !Rules.bookDisabled && !this.game.positionSet) {
            this.book.pickReply(this.game.board.zobristKeyB, this.game.board.zobristKeyC);
            // A first entry of 0 means the book had no reply for these keys.
            if (this.book.bestMove[0] != 0) {
                this.bestMove = this.game.board.toCoordinate(this.book.bestMove[0], this.book.bestMove[1]);
                // A book move is stored with a level score, not that of an earlier search.
                this.searcher.score = 0;
                result = 1;
            }
        }

        if (result == 0) {
            // The assignments short-circuit, so only the first draw that holds is flagged and the
            // later checks do not run. Returning here leaves bestMove empty and plays nothing,
            // even when applyMove is set.
            if ((this.fiftyMoveDraw = this.checkFiftyMove()) || (this.repetitionDraw = this.checkRepetition()) || (this.stalemate = this.checkStalemate())) {
                return;
            }
            this.searcher.search(this.game);
            this.bestMove = this.searcher.bestMove;
            this.expectedReply = this.searcher.expectedReply;
        }

        result = this.searcher.mateStatus;
        // The flag is moved off the searcher and cleared there, so one promotion is reported by
        // one computeMove call only.
        if (this.searcher.promotion) {
            this.searcher.promotion = false;
            this.promotion = true;
        }

        // A mateStatus of -1 plays no move even with applyMove set, while 1 sets mateForUs and
        // still plays.
        if (result == -1) {
            this.mateAgainst = true;
        } else {
            if (result == 1) {
                this.mateForUs = true;
            }

            // Stores the searcher's score for the new ply; isDrawnPosition and isLosingPosition
            // read these scores.
            if (applyMove) {
                this.game.makeMoveAt(this.bestMove, 0);
                this.game.setScore(this.searcher.score);
            }
        }

    }

    public boolean tryMoveAt(String source, int pos) {
        return this.game.tryMoveAt(source, pos);
    }

    public boolean isPromotionAt(String source, int pos) {
        return this.game.isPromotionAt(source, pos);
    }

    public void makeMoveAt(String move, int pos) {
        this.game.makeMoveAt(move, pos);
    }

    public int setPositionAt(String fen, int pos) {
        return this.game.setPositionAt(fen, pos);
    }

    public void undoMoves(int count) {
        this.game.undoMoves(count);
    }

    private boolean checkFiftyMove() {
        // 100 half-moves on the clock is fifty full moves.
        return this.game.board.halfmoveClock >= 100;
    }

    private boolean checkStalemate() {
        Position board = this.game.board;
        boolean inCheck = board.attackerType(board.kingSquare[board.sideToMove], 1 - board.sideToMove) != 0;
        // Generated moves go into a fresh 256-slot buffer. No moves while not in check means
        // stalemate; in check the method returns false, so checkmate is not reported here.
        return !inCheck && this.searcher.generateMoves(board, new int[256], false, false) == 0;
    }

    private boolean checkRepetition() {
        return this.game.isThreefoldRepetition();
    }

    /**
     * Delegates to MoveHistory, which writes 1000 at every ply up to the current one. 1000 is
     * above the 0 to 375 start range of the band tests and far from level or negative scores, so
     * those plies widen the spread instead of counting toward a draw or a loss.
     */
    public void resetScores() {
        this.game.resetScores();
    }

    public void clearHistory() {
        this.game.clearHistory();
    }

    /**
     * Returns false at ply 0 and whenever autoPlay is on. Scores are read every second ply, so all
     * of them come from plies of the same parity.
     */
    public boolean isDrawnPosition() {
        int moveCount = this.game.moveCount;
        int[] scores = this.game.scores;
        if (moveCount != 0 && !this.searcher.autoPlay) {
            if (moveCount >= 70) {
                // From ply 70, zero scores at moveCount and at the four same-parity plies before
                // it make a draw. The loop stops at the first nonzero score and returns true only
                // on reaching moveCount-8, so at 80 it needs plies 80, 78, 76, 74 and 72.
                for(int index = moveCount; index >= 1 && index >= moveCount - 8 && scores[index] == 0; index -= 2) {
                    if (index == moveCount - 8) {
                        return true;
                    }
                }
            }

            if (this.game.board.halfmoveClock >= 40 && scores[moveCount] <= 375 && scores[moveCount] >= 0) {
                int high = scores[moveCount];
                int low = scores[moveCount];

                // Walking back two plies at a time, high and low track the range of scores seen.
                // Checkpoints after 20, 25, 30 and 35 scores accept spreads of 25, 50, 75 and 100.
                // For example, 20 scores between 10 and 30 spread by 20, so true is returned at
                // ply moveCount-38. A shorter history ends the loop at index 1 before the
                // checkpoints it lacks.
                for(int index = moveCount - 2; index >= moveCount - 70 && index >= 1; index -= 2) {
                    // low never exceeds high, so one value cannot both raise high and lower low,
                    // and else-if is enough.
                    if (scores[index] > high) {
                        high = scores[index];
                    } else if (scores[index] < low) {
                        low = scores[index];
                    }

                    if (index == moveCount - 40 + 2 && low + 25 >= high) {
                        return true;
                    }

                    if (index == moveCount - 50 + 2 && low + 50 >= high) {
                        return true;
                    }

                    if (index == moveCount - 60 + 2 && low + 75 >= high) {
                        return true;
                    }

                    if (index == moveCount - 70 + 2 && low + 100 >= high) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Not gated by autoPlay. Returns true for a score of -500 or less, -250 or less after 60
     * plies, or five non-positive same-side scores after 70 plies. It also runs the same band test
     * as isDrawnPosition, but without the lower bound of 0.
     */
    public boolean isLosingPosition() {
        int moveCount = this.game.moveCount;
        int[] scores = this.game.scores;
        if (moveCount == 0) {
            return false;
        } else if (scores[moveCount] <= -500) {
            return true;
        } else if (moveCount >= 60 && scores[moveCount] <= -250) {
            return true;
        } else {
            if (moveCount >= 70) {
                for(int index = moveCount; index >= 1 && index >= moveCount - 8 && scores[index] <= 0; index -= 2) {
                    if (index == moveCount - 8) {
                        return true;
                    }
                }
            }

            // So a steady -100 over 20 same-parity plies, with 40 half-moves on the clock, returns
            // true here, while isDrawnPosition would reject it.
            if (this.game.board.halfmoveClock >= 40 && scores[moveCount] <= 375) {
                int high = scores[moveCount];
                int low = scores[moveCount];

                for(int index = moveCount - 2; index >= moveCount - 70 && index >= 1; index -= 2) {
                    if (scores[index] > high) {
                        high = scores[index];
                    } else if (scores[index] < low) {
                        low = scores[index];
                    }

                    if (index == moveCount - 40 + 2 && low + 25 >= high) {
                        return true;
                    }

                    if (index == moveCount - 50 + 2 && low + 50 >= high) {
                        return true;
                    }

                    if (index == moveCount - 60 + 2 && low + 75 >= high) {
                        return true;
                    }

                    if (index == moveCount - 70 + 2 && low + 100 >= high) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public void setAutoPlay(boolean enabled) {
        this.searcher.autoPlay = enabled;
    }

    public void setBookEnabled(boolean enabled) {
        this.bookEnabled = enabled;
    }

    public boolean isBookEnabled() {
        return this.bookEnabled;
    }

    public void setSearchDepth(int depth) {
        this.searcher.setSearchDepth(depth);
    }

    public void recordMove() {
        this.searcher.recordMove(this.game);
    }

    public int evaluatePosition() {
        return this.searcher.evaluate(this.game.board);
    }
}
