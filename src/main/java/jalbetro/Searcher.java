package jalbetro;

/**
 * The engine's move choice: iterative-deepening alpha-beta with a quiescence search of captures.
 * The transposition table holds MoveRecord entries, PositionSnapshot holds each ply's killer
 * moves and PositionState caches pawn-structure scores. A move is held as from * 256 + to, where
 * a promotion's to carries the new piece and the file step as Position.makeMove expects.
 */
public class Searcher {
    public boolean analysisMode;
    public boolean autoPlay;
    public String bestMove;
    public String expectedReply;
    public int controlCounter;
    public int depthLimit;
    public int mateStatus;
    public int nodeLimit;
    public boolean nodeLimitEnabled;
    public int score;
    public boolean promotion;
    public int thinkTime;
    public int timeLimit;
    static final int MATE = 30000;
    /**
     * Position's undo ring holds 44 moves, so no line of the search, extensions and captures
     * included, goes deeper than this.
     */
    static final int MAX_PLY = 40;
    static final int TABLE_SIZE = 1 << 18, PAWN_TABLE_SIZE = 1 << 14;
    static final int[] passedPawnBonus = {0, 0, 10, 15, 25, 40, 65, 100, 0}; // By relative rank
    private MoveRecord[] table = new MoveRecord[TABLE_SIZE];
    private PositionState[] pawnTable = new PositionState[PAWN_TABLE_SIZE];
    private PositionSnapshot[] killers = new PositionSnapshot[MAX_PLY + 1];
    private int[][] moveLists = new int[MAX_PLY + 1][256], orderScores = new int[MAX_PLY + 1][256];
    private int[][] principalVariation = new int[MAX_PLY + 1][MAX_PLY + 1];
    private int[] variationLength = new int[MAX_PLY + 1];
    private int[] pathKeysB = new int[MAX_PLY + 1], pathKeysC = new int[MAX_PLY + 1]; // Keys of the positions on the current line
    private int age;
    private int iterationDepth;
    private int nodes;
    private long startTime;
    private boolean stopped;
    private MoveHistory game;
    private Position position;

    Searcher() {
        this.bestMove = "";
        this.expectedReply = "";
        this.reset();
    }

    /**
     * Empties the transposition table, the pawn cache and the killer moves, and clears the last
     * score and think time, for a new game.
     */
    public void reset() {
        this.score = 0;
        this.thinkTime = 0;
        for (int i = 0; i < TABLE_SIZE; i++) {
            this.table[i] = new MoveRecord();
        }
        for (int i = 0; i < PAWN_TABLE_SIZE; i++) {
            this.pawnTable[i] = new PositionState();
        }
        for (int i = 0; i <= MAX_PLY; i++) {
            this.killers[i] = new PositionSnapshot();
        }
    }

    public void setSearchDepth(int depth) {
        this.depthLimit = depth;
    }

    public void setTimeLimit(int seconds) {
        this.timeLimit = seconds * 1000;
    }

    /**
     * Shares the clock over the moves to go, 30 when they are unknown, and adds the increment,
     * but never takes more than the clock holds.
     */
    public void setOptions(SearchOptions options) {
        int movesToGo = options.movesToGo > 0 ? options.movesToGo : 30;
        this.timeLimit = Math.min(options.timeLeft, options.timeLeft / movesToGo + options.increment);
    }

    /**
     * For a caller that ran computeMove(false) and played bestMove itself.
     */
    public void recordMove(MoveHistory game) {
        game.setScore(this.score);
    }

    /**
     * Static score for the side to move: material from pieceSquareScore plus the pawn structure.
     */
    public int evaluate(Position position) {
        PositionState entry = this.pawnTable[position.pawnKey & (PAWN_TABLE_SIZE - 1)];
        if (entry.pawnKey != position.pawnKey || entry.pawnKeyB != position.pawnKeyB) {
            entry.pawnKey = position.pawnKey;
            entry.pawnKeyB = position.pawnKeyB;
            entry.scores[0] = (short) this.pawnStructure(position, 0);
            entry.scores[1] = (short) this.pawnStructure(position, 1);
        }
        int value = position.pieceSquareScore[0] - position.pieceSquareScore[1] + entry.scores[0] - entry.scores[1];
        return position.sideToMove == 0 ? value : -value;
    }

    /**
     * Doubled and isolated pawns lose points; a passed pawn gains more the further it stands. A
     * pawn is passed when no enemy pawn stands ahead on its file and none attacks its square or a
     * square ahead of it.
     */
    private int pawnStructure(Position position, int side) {
        int value = 0, square, ahead, file;
        int dir = Rules.pawnDirection[side];
        for (file = 1; file <= 8; file++) {
            if (position.pawnFileCount[side][file] > 1) {
                value -= 15 * (position.pawnFileCount[side][file] - 1);
            }
        }
        for (int i = 1; i <= position.pawnSquares[side][0]; i++) {
            square = position.pawnSquares[side][i];
            file = Rules.fileOf[square];
            if (position.pawnFileCount[side][file - 1] == 0 && position.pawnFileCount[side][file + 1] == 0) {
                value -= 12;
            }
            boolean passed = true;
            for (ahead = square; Rules.onBoard[ahead]; ahead += dir) {
                if (position.pawnAttackCount[1 - side][ahead] != 0 || position.board[ahead] == 9 - 8 * side) {
                    passed = false;
                    break;
                }
            }
            if (passed) {
                value += passedPawnBonus[Rules.relativeRank[side][square]];
            }
        }
        return value;
    }

    /**
     * Chooses a move for the side to move on game.board and leaves the board as it found it. The
     * search stops at the first of timeLimit, depthLimit and, when enabled, nodeLimit; the first
     * depth always completes.
     */
    public void search(MoveHistory game) {
        this.game = game;
        this.position = game.board;
        this.startTime = System.currentTimeMillis();
        this.nodes = 0;
        this.stopped = false;
        this.age++;
        this.bestMove = "";
        this.expectedReply = "";
        this.promotion = false;
        this.mateStatus = 0;
        this.score = 0;
        for (int i = 0; i <= MAX_PLY; i++) {
            this.killers[i].size = 0;
        }
        Position board = this.position;
        // The game's own moves are never unmade, and unmakeMove steps back without wrapping, so
        // the search starts the undo ring from its first slot.
        board.undoIndex = 0;
        boolean inCheck = board.attackerType(board.kingSquare[board.sideToMove], 1 - board.sideToMove) != 0;
        if (this.generateMoves(board, new int[256], false, inCheck) == 0) {
            // Mated, or stalemated: there is nothing to play.
            this.mateStatus = inCheck ? -1 : 0;
            this.score = inCheck ? -MATE : 0;
            this.thinkTime = (int) (System.currentTimeMillis() - this.startTime);
            return;
        }
        int[] line = new int[MAX_PLY + 1];
        int lineLength = 0;
        int maxDepth = this.depthLimit > 0 ? Math.min(this.depthLimit, MAX_PLY - 1) : MAX_PLY - 1;
        for (int depth = 1; depth <= maxDepth; depth++) {
            this.iterationDepth = depth;
            int value = this.alphaBeta(depth, -MATE - 1, MATE + 1, 0, inCheck);
            if (this.stopped) {
                break;
            }
            this.score = value;
            lineLength = this.variationLength[0];
            System.arraycopy(this.principalVariation[0], 0, line, 0, lineLength);
            this.thinkTime = (int) (System.currentTimeMillis() - this.startTime);
            if (this.analysisMode) {
                System.out.println(depth + " " + value + " " + this.thinkTime / 10 + " " + this.nodes + " " + this.lineText(line, lineLength));
            }
            // A mate found within this depth cannot be bettered by a deeper search.
            if (Math.abs(value) > MATE - MAX_PLY && MATE - Math.abs(value) <= depth) {
                break;
            }
        }
        int from = line[0] >> 8, to = line[0] & 255;
        this.promotion = (board.board[from] & 7) == 1 && Rules.relativeRank[board.sideToMove][from] == 7;
        this.bestMove = board.toCoordinate(from, to);
        board.makeMove(from, to);
        if (lineLength > 1) {
            this.expectedReply = board.toCoordinate(line[1] >> 8, line[1] & 255);
        }
        boolean givesCheck = board.isSquareThreatened(board.kingSquare[board.sideToMove]);
        if (givesCheck && this.generateMoves(board, new int[256], false, true) == 0) {
            this.mateStatus = 1;
        }
        board.unmakeMove(to, from);
        this.thinkTime = (int) (System.currentTimeMillis() - this.startTime);
    }

    /**
     * The moves of a line in coordinate form, each written on the board it is played from.
     */
    private String lineText(int[] line, int length) {
        String text = "";
        for (int i = 0; i < length; i++) {
            text += (i == 0 ? "" : " ") + this.position.toCoordinate(line[i] >> 8, line[i] & 255);
            this.position.makeMove(line[i] >> 8, line[i] & 255);
        }
        for (int i = length - 1; i >= 0; i--) {
            this.position.unmakeMove(line[i] & 255, line[i] >> 8);
        }
        return text;
    }

    /**
     * Counts a node and sets stopped once the time or the node limit is spent. Nothing stops the
     * first depth, so there is always a move to play.
     */
    private boolean countNode() {
        this.nodes++;
        this.controlCounter++;
        if (!this.stopped && this.iterationDepth > 1) {
            this.stopped = this.nodeLimitEnabled && this.controlCounter >= this.nodeLimit || (this.nodes & 1023) == 0 && System.currentTimeMillis() - this.startTime >= this.timeLimit;
        }
        return this.stopped;
    }

    /**
     * A position on the current line that repeats an earlier one with the same side to move,
     * from the game or from the line itself. Positions before the last capture or pawn move
     * cannot repeat.
     */
    private boolean isRepetition(int ply) {
        int current = this.game.moveCount + ply;
        for (int index = current - 2; index >= 0 && index >= current - this.position.halfmoveClock; index -= 2) {
            if (index >= this.game.moveCount) {
                if (this.pathKeysB[index - this.game.moveCount] == this.position.zobristKeyB && this.pathKeysC[index - this.game.moveCount] == this.position.zobristKeyC) {
                    return true;
                }
            } else if (this.game.historyKeysB[index] == this.position.zobristKeyB && this.game.historyKeysC[index] == this.position.zobristKeyC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alpha-beta with a principal-variation window. Scores are from the side to move's view; a
     * mate in n plies scores MATE - n.
     */
    private int alphaBeta(int depth, int alpha, int beta, int ply, boolean inCheck) {
        Position board = this.position;
        this.variationLength[ply] = 0;
        this.pathKeysB[ply] = board.zobristKeyB;
        this.pathKeysC[ply] = board.zobristKeyC;
        if (ply > 0 && this.isRepetition(ply)) {
            return 0;
        }
        if (depth <= 0 || ply >= MAX_PLY) {
            return this.quiesce(alpha, beta, ply, inCheck);
        }
        if (this.countNode()) {
            return 0;
        }
        MoveRecord entry = this.table[board.zobristKey & (TABLE_SIZE - 1)];
        int hashMove = 0;
        if (entry.keyB == board.zobristKeyB && entry.keyC == board.zobristKeyC) {
            hashMove = (entry.moveFrom & 255) << 8 | (entry.moveTo & 255);
            if (ply > 0 && entry.depth >= depth) {
                int stored = this.fromTable(entry.score, ply);
                if (entry.bound == 1 || entry.bound == 2 && stored >= beta || entry.bound == 3 && stored <= alpha) {
                    return stored;
                }
            }
        }
        int[] moves = this.moveLists[ply];
        int count = this.generateMoves(board, moves, false, inCheck);
        if (count == 0) {
            return inCheck ? -MATE + ply : 0;
        }
        this.orderMoves(board, ply, count, hashMove);
        int best = -MATE - 1, bestMove = 0, originalAlpha = alpha;
        for (int i = 0; i < count; i++) {
            int move = this.pickMove(ply, i, count);
            int from = move >> 8, to = move & 255;
            boolean quiet = board.board[to] == 0 && (board.board[from] & 7) != 1;
            board.makeMove(from, to);
            boolean givesCheck = board.isSquareThreatened(board.kingSquare[board.sideToMove]);
            // A check is looked at one ply deeper, within the first half of the line.
            int nextDepth = depth - 1 + (givesCheck && ply < MAX_PLY / 2 ? 1 : 0);
            int value;
            if (i == 0) {
                value = -this.alphaBeta(nextDepth, -beta, -alpha, ply + 1, givesCheck);
            } else {
                value = -this.alphaBeta(nextDepth, -alpha - 1, -alpha, ply + 1, givesCheck);
                if (value > alpha && value < beta) {
                    value = -this.alphaBeta(nextDepth, -beta, -alpha, ply + 1, givesCheck);
                }
            }
            board.unmakeMove(to, from);
            if (this.stopped) {
                return 0;
            }
            if (value > best) {
                best = value;
                bestMove = move;
                if (value > alpha) {
                    alpha = value;
                    this.extendVariation(ply, move);
                    if (value >= beta) {
                        if (quiet) {
                            this.addKiller(ply, move);
                        }
                        break;
                    }
                }
            }
        }
        int bound = best >= beta ? 2 : best > originalAlpha ? 1 : 3;
        if (entry.age != (byte) this.age || entry.depth <= depth || entry.keyB != board.zobristKeyB || entry.keyC != board.zobristKeyC) {
            entry.store(board, depth, this.age, this.toTable(best, ply), bound, bestMove >> 8, bestMove & 255);
        }
        return best;
    }

    /**
     * Captures only, after the side to move may stand on its static score. In check every
     * evasion is searched, so a mate is still seen.
     */
    private int quiesce(int alpha, int beta, int ply, boolean inCheck) {
        Position board = this.position;
        this.variationLength[ply] = 0;
        if (this.countNode()) {
            return 0;
        }
        if (ply >= MAX_PLY) {
            return this.evaluate(board);
        }
        int best = -MATE + ply;
        if (!inCheck) {
            best = this.evaluate(board);
            if (best >= beta) {
                return best;
            }
            if (best > alpha) {
                alpha = best;
            }
        }
        int[] moves = this.moveLists[ply];
        int count = this.generateMoves(board, moves, !inCheck, inCheck);
        this.orderMoves(board, ply, count, 0);
        for (int i = 0; i < count; i++) {
            int move = this.pickMove(ply, i, count);
            int from = move >> 8, to = move & 255;
            board.makeMove(from, to);
            int value = -this.quiesce(-beta, -alpha, ply + 1, board.isSquareThreatened(board.kingSquare[board.sideToMove]));
            board.unmakeMove(to, from);
            if (this.stopped) {
                return 0;
            }
            if (value > best) {
                best = value;
                if (value > alpha) {
                    alpha = value;
                    this.extendVariation(ply, move);
                    if (value >= beta) {
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * The line from this ply is the move followed by the line found below it.
     */
    private void extendVariation(int ply, int move) {
        this.principalVariation[ply][0] = move;
        System.arraycopy(this.principalVariation[ply + 1], 0, this.principalVariation[ply], 1, this.variationLength[ply + 1]);
        this.variationLength[ply] = this.variationLength[ply + 1] + 1;
    }

    /**
     * Mate scores are kept in the table as distances from the stored position, not from the root.
     */
    private int toTable(int value, int ply) {
        return value > MATE - 2 * MAX_PLY ? value + ply : value < -MATE + 2 * MAX_PLY ? value - ply : value;
    }

    private int fromTable(int value, int ply) {
        return value > MATE - 2 * MAX_PLY ? value - ply : value < -MATE + 2 * MAX_PLY ? value + ply : value;
    }

    private void addKiller(int ply, int move) {
        PositionSnapshot snapshot = this.killers[ply];
        if (snapshot.entries[0] != move) {
            snapshot.entries[1] = snapshot.entries[0];
            snapshot.entries[0] = (short) move;
            snapshot.size = Math.min(snapshot.size + 1, 2);
        }
    }

    /**
     * The table's move first, then captures of the most valuable piece by the least valuable one,
     * then promotions, then the killers of this ply.
     */
    private void orderMoves(Position board, int ply, int count, int hashMove) {
        int[] moves = this.moveLists[ply];
        int[] scores = this.orderScores[ply];
        PositionSnapshot snapshot = this.killers[ply];
        for (int i = 0; i < count; i++) {
            int from = moves[i] >> 8, to = moves[i] & 255;
            int piece = board.board[from] & 7;
            if (moves[i] == hashMove) {
                scores[i] = 100000;
            } else if (piece == 1 && Rules.relativeRank[board.sideToMove][from] == 7) {
                scores[i] = 50000 + (to & 7) * 100;
            } else if (board.board[to] != 0) {
                scores[i] = 10000 + Rules.pieceScore[board.board[to] & 7] * 10 - piece;
            } else if (piece == 1 && to != from + Rules.pawnDirection[board.sideToMove] && to != from + 2 * Rules.pawnDirection[board.sideToMove]) {
                scores[i] = 10000 + Rules.pieceScore[1] * 10 - 1; // En passant
            } else if (snapshot.size > 0 && snapshot.entries[0] == moves[i]) {
                scores[i] = 9000;
            } else if (snapshot.size > 1 && snapshot.entries[1] == moves[i]) {
                scores[i] = 8000;
            } else {
                scores[i] = 0;
            }
        }
    }

    /**
     * Brings the best-ordered remaining move to index and returns it.
     */
    private int pickMove(int ply, int index, int count) {
        int[] moves = this.moveLists[ply];
        int[] scores = this.orderScores[ply];
        int best = index;
        for (int i = index + 1; i < count; i++) {
            if (scores[i] > scores[best]) {
                best = i;
            }
        }
        int move = moves[best], value = scores[best];
        moves[best] = moves[index];
        scores[best] = scores[index];
        moves[index] = move;
        scores[index] = value;
        return move;
    }

    /**
     * Fills moves with the legal moves of the side to move, from its piece lists, and returns how
     * many there are. With capturesOnly, quiet moves are left out but for promotions to a queen.
     */
    int generateMoves(Position board, int[] moves, boolean capturesOnly, boolean inCheck) {
        int side = board.sideToMove, count = 0, from, i;
        int dir = Rules.pawnDirection[side];
        for (i = 1; i <= board.pawnSquares[side][0]; i++) {
            from = board.pawnSquares[side][i];
            boolean promotes = Rules.relativeRank[side][from] == 7;
            for (int step = -1; step <= 1; step++) {
                int to = from + dir + step;
                boolean enPassant = step != 0 && board.enPassantSquare == from + step && board.board[to] == 0;
                if (step == 0 ? board.board[to] != 0 || capturesOnly && !promotes : !enPassant && (!Rules.onBoard[to] || board.board[to] == 0 || board.board[to] >> 3 == side)) {
                    continue;
                }
                if (!promotes) {
                    count = this.addMove(board, moves, count, from, to, to, inCheck);
                    if (step == 0 && !capturesOnly && Rules.relativeRank[side][from] == 2 && board.board[to + dir] == 0) {
                        count = this.addMove(board, moves, count, from, to + dir, to + dir, inCheck);
                    }
                } else {
                    // Queen first; a capture-only list keeps the queen alone for a push.
                    for (int piece = 5; piece >= 2; piece--) {
                        if (piece == 5 || !capturesOnly || step != 0) {
                            count = this.addMove(board, moves, count, from, (step + 1) * 8 + piece, to, inCheck);
                        }
                    }
                }
            }
        }
        for (i = 1; i <= board.knightSquares[side][0]; i++) {
            count = this.addSteps(board, moves, count, board.knightSquares[side][i], Rules.knightSteps, false, capturesOnly, inCheck);
        }
        for (i = 1; i <= board.bishopSquares[side][0]; i++) {
            count = this.addSteps(board, moves, count, board.bishopSquares[side][i], Rules.diagonalSteps, true, capturesOnly, inCheck);
        }
        for (i = 1; i <= board.rookSquares[side][0]; i++) {
            count = this.addSteps(board, moves, count, board.rookSquares[side][i], Rules.straightSteps, true, capturesOnly, inCheck);
        }
        for (i = 1; i <= board.queenSquares[side][0]; i++) {
            count = this.addSteps(board, moves, count, board.queenSquares[side][i], Rules.diagonalSteps, true, capturesOnly, inCheck);
            count = this.addSteps(board, moves, count, board.queenSquares[side][i], Rules.straightSteps, true, capturesOnly, inCheck);
        }
        from = board.kingSquare[side];
        count = this.addSteps(board, moves, count, from, Rules.diagonalSteps, false, capturesOnly, inCheck);
        count = this.addSteps(board, moves, count, from, Rules.straightSteps, false, capturesOnly, inCheck);
        // Castling goes through Position's own test of the squares between and crossed.
        if (!capturesOnly && !inCheck) {
            if (board.kingsideCastle[side] && board.isLegal(from, from + 2)) {
                moves[count++] = from << 8 | from + 2;
            }
            if (board.queensideCastle[side] && board.isLegal(from, from - 2)) {
                moves[count++] = from << 8 | from - 2;
            }
        }
        return count;
    }

    /**
     * Adds the moves of a piece along each step, once (knight, king) or sliding to the first
     * piece met.
     */
    private int addSteps(Position board, int[] moves, int count, int from, int[] steps, boolean slides, boolean capturesOnly, boolean inCheck) {
        int side = board.sideToMove;
        for (int step : steps) {
            for (int to = from + step; to > 0 && to < 100 && Rules.onBoard[to]; to += step) {
                if (board.board[to] != 0) {
                    if (board.board[to] >> 3 != side) {
                        count = this.addMove(board, moves, count, from, to, to, inCheck);
                    }
                    break;
                }
                if (!capturesOnly) {
                    count = this.addMove(board, moves, count, from, to, to, inCheck);
                }
                if (!slides) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Adds the move when it leaves the king safe. Out of check isMoveSafe tests pins and the
     * king's destination; in check isKingSafeAfter makes the full test, with the quick rejection
     * of squares outside the king's zone. En passant always goes through isMoveSafe, which lifts
     * the taken pawn. target is the real destination, to the encoded one.
     */
    private int addMove(Position board, int[] moves, int count, int from, int to, int target, boolean inCheck) {
        boolean safe;
        if (!inCheck || (board.board[from] & 7) == 1 && board.board[target] == 0 && target % 10 != from % 10) {
            safe = board.isMoveSafe(from, to);
        } else {
            board.strictLegality = true;
            safe = board.isKingSafeAfter(from, target, from == board.kingSquare[board.sideToMove] ? target : board.kingSquare[board.sideToMove]);
        }
        if (safe) {
            moves[count++] = from << 8 | to;
        }
        return count;
    }
}
