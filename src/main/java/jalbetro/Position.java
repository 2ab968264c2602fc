/*
 * Holds one chess position on a ten-column mailbox board, where a square is rank * 10 + file with
 * files and ranks 1..8, so squares run 11..88 and file 0 and 9 act as a border. Alongside the
 * board it keeps piece lists, pawn counters, material and score sums, three full Zobrist keys and
 * two pawn keys, all updated together by makeMove and reversed by unmakeMove. makeMove records
 * what it destroys in a 44-slot ring indexed by undoIndex, so moves must be taken back with
 * unmakeMove in reverse order, passing the same squares as (to, from). The attack and legality
 * helpers read this state, and several of them edit board squares temporarily and put them back
 * before returning. Positions are built with setupStartPosition, loadFen or copyFrom, and moves
 * are printed with toCoordinate or toSan.
 */
package jalbetro;

public class Position {
    // Piece type and occupancy
    public int board[] = new int[89]; // Current state of the board: piece type + 8 * color. Types: 1:pawn, 2:knight, 3:bishop, 4:rook, 5:queen, 6:king
    /**
     * Each piece list keeps its count in element 0 and the squares in elements 1..count, with both
     * colors indexed 0 for White and 1 for Black. Order inside a list is not kept, because a
     * removal moves the last entry into the gap. With 11 elements there is room for a count plus
     * ten knights; the rook and bishop lists below have the same capacity.
     */
    public int knightSquares[][] = new int[2][11]; // Squares containing knights
    public int rookSquares[][] = new int[2][11]; // Squares containing rooks
    public int bishopSquares[][] = new int[2][11]; // Squares containing bishops
    /**
     * Ten elements give a count plus at most nine queens, for example eight promoted pawns and the
     * original queen.
     */
    public int queenSquares[][] = new int[2][10]; // Squares containing queens
    /**
     * Nine elements give a count plus eight pawns. Promotion and capture remove entries, and only
     * unmakeMove or placePiece add them.
     */
    public int pawnSquares[][] = new int[2][9]; // Squares containing pawns
    /**
     * Updated in makeMove when the king moves, including castling, and read by the check tests as
     * the king's current square.
     */
    public int kingSquare[] = new int[2]; // Squares containing kings
    // Castling rights
    public boolean kingsideCastle[] = new boolean[2], queensideCastle[] = new boolean[2]; // Castling rights
    // Captures and piece values
    public int capturedPiece; // Type of the piece captured by the last move
    /**
     * material sums pieceValues, so pawns and kings add nothing and only knights, bishops, rooks
     * and queens count. pieceSquareScore sums Rules.pieceScore for every piece that placePiece
     * adds except the king, and makeMove adjusts it on captures and promotions.
     */
    public int material[] = new int[2], pieceSquareScore[] = new int[2]; // Material and piece score of each side
    // Pawn stuff
    public int pawnFileCount[][] = new int[2][10]; // Pawn file count (used for doubled/isolated pawns)
    /**
     * Indexed [color][square]. A pawn adds one to the two squares diagonally ahead of it. The
     * inner size is 90 because a White pawn on 78 adds to 78 + 10 + 1 = 89. Counts on the border
     * columns are kept but never stand for a real square.
     */
    public int pawnAttackCount[][] = new int[2][90]; // Number of pawns of each side attacking a square
    /**
     * makeMove sets this only after a two-square pawn push that an enemy pawn can answer, so the
     * en-passant key is present only when the capture is possible. It names the square of the
     * pushed pawn, not the square behind it.
     */
    public int enPassantSquare; // Square of the pawn that may be captured en passant. Implied side to capture is the one to move.
    // Zobrist hash keys
    public static int zobristTableA[][][] = new int[2][7][89], zobristTableB[][][] = new int[2][7][89], zobristTableC[][][] = new int[2][7][89]; // Zobrist number tables
    /**
     * Each full key is the XOR of the entries for every piece on its square, the current
     * en-passant square, every castling right no longer held, and 0x7FFFFFFF when Black is to
     * move. The pawn keys cover only pawns and use only tables A and B.
     */
    public int zobristKey, zobristKeyB, zobristKeyC, pawnKey, pawnKeyB; // Full position & pawn hash keys
    // Side to move
    public int sideToMove; // Side to move (0 if White, 1 if Black)
    // Move history
    public int movingPiece, lastFromSquare, lastToSquare; // Last moved piece, last move from/to square
    /**
     * makeMove clears enPassantCaptured at the start of every move and sets it only for an
     * en-passant capture. isMoveSafe turns strictLegality off around its own en-passant test and
     * then sets it to true; isLegal saves it and restores it afterwards.
     */
    public boolean enPassantCaptured, strictLegality; // enPassantCaptured: set by an en-passant capture, makes isSquareThreatened do a full attack test. strictLegality: enables the quick rejection in isKingSafeAfter
    // For Unmake Move/Backtracking
    public int undoIndex; // Index of position to return to when backtracking
    /**
     * Stays 0 both for quiet moves and for en-passant captures, because the en-passant branch of
     * makeMove returns before the capture code. unmakeMove relies on this: a 0 here together with
     * a diagonal pawn move means en passant.
     */
    private int[] undoPieceType = new int[45]; // Pieces that were captured
    /**
     * Holds the decoded target square. The encoded toSquare that the caller passes to unmakeMove
     * does not name a board square, so this stored value replaces it.
     */
    public int[] undoPromotionSquare = new int[45]; // Target square of a promotion, 0 otherwise
    private int[] undoEnPassant = new int[45], undoHalfmoveClock = new int[45]; // En-passant square and halfmove clock before the move
    /**
     * A flag is true only for a right that this move actually removed. makeMove clears all four
     * flags for each new slot, so unmakeMove gives back exactly the rights the move took.
     */
    private boolean[][] undoKingsideRights = new boolean[45][2], undoQueensideRights = new boolean[45][2]; // Player's lost castling rights (boolean[movenumber][1 for black, 0 for white])
    /**
     * Written by isKingSafeAfter and read back by swapSquares. Because it is a single field, one
     * isKingSafeAfter call must finish before the next one starts.
     */
    private int savedSquarePiece; // Temporarily saved square piece (while making a move in isKingSafeAfter())
    // Piece letters for move notation, in two languages
    static final String algebraicPieceLetters[] = {"  NBRQK", "  CATDR"};
    public int halfmoveClock; // Halfmove clock: Number of half-moves since the last capture or pawn advance. Used to determine a draw by the fifty-move rule. (FEN field 5)
    // Evaluation values
    public static final int[] pieceValues = {0, 0, 3, 3, 5, 10, 0};

    /**
     * Steps one square at a time from fromSquare by Rules.queenDirection and stops on reaching
     * toSquare or an occupied square. The loop ends only on one of those two conditions, so
     * callers such as disambiguation first check that the two squares share a line.
     */
    public boolean isPathClear(int fromSquare, int toSquare)
    // Is path clear between squares fromSquare and toSquare on the same file, rank or diagonal
    // (Exclusive of fromSquare and of toSquare)
    {
        int i, dir;
        dir = Rules.queenDirection[fromSquare][toSquare];
        for (i = fromSquare + dir; i != toSquare; i += dir)
            if (board[i] != 0) {
                return false;
            }
        return true;
    }

    /**
     * Checks, without playing the move, whether moving from fromSquare to toSquare leaves the king
     * of sideToMove unattacked. A king move asks attackerType about the destination. An en-passant
     * capture goes through isKingSafeAfter with the captured pawn lifted off the board. Any other
     * move is tested only for opening a line from the king to an enemy slider. toSquare may be a
     * promotion code.
     */
    public boolean isMoveSafe(int fromSquare, int toSquare)
    // Does not expose king to check
    {
        int dir, sq;
        int ki = kingSquare[sideToMove];
        if (fromSquare == ki) {
            // The king's destination is unsafe if any enemy piece type attacks it.
            if (attackerType(toSquare, 1 - sideToMove) != 0) {
                return false;
            }
            return true;
        }
        // (board & 6) == 0 holds for a pawn of either color (1 or 9) and for nothing else that can
        // move. The target one pawn step beyond the en-passant pawn is the square an en-passant
        // capture lands on.
        if (enPassantSquare != 0 && (board[fromSquare] & 6) == 0 && toSquare == enPassantSquare + Rules.pawnDirection[sideToMove]) {
            // Lifting the captured pawn lets the rank scans see through both squares that an
            // en-passant capture empties. Turning strictLegality off skips the kingZone shortcut
            // at the top of isKingSafeAfter.
            board[enPassantSquare] = 0;
            strictLegality = false;
            boolean isSafe = isKingSafeAfter(fromSquare, toSquare, ki);
            // Puts the lifted pawn back in the opponent's color: 9 - 8 * 0 = 9, a Black pawn, when
            // White moves, and 9 - 8 * 1 = 1, a White pawn, when Black moves.
            board[enPassantSquare] = 9 - 8 * sideToMove;
            strictLegality = true;
            return isSafe;
        }
        // A zero direction means fromSquare shares no line with the king, so vacating it cannot
        // expose the king to a slider.
        dir = Rules.queenDirection[ki][fromSquare];
        if (dir == 0) {
            return true;
        }
        // A pawn on its seventh relative rank carries an encoded promotion target. For example,
        // White with fromSquare 75 and code 13 = 5 + 8 * 1 gives 75 + 9 + 1 = 85.
        if ((board[fromSquare] & 6) == 0 && Rules.relativeRank[sideToMove][fromSquare] == 7) {
            toSquare = fromSquare + 9 - 20 * sideToMove + (toSquare >> 3);
        }
        // If the piece stays on the same ray from the king it still blocks that ray, and the move
        // is safe.
        if (dir == Rules.queenDirection[ki][toSquare]) {
            return true;
        }
        // Look for a slider behind the moving piece
        for (sq = ki + dir; Rules.onBoard[sq]; sq += dir) {
            if (board[sq] != 0 && sq != fromSquare) {
                // dir can be as low as -11, so adding 11 turns it into a non-negative index for
                // the canSlide table.
                if (board[sq] >> 3 != sideToMove && Rules.canSlide[board[sq]][dir + 11]) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Called after makeMove. It tests whether the side that just moved (1 - sideToMove) attacks
     * the square. Only attacks the last move created are seen: a line opened through
     * lastFromSquare, and the moved piece on lastToSquare. So the square must not have been
     * attacked by that side before the move. An en-passant capture empties a second square, so
     * enPassantCaptured then forces the full attackerType test.
     */
    public boolean isSquareThreatened(int attackedSquare)
    // Optimized for speed
    {
        int dir, j;
        if (enPassantCaptured) {
            if (attackerType(attackedSquare, 1 - sideToMove) != 0) {
                return true;
            } else {
                return false;
            }
        }
        // First, consider a discovered attack through the vacated from-square
        dir = Rules.queenDirection[attackedSquare][lastFromSquare];
        if (dir != 0) {
            for (j = attackedSquare + dir; Rules.onBoard[j]; j += dir) {
                if (board[j] != 0) {
                    if (board[j] >> 3 == 1 - sideToMove && Rules.canSlide[board[j]][dir + 11]) {
                        return true;
                    }
                    break;
                }
            }
        }
        // Now, consider the new occupation of the (destination) square by the piece that moved
        if (movingPiece == 1) {
            return pawnAttackCount[1 - sideToMove][attackedSquare] != 0;
        } else if (movingPiece == 2) {
            return Rules.knightMove[attackedSquare][lastToSquare];
        } else if (movingPiece == 6) {
            return false;
        } else {
            // For a slider, the walk from attackedSquare toward lastToSquare must meet
            // lastToSquare as the first occupied square. For a promotion, movingPiece is already
            // the promoted type and lastToSquare the decoded target.
            dir = Rules.queenDirection[attackedSquare][lastToSquare];
            if (dir != 0 && Rules.canSlide[movingPiece][dir + 11]) {
                for (j = attackedSquare + dir; Rules.onBoard[j]; j += dir) {
                    if (board[j] != 0) {
                        if (j == lastToSquare) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * XORs the same constant into all three keys, so two calls cancel each other. The pawn keys
     * are left alone because they do not depend on the side to move.
     */
    public void switchSide() {
        zobristKey ^= 0x7FFFFFFF;
        zobristKeyB ^= 0x7FFFFFFF;
        zobristKeyC ^= 0x7FFFFFFF;
        sideToMove = 1 - sideToMove;
    }

    /**
     * Plays a move and updates every derived field. toSquare is a board square except for a pawn
     * on its seventh relative rank: there the low three bits carry the promotion type and toSquare
     * >> 3 (0, 1 or 2) picks the target file. The method first fills an undo slot, then moves the
     * mover, and only after switchSide handles a capture, so the capture is booked against the new
     * sideToMove. Castling and en passant finish through their own early returns.
     */
    public void makeMove(int fromSquare, int toSquare)
    // No move validation
    {
        int dir = 0, index, minIndex, tmpSquare;
        // The ring wraps to slot 0 when it reaches 44, so slots 0..43 are in use and history
        // deeper than 44 moves is overwritten.
        if (++undoIndex >= 44) {
            undoIndex = 0;
        }
        // Every field of the slot is reset because the slot may still hold data from a move 44
        // plies earlier.
        undoPieceType[undoIndex] = 0;
        undoPromotionSquare[undoIndex] = 0;
        undoEnPassant[undoIndex] = enPassantSquare;
        undoKingsideRights[undoIndex][1] = false;
        undoKingsideRights[undoIndex][0] = false;
        undoQueensideRights[undoIndex][1] = false;
        undoQueensideRights[undoIndex][0] = false;
        undoHalfmoveClock[undoIndex] = halfmoveClock;
        // An en-passant chance lasts one move only, so its key entry is removed before any new one
        // can be added.
        if (enPassantSquare != 0) {
            zobristKey ^= zobristTableA[0][0][enPassantSquare];
            zobristKeyB ^= zobristTableB[0][0][enPassantSquare];
            zobristKeyC ^= zobristTableC[0][0][enPassantSquare];
            enPassantSquare = 0;
        }
        // & 7 strips the color bit. For a promotion this is still the pawn, so the next key update
        // removes a pawn from fromSquare.
        movingPiece = board[fromSquare] & 7;
        capturedPiece = 0;
        enPassantCaptured = false;
        zobristKey ^= zobristTableA[sideToMove][movingPiece][fromSquare];
        zobristKeyB ^= zobristTableB[sideToMove][movingPiece][fromSquare];
        zobristKeyC ^= zobristTableC[sideToMove][movingPiece][fromSquare];
        if (movingPiece == 1) {
            pawnKey ^= zobristTableA[sideToMove][1][fromSquare];
            pawnKeyB ^= zobristTableB[sideToMove][1][fromSquare];
            halfmoveClock = 0;
            // dir is +10 for White and -10 for Black. It is reused below to recognize a double
            // push and to find a captured en-passant pawn.
            dir = 10 - 20 * sideToMove;
            // The pawn's attacks are released up front. A pawn that does not promote gets them
            // back on its new square in case 1; a promoting pawn does not.
            pawnAttackCount[sideToMove][fromSquare + dir + 1]--;
            pawnAttackCount[sideToMove][fromSquare + dir - 1]--;
            if (Rules.relativeRank[sideToMove][fromSquare] == 7) // Promotion
            {
                movingPiece = toSquare & 7;
                pieceSquareScore[sideToMove] -= Rules.pieceScore[1];
                // Removal idiom: the loop stops one short of the count, and a match is overwritten
                // by the last entry. The count is then decremented. If the pawn is itself the last
                // entry, the decrement alone removes it.
                for (index = 1; index < pawnSquares[sideToMove][0]; index++) {
                    if (pawnSquares[sideToMove][index] == fromSquare) // Remove the pawn from the pawn list
                    {
                        pawnSquares[sideToMove][index] = pawnSquares[sideToMove][pawnSquares[sideToMove][0]];
                        break;
                    }
                }
                pawnSquares[sideToMove][0]--;
                pawnFileCount[sideToMove][Rules.fileOf[fromSquare]]--;
                // The promoted piece is placed on fromSquare and listed there. The switch below
                // then moves that list entry to toSquare exactly as for an ordinary move of that
                // type.
                board[fromSquare] = movingPiece + (sideToMove << 3);
                if (movingPiece == 5) {
                    queenSquares[sideToMove][0]++;
                    queenSquares[sideToMove][queenSquares[sideToMove][0]] = fromSquare;
                } else if (movingPiece == 2) {
                    knightSquares[sideToMove][0]++;
                    knightSquares[sideToMove][knightSquares[sideToMove][0]] = fromSquare;
                } else if (movingPiece == 4) {
                    rookSquares[sideToMove][0]++;
                    rookSquares[sideToMove][rookSquares[sideToMove][0]] = fromSquare;
                } else // movingPiece==3
                {
                    bishopSquares[sideToMove][0]++;
                    bishopSquares[sideToMove][bishopSquares[sideToMove][0]] = fromSquare;
                }
                pieceSquareScore[sideToMove] += Rules.pieceScore[movingPiece];
                // pieceValues[1] is 0, so the pawn needs no material subtraction; only the new
                // piece's value is added.
                material[sideToMove] += pieceValues[movingPiece];
                // Decodes the real target. For a Black pawn on 22 with code 10 = 2 + 8 * 1, the
                // target is 22 + 9 - 20 + 1 = 12, with the knight as the new piece.
                toSquare = fromSquare + 9 - 20 * sideToMove + (toSquare >> 3);
                undoPromotionSquare[undoIndex] = toSquare;
            } else {
                // For an ordinary pawn move the pawn-key entry moves to toSquare; the fromSquare
                // entry was already removed above.
                pawnKey ^= zobristTableA[sideToMove][1][toSquare];
                pawnKeyB ^= zobristTableB[sideToMove][1][toSquare];
            }
        } else {
            // Any non-pawn move advances the clock. A capture or castling resets it further down.
            halfmoveClock++;
        }
        // For castling, the nested rook move overwrites these two values and movingPiece, so
        // afterwards they describe the rook.
        lastFromSquare = fromSquare;
        lastToSquare = toSquare;

        // Adds the mover to the keys on its new square under its current type, which for a
        // promotion is the new piece.
        zobristKey ^= zobristTableA[sideToMove][movingPiece][toSquare];
        zobristKeyB ^= zobristTableB[sideToMove][movingPiece][toSquare];
        zobristKeyC ^= zobristTableC[sideToMove][movingPiece][toSquare];
        switch (movingPiece) {
            case 1: {
                // A two-rank push gives toSquare - fromSquare = 2 * dir, that is +20 for White and
                // -20 for Black.
                if (toSquare - fromSquare == dir + dir) {
                    // fromSquare + dir is the square that was skipped. Only when the opponent has
                    // a pawn attacking it does the move create an en-passant chance and a key
                    // entry.
                    if (pawnAttackCount[1 - sideToMove][fromSquare + dir] != 0) {
                        enPassantSquare = toSquare;
                        zobristKey ^= zobristTableA[0][0][enPassantSquare];
                        zobristKeyB ^= zobristTableB[0][0][enPassantSquare];
                        zobristKeyC ^= zobristTableC[0][0][enPassantSquare];
                    }
                }
                pawnAttackCount[sideToMove][toSquare + dir + 1]++;
                pawnAttackCount[sideToMove][toSquare + dir - 1]++;
                // Unlike removals, this search includes the last entry (<=), because here the
                // entry is rewritten in place.
                for (index = 1; index <= pawnSquares[sideToMove][0]; index++) {
                    if (pawnSquares[sideToMove][index] == fromSquare) {
                        pawnSquares[sideToMove][index] = toSquare;
                        // A diagonal step changes the square by 9 or 11, which is not a multiple
                        // of 10. For example, 34 to 45 is 11.
                        if ((toSquare - fromSquare) % 10 != 0) // Capture, including en passant
                        {
                            pawnFileCount[sideToMove][Rules.fileOf[fromSquare]]--;
                            pawnFileCount[sideToMove][Rules.fileOf[toSquare]]++;
                            // A diagonal pawn move onto an empty square can only be an en-passant
                            // capture.
                            if (board[toSquare] == 0) // En passant
                            {
                                capturedPiece = 1;
                                enPassantCaptured = true;
                                // For example, a White pawn on 55 capturing toward 64 removes the
                                // Black pawn on 64 - 10 = 54.
                                tmpSquare = toSquare - dir; // Square of the captured pawn
                                board[toSquare] = board[fromSquare];
                                board[tmpSquare] = 0;
                                board[fromSquare] = 0;
                                // The switch happens here because the early return below skips the
                                // general switchSide. After it, the loser's fields are the ones
                                // indexed by sideToMove.
                                switchSide(); // From here on, sideToMove is the side that lost the pawn
                                pieceSquareScore[sideToMove] -= Rules.pieceScore[1];
                                // The captured pawn stood on the same file as toSquare, so that
                                // file loses one of the loser's pawns.
                                pawnFileCount[sideToMove][Rules.fileOf[toSquare]]--;
                                try {
                                    pawnAttackCount[sideToMove][tmpSquare - dir - 1]--;
                                } catch (Exception exception) {
                                    System.out.println(sideToMove + "," + tmpSquare + "," + dir + "," + fromSquare + "-" + toSquare);
                                    pawnAttackCount[sideToMove][tmpSquare - dir - 1]--;
                                }
                                // dir is still the capturer's step, so tmpSquare - dir is one step
                                // forward for the captured pawn, and both of its attack squares
                                // are released.
                                pawnAttackCount[sideToMove][tmpSquare - dir + 1]--;
                                zobristKey ^= zobristTableA[sideToMove][1][tmpSquare];
                                zobristKeyB ^= zobristTableB[sideToMove][1][tmpSquare];
                                zobristKeyC ^= zobristTableC[sideToMove][1][tmpSquare];
                                pawnKey ^= zobristTableA[sideToMove][1][tmpSquare];
                                pawnKeyB ^= zobristTableB[sideToMove][1][tmpSquare];
                                // Same removal idiom as for promotion, applied to the captured
                                // pawn.
                                for (minIndex = 1; minIndex < pawnSquares[sideToMove][0]; minIndex++) {
                                    if (pawnSquares[sideToMove][minIndex] == tmpSquare) {
                                        pawnSquares[sideToMove][minIndex] = pawnSquares[sideToMove][pawnSquares[sideToMove][0]];
                                        break;
                                    }
                                }
                                pawnSquares[sideToMove][0]--;
                                // Returns without capture bookkeeping, so undoPieceType stays 0;
                                // unmakeMove uses that to recognize en passant.
                                return;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // A plain relocation of the list entry; knights change no other state.
                for (index = 1; index <= knightSquares[sideToMove][0]; index++) {
                    if (knightSquares[sideToMove][index] == fromSquare) {
                        knightSquares[sideToMove][index] = toSquare;
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (index = 1; index <= bishopSquares[sideToMove][0]; index++) {
                    if (bishopSquares[sideToMove][index] == fromSquare) {
                        bishopSquares[sideToMove][index] = toSquare;
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Backup castling rights
                if (queensideCastle[sideToMove] && fromSquare == sideToMove * 70 + 11) {
                    queensideCastle[sideToMove] = false;
                    undoQueensideRights[undoIndex][sideToMove] = true;
                    // Lost rights enter the key as the type 0 (queenside) or type 2 (kingside)
                    // entry on square 80.
                    zobristKey ^= zobristTableA[sideToMove][0][80];
                    zobristKeyB ^= zobristTableB[sideToMove][0][80];
                    zobristKeyC ^= zobristTableC[sideToMove][0][80];
                } else if (kingsideCastle[sideToMove] && fromSquare == sideToMove * 70 + 18) {
                    kingsideCastle[sideToMove] = false;
                    undoKingsideRights[undoIndex][sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][2][80];
                    zobristKeyB ^= zobristTableB[sideToMove][2][80];
                    zobristKeyC ^= zobristTableC[sideToMove][2][80];
                }
                // Update the list
                for (index = 1; index <= rookSquares[sideToMove][0]; index++) {
                    if (rookSquares[sideToMove][index] == fromSquare) {
                        rookSquares[sideToMove][index] = toSquare;
                        break;
                    }
                }
                break;
            }
            case 5: {
                for (index = 1; index <= queenSquares[sideToMove][0]; index++) {
                    if (queenSquares[sideToMove][index] == fromSquare) {
                        queenSquares[sideToMove][index] = toSquare;
                        break;
                    }
                }
                break;
            }
            case 6: {
                // Backup castling rights
                if (queensideCastle[sideToMove]) {
                    queensideCastle[sideToMove] = false;
                    undoQueensideRights[undoIndex][sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][0][80]; // Use a virtual piece: rook
                    zobristKeyB ^= zobristTableB[sideToMove][0][80];
                    zobristKeyC ^= zobristTableC[sideToMove][0][80];
                }
                if (kingsideCastle[sideToMove]) {
                    kingsideCastle[sideToMove] = false;
                    undoKingsideRights[undoIndex][sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][2][80];
                    zobristKeyB ^= zobristTableB[sideToMove][2][80];
                    zobristKeyC ^= zobristTableC[sideToMove][2][80];
                }
                kingSquare[sideToMove] = toSquare;
                // A king step of two files is castling. The king is placed by hand, and the nested
                // makeMove moves the rook: for 15 to 17 the rook goes from 18 to 16. The nested
                // call also does switchSide and keeps lastFromSquare, lastToSquare and movingPiece
                // as the rook's.
                if (toSquare == fromSquare + 2) // Kingside castling
                {
                    halfmoveClock = 0;
                    board[toSquare] = board[fromSquare];
                    board[fromSquare] = 0;
                    makeMove(toSquare + 1, fromSquare + 1);
                    // The nested call took a second undo slot. Releasing it leaves the king's slot
                    // current, which holds the castling-right flags that unmakeMove needs.
                    undoIndex--;
                    return;
                } else if (toSquare == fromSquare - 2) // Queenside castling
                {
                    halfmoveClock = 0;
                    board[toSquare] = board[fromSquare];
                    board[fromSquare] = 0;
                    // Queenside, for example king 15 to 13: the rook moves from 13 - 2 = 11 to 13
                    // + 1 = 14.
                    makeMove(toSquare - 2, toSquare + 1);
                    undoIndex--;
                    return;
                }
                break;
            }
            default:
                break;
        }
        // Switching before the capture code lets sideToMove name the side losing the piece in all
        // the updates that follow.
        switchSide();
        if (board[toSquare] == 0) {
            board[toSquare] = board[fromSquare];
            board[fromSquare] = 0;
        } else // A capture
        {
            halfmoveClock = 0;
            // The captured type is stored so unmakeMove can restore it. A nonzero value there also
            // marks the move as a capture.
            capturedPiece = board[toSquare] & 7; // excluding color: 3 bits
            undoPieceType[undoIndex] = capturedPiece;
            pieceSquareScore[sideToMove] -= Rules.pieceScore[capturedPiece];
            material[sideToMove] -= pieceValues[capturedPiece];
            // Removes the captured piece from all three full keys at toSquare.
            zobristKey ^= zobristTableA[sideToMove][capturedPiece][toSquare]; // update Zobrist hash
            zobristKeyB ^= zobristTableB[sideToMove][capturedPiece][toSquare];
            zobristKeyC ^= zobristTableC[sideToMove][capturedPiece][toSquare];
            board[toSquare] = board[fromSquare];
            board[fromSquare] = 0;
            switch (capturedPiece) {
                case 1: {
                    pawnKey ^= zobristTableA[sideToMove][1][toSquare];
                    pawnKeyB ^= zobristTableB[sideToMove][1][toSquare];
                    pawnFileCount[sideToMove][Rules.fileOf[toSquare]]--;
                    // dir is recomputed for the captured pawn's own color so that its two attack
                    // squares can be released.
                    dir = 10 - 20 * sideToMove;
                    pawnAttackCount[sideToMove][toSquare + dir + 1]--;
                    pawnAttackCount[sideToMove][toSquare + dir - 1]--;
                    for (index = 1; index < pawnSquares[sideToMove][0]; index++) {
                        if (pawnSquares[sideToMove][index] == toSquare) {
                            pawnSquares[sideToMove][index] = pawnSquares[sideToMove][pawnSquares[sideToMove][0]];
                            break;
                        }
                    }
                    pawnSquares[sideToMove][0]--;
                    break;
                }
                case 2: {
                    // Second removal idiom: decrement first, then search up to the new count and
                    // fill a match from the old last entry at count + 1. If the captured piece was
                    // last, nothing is found and the decrement alone removes it.
                    knightSquares[sideToMove][0]--;
                    for (index = 1; index <= knightSquares[sideToMove][0]; index++) {
                        if (knightSquares[sideToMove][index] == toSquare) {
                            knightSquares[sideToMove][index] = knightSquares[sideToMove][knightSquares[sideToMove][0] + 1];
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    bishopSquares[sideToMove][0]--;
                    for (index = 1; index <= bishopSquares[sideToMove][0]; index++) {
                        if (bishopSquares[sideToMove][index] == toSquare) {
                            bishopSquares[sideToMove][index] = bishopSquares[sideToMove][bishopSquares[sideToMove][0] + 1];
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    // Backup castling rights
                    if (queensideCastle[sideToMove] && toSquare == sideToMove * 70 + 11) {
                        queensideCastle[sideToMove] = false;
                        undoQueensideRights[undoIndex][sideToMove] = true;
                        zobristKey ^= zobristTableA[sideToMove][0][80]; // Use a virtual piece: rook
                        zobristKeyB ^= zobristTableB[sideToMove][0][80];
                        zobristKeyC ^= zobristTableC[sideToMove][0][80];
                    } else if (kingsideCastle[sideToMove] && toSquare == sideToMove * 70 + 18) {
                        kingsideCastle[sideToMove] = false;
                        undoKingsideRights[undoIndex][sideToMove] = true;
                        zobristKey ^= zobristTableA[sideToMove][2][80];
                        zobristKeyB ^= zobristTableB[sideToMove][2][80];
                        zobristKeyC ^= zobristTableC[sideToMove][2][80];
                    }
                    // Update the list
                    rookSquares[sideToMove][0]--;
                    for (index = 1; index <= rookSquares[sideToMove][0]; index++) {
                        if (rookSquares[sideToMove][index] == toSquare) {
                            rookSquares[sideToMove][index] = rookSquares[sideToMove][rookSquares[sideToMove][0] + 1];
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    queenSquares[sideToMove][0]--;
                    for (index = 1; index <= queenSquares[sideToMove][0]; index++) {
                        if (queenSquares[sideToMove][index] == toSquare) {
                            queenSquares[sideToMove][index] = queenSquares[sideToMove][queenSquares[sideToMove][0] + 1];
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Walks from squareToAttack outward in the given direction; the first occupied square decides.
     * A direction of 0 means no line, and the result is false.
     */
    public boolean isSlideAttack(int squareToAttack, int opponentToMove, int directionFromAttacker)
    // Whether a sliding piece (bishop/rook/queen) of side opponentToMove hits the square from the given direction
    {
        if (directionFromAttacker == 0) {
            return false;
        }
        for (int k = squareToAttack + directionFromAttacker; Rules.onBoard[k]; k += directionFromAttacker) {
            if (board[k] != 0) {
                if (board[k] >> 3 == opponentToMove && Rules.canSlide[board[k]][directionFromAttacker + 11]) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Must be called before the move is made, because the discovered-attack part takes the mover's
     * color from board[squareBefore]. A pawn's color is inferred from the target: bit 8 set on
     * squareToAttack means a White pawn attacking upward by 9 or 11. The slider loops need no edge
     * test because the target lies on the ray.
     */
    public boolean isAttackFrom(int squareBefore, int squareAfter, int movingPieceType, int squareToAttack)
    // If we move to squareAfter, does the player attack squareToAttack? (needed for check test)
    // Unusual care is given to pawns, as the attack direction is different than the capture direction
    {
        int direction;
        int k;
        switch (movingPieceType) {
            // Bit 8 on the target gives the pawn's color: a Black target means a White pawn that
            // attacks upward by 9 or 11, otherwise a Black pawn that attacks downward.
            case 1:
                if ((board[squareToAttack] & 8) != 0) {
                    if (squareToAttack - squareAfter == 9 || squareToAttack - squareAfter == 11) {
                        return true;
                    }
                } else if (squareAfter - squareToAttack == 9 || squareAfter - squareToAttack == 11) {
                    return true;
                }
                break;
            case 2:
                if (Rules.knightMove[squareAfter][squareToAttack]) {
                    return true;
                }
                break;
            case 3: {
                // For sliders the walk starts at squareAfter and stops on the target or on the
                // first occupied square.
                if ((direction = Rules.bishopDirection[squareAfter][squareToAttack]) != 0) {
                    for (k = squareAfter + direction; ; k += direction) {
                        if (k == squareToAttack) {
                            return true;
                        }
                        if (board[k] != 0) {
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                if ((direction = Rules.rookDirection[squareAfter][squareToAttack]) != 0) {
                    for (k = squareAfter + direction; ; k += direction) {
                        if (k == squareToAttack) {
                            return true;
                        }
                        if (board[k] != 0) {
                            break;
                        }
                    }
                }
                break;
            }
            case 5: {
                if ((direction = Rules.queenDirection[squareAfter][squareToAttack]) != 0) {
                    for (k = squareAfter + direction; ; k += direction) {
                        if (k == squareToAttack) {
                            return true;
                        }
                        if (board[k] != 0) {
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Discovered attack through the vacated square
        direction = Rules.queenDirection[squareToAttack][squareBefore];
        // A move along the same line from the target keeps the line blocked, so there is no
        // discovered attack.
        if (direction == 0 || direction == Rules.queenDirection[squareToAttack][squareAfter]) {
            return false;
        }
        for (k = squareToAttack + direction; Rules.onBoard[k]; k += direction) {
            if (board[k] != 0 && k != squareBefore) {
                // The first piece found beyond squareBefore attacks only if it has the mover's
                // color (bit 8 compared with board[squareBefore]) and may slide in this direction.
                return (board[squareBefore] & 8) == (board[k] & 8) && Rules.canSlide[board[k]][direction + 11];
            }
        }
        return false;
    }

    /**
     * Tests pawns, knights, bishops, rooks, queens and the king in that order, so the first hit is
     * the lowest type attacking the square. Returns 0 when none attacks. The slider loops have no
     * edge test because the target lies on the ray, so a walk reaches it or meets a piece first.
     */
    public int attackerType(int attackedSquare, int opponentToMove)
    // Optimized for speed
    // Return the weakest type of the attackers of the square
    // Does not detect discovered checks, as the King moves at each test
    {
        int directionFromAttacker;
        int k, index;
        // A nonzero count means at least one of that side's pawns covers the square.
        if (pawnAttackCount[opponentToMove][attackedSquare] != 0) {
            return 1;
        }
        for (index = 1; index <= knightSquares[opponentToMove][0]; index++) {
            if (Rules.knightMove[knightSquares[opponentToMove][index]][attackedSquare]) {
                return 2;
            }
        }
        for (index = 1; index <= bishopSquares[opponentToMove][0]; index++) {
            if ((directionFromAttacker = Rules.bishopDirection[bishopSquares[opponentToMove][index]][attackedSquare]) != 0) {
                for (k = bishopSquares[opponentToMove][index] + directionFromAttacker; ; k += directionFromAttacker) {
                    if (k == attackedSquare) {
                        return 3;
                    }
                    if (board[k] != 0) {
                        break;
                    }
                }
            }
        }
        for (index = 1; index <= rookSquares[opponentToMove][0]; index++) {
            if ((directionFromAttacker = Rules.rookDirection[rookSquares[opponentToMove][index]][attackedSquare]) != 0) {
                for (k = rookSquares[opponentToMove][index] + directionFromAttacker; ; k += directionFromAttacker) {
                    if (k == attackedSquare) {
                        return 4;
                    }
                    if (board[k] != 0) {
                        break;
                    }
                }
            }
        }
        for (index = 1; index <= queenSquares[opponentToMove][0]; index++) {
            if ((directionFromAttacker = Rules.queenDirection[queenSquares[opponentToMove][index]][attackedSquare]) != 0) {
                for (k = queenSquares[opponentToMove][index] + directionFromAttacker; ; k += directionFromAttacker) {
                    if (k == attackedSquare) {
                        return 5;
                    }
                    if (board[k] != 0) {
                        break;
                    }
                }
            }
        }
        // Last comes the enemy king, through the kingMove adjacency table.
        if (Rules.kingMove[kingSquare[opponentToMove]][attackedSquare]) {
            return 6;
        }
        return 0;
    }

    /**
     * Tests whether theKing is attacked after the piece on squareBefore moves to squareAfter.
     * sideToMove is the mover, and theKing is the king's square after the move (toSquare when the
     * king moves). Knights and the enemy king are checked on the unchanged board. The move is then
     * made on the board, eight rays and the pawns are scanned, and every exit after that point
     * undoes the change through swapSquares.
     */
    public boolean isKingSafeAfter(int squareBefore, int squareAfter, int theKing)
    // Is the opponent unable to attack our king on theKing, after the piece
    // on squareBefore has moved to squareAfter?
    {
        int k;
        // With strictLegality on and no en-passant square, a move whose squareAfter is outside
        // Rules.kingZone of theKing is reported unsafe without further tests.
        if (strictLegality && !Rules.kingZone[squareAfter][theKing] && enPassantSquare == 0) {
            return false;
        }
        for (k = 1; k <= knightSquares[1 - sideToMove][0]; k++) {
            // A knight standing on squareAfter is being captured and no longer counts.
            if (Rules.knightMove[knightSquares[1 - sideToMove][k]][theKing] && squareAfter != knightSquares[1 - sideToMove][k]) {
                return false;
            }
        }
        if (Rules.kingMove[theKing][kingSquare[1 - sideToMove]]) {
            return false;
        }
        // When squareBefore equals squareAfter, as in the castling origin test, this sequence
        // takes the king off the board for the scans, and swapSquares puts it back.
        savedSquarePiece = board[squareAfter];
        board[squareAfter] = board[squareBefore];
        board[squareBefore] = 0;
        // Detect remaining attack from other (sliding) pieces to the King:
        for (k = theKing + 1; Rules.onBoard[k]; k++) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && (board[k] & 6) == 4) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        for (k = theKing - 1; Rules.onBoard[k]; k--) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && (board[k] & 6) == 4) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        // Vertical rays use numeric bounds: every square from 11 to 88 on the king's file is on
        // the board.
        for (k = theKing - 10; k > 10; k -= 10) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && (board[k] & 6) == 4) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        for (k = theKing + 10; k < 89; k += 10) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && (board[k] & 6) == 4) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        // The four diagonal rays step by ±9 and ±11, and Rules.diagonalSlider decides which piece
        // values attack along them.
        for (k = theKing + 11; Rules.onBoard[k]; k += 11) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && Rules.diagonalSlider[board[k]]) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        for (k = theKing + 9; Rules.onBoard[k]; k += 9) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && Rules.diagonalSlider[board[k]]) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        for (k = theKing - 11; Rules.onBoard[k]; k -= 11) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && Rules.diagonalSlider[board[k]]) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        for (k = theKing - 9; Rules.onBoard[k]; k -= 9) {
            if (board[k] != 0) {
                if (k != squareAfter && board[k] >> 3 != sideToMove && Rules.diagonalSlider[board[k]]) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                break;
            }
        }
        // Pawn attacks on the king square
        if (pawnAttackCount[1 - sideToMove][theKing] != 0) {
            if (sideToMove == 1) {
                if (Rules.onBoard[theKing - 11] && board[theKing - 11] == 1) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                if (Rules.onBoard[theKing - 9] && board[theKing - 9] == 1) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
            } else {
                if (Rules.onBoard[theKing + 9] && board[theKing + 9] == 9) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
                if (Rules.onBoard[theKing + 11] && board[theKing + 11] == 9) {
                    swapSquares(squareBefore, squareAfter);
                    return false;
                }
            }
        }
        swapSquares(squareBefore, squareAfter);
        return true;
    }

    /**
     * Reverses the temporary move: squareOne gets back the moved piece and squareTwo gets its
     * saved occupant. When both are the same square, the second assignment wins and restores the
     * king.
     */
    private void swapSquares(int squareOne, int squareTwo)
    // Used by isKingSafeAfter for its board position manipulation
    {
        board[squareOne] = board[squareTwo];
        board[squareTwo] = savedSquarePiece;
    }

    /**
     * Takes back the move in slot undoIndex and then releases the slot. The squares come in as
     * (to, from) and must match the makeMove call; for a promotion the stored target replaces the
     * encoded toSquare. A castling takes back king and rook together, because the rook's nested
     * slot was already released.
     */
    public void unmakeMove(int toSquare, int fromSquare)
    {
        int pieceIndex;
        int dir, tmpSquare;

        // The clock comes straight from the slot because the increments and resets in makeMove
        // cannot be reversed by arithmetic.
        halfmoveClock = undoHalfmoveClock[undoIndex];
        // Switching back first makes sideToMove the side that made the move, for all the updates
        // below.
        switchSide();
        // Removes the current en-passant entry, if any, and adds back the one in force before the
        // move.
        if (enPassantSquare != 0) {
            zobristKey ^= zobristTableA[0][0][enPassantSquare];
            zobristKeyB ^= zobristTableB[0][0][enPassantSquare];
            zobristKeyC ^= zobristTableC[0][0][enPassantSquare];
        }
        enPassantSquare = undoEnPassant[undoIndex];
        if (enPassantSquare != 0) {
            zobristKey ^= zobristTableA[0][0][enPassantSquare];
            zobristKeyB ^= zobristTableB[0][0][enPassantSquare];
            zobristKeyC ^= zobristTableC[0][0][enPassantSquare];
        }
        if (undoPromotionSquare[undoIndex] != 0) {
            toSquare = undoPromotionSquare[undoIndex]; // The promoted piece stands on the stored square
        }
        // Reads the piece now on the target. For a promotion this is the promoted type, which must
        // leave both the keys and its list.
        movingPiece = board[toSquare] & 7;
        zobristKey ^= zobristTableA[sideToMove][movingPiece][toSquare];
        zobristKeyB ^= zobristTableB[sideToMove][movingPiece][toSquare];
        zobristKeyC ^= zobristTableC[sideToMove][movingPiece][toSquare];
        dir = 10 - 20 * sideToMove;
        // Demotion: the pawn is put back on fromSquare with its pawn key, attacks, file count and
        // score, and the promoted piece leaves its list through the removal idiom. movingPiece
        // then becomes 1, so the key update on fromSquare adds a pawn.
        if (undoPromotionSquare[undoIndex] != 0) // Demoting
        {
            pawnKey ^= zobristTableA[sideToMove][1][fromSquare];
            pawnKeyB ^= zobristTableB[sideToMove][1][fromSquare];
            pieceSquareScore[sideToMove] += Rules.pieceScore[1];
            pawnSquares[sideToMove][0]++;
            pawnSquares[sideToMove][pawnSquares[sideToMove][0]] = fromSquare;
            pawnAttackCount[sideToMove][fromSquare + dir + 1]++;
            pawnAttackCount[sideToMove][fromSquare + dir - 1]++;
            pawnFileCount[sideToMove][Rules.fileOf[fromSquare]]++;
            pieceSquareScore[sideToMove] -= Rules.pieceScore[movingPiece];
            material[sideToMove] -= pieceValues[movingPiece];
            if (movingPiece == 5) {
                for (pieceIndex = 1; pieceIndex < queenSquares[sideToMove][0]; pieceIndex++) {
                    if (queenSquares[sideToMove][pieceIndex] == toSquare) {
                        queenSquares[sideToMove][pieceIndex] = queenSquares[sideToMove][queenSquares[sideToMove][0]];
                        break;
                    }
                }
                queenSquares[sideToMove][0]--;
            } else if (movingPiece == 2) {
                for (pieceIndex = 1; pieceIndex < knightSquares[sideToMove][0]; pieceIndex++) {
                    if (knightSquares[sideToMove][pieceIndex] == toSquare) {
                        knightSquares[sideToMove][pieceIndex] = knightSquares[sideToMove][knightSquares[sideToMove][0]];
                        break;
                    }
                }
                knightSquares[sideToMove][0]--;
            } else if (movingPiece == 4) {
                for (pieceIndex = 1; pieceIndex < rookSquares[sideToMove][0]; pieceIndex++) {
                    if (rookSquares[sideToMove][pieceIndex] == toSquare) {
                        rookSquares[sideToMove][pieceIndex] = rookSquares[sideToMove][rookSquares[sideToMove][0]];
                        break;
                    }
                }
                rookSquares[sideToMove][0]--;
            } else {
                for (pieceIndex = 1; pieceIndex < bishopSquares[sideToMove][0]; pieceIndex++) {
                    if (bishopSquares[sideToMove][pieceIndex] == toSquare) {
                        bishopSquares[sideToMove][pieceIndex] = bishopSquares[sideToMove][bishopSquares[sideToMove][0]];
                        break;
                    }
                }
                bishopSquares[sideToMove][0]--;
            }
            movingPiece = 1;
        } else if (movingPiece == 1) {
            pawnAttackCount[sideToMove][toSquare + dir - 1]--;
            pawnAttackCount[sideToMove][toSquare + dir + 1]--;
            pawnKey ^= zobristTableA[sideToMove][1][toSquare];
            pawnKeyB ^= zobristTableB[sideToMove][1][toSquare];
            pawnKey ^= zobristTableA[sideToMove][1][fromSquare];
            pawnKeyB ^= zobristTableB[sideToMove][1][fromSquare];
        }
        zobristKey ^= zobristTableA[sideToMove][movingPiece][fromSquare];
        zobristKeyB ^= zobristTableB[sideToMove][movingPiece][fromSquare];
        zobristKeyC ^= zobristTableC[sideToMove][movingPiece][fromSquare];
        switch (movingPiece) {
            case 1: {
                // After a promotion the lists are already fixed, so only an ordinary pawn move
                // relocates its list entry here.
                if (undoPromotionSquare[undoIndex] == 0) {
                    pawnAttackCount[sideToMove][fromSquare + dir + 1]++;
                    pawnAttackCount[sideToMove][fromSquare + dir - 1]++;
                    for (pieceIndex = 1; pieceIndex <= pawnSquares[sideToMove][0]; pieceIndex++) {
                        if (pawnSquares[sideToMove][pieceIndex] == toSquare) {
                            pawnSquares[sideToMove][pieceIndex] = fromSquare;
                            if ((fromSquare - toSquare) % 10 != 0) // Capture, including en passant
                            {
                                pawnFileCount[sideToMove][Rules.fileOf[toSquare]]--;
                                pawnFileCount[sideToMove][Rules.fileOf[fromSquare]]++;
                                // A diagonal pawn move with no recorded capture is en passant. The
                                // loser's pawn goes back to toSquare - dir; for example, a White
                                // capture on 64 restores the Black pawn on 54.
                                if (undoPieceType[undoIndex] == 0) // Undo en passant
                                {
                                    tmpSquare = toSquare - dir; // Square of the captured pawn
                                    board[fromSquare] = board[toSquare];
                                    board[toSquare] = 0;
                                    // The side is flipped so the restored pawn, its score, file
                                    // count, attacks and keys go to the loser; it is flipped back
                                    // before the early return.
                                    sideToMove = 1 - sideToMove;
                                    board[tmpSquare] = 1 + (sideToMove << 3);
                                    pieceSquareScore[sideToMove] += Rules.pieceScore[1];
                                    pawnFileCount[sideToMove][Rules.fileOf[toSquare]]++;
                                    pawnAttackCount[sideToMove][tmpSquare - dir - 1]++;
                                    pawnAttackCount[sideToMove][tmpSquare - dir + 1]++;
                                    zobristKey ^= zobristTableA[sideToMove][1][tmpSquare];
                                    zobristKeyB ^= zobristTableB[sideToMove][1][tmpSquare];
                                    zobristKeyC ^= zobristTableC[sideToMove][1][tmpSquare];
                                    pawnKey ^= zobristTableA[sideToMove][1][tmpSquare];
                                    pawnKeyB ^= zobristTableB[sideToMove][1][tmpSquare];
                                    pawnSquares[sideToMove][0]++;
                                    pawnSquares[sideToMove][pawnSquares[sideToMove][0]] = tmpSquare;
                                    sideToMove = 1 - sideToMove;
                                    undoIndex--;
                                    return;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                for (pieceIndex = 1; pieceIndex <= knightSquares[sideToMove][0]; pieceIndex++) {
                    if (knightSquares[sideToMove][pieceIndex] == toSquare) {
                        knightSquares[sideToMove][pieceIndex] = fromSquare;
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (pieceIndex = 1; pieceIndex <= bishopSquares[sideToMove][0]; pieceIndex++) {
                    if (bishopSquares[sideToMove][pieceIndex] == toSquare) {
                        bishopSquares[sideToMove][pieceIndex] = fromSquare;
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Restore castling rights
                if (undoQueensideRights[undoIndex][sideToMove]) {
                    queensideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][0][80];
                    zobristKeyB ^= zobristTableB[sideToMove][0][80];
                    zobristKeyC ^= zobristTableC[sideToMove][0][80];
                } else if (undoKingsideRights[undoIndex][sideToMove]) {
                    kingsideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][2][80];
                    zobristKeyB ^= zobristTableB[sideToMove][2][80];
                    zobristKeyC ^= zobristTableC[sideToMove][2][80];
                }
                for (pieceIndex = 1; pieceIndex <= rookSquares[sideToMove][0]; pieceIndex++) {
                    if (rookSquares[sideToMove][pieceIndex] == toSquare) {
                        rookSquares[sideToMove][pieceIndex] = fromSquare;
                        break;
                    }
                }
                break;
            }
            case 5: {
                for (pieceIndex = 1; pieceIndex <= queenSquares[sideToMove][0]; pieceIndex++) {
                    if (queenSquares[sideToMove][pieceIndex] == toSquare) {
                        queenSquares[sideToMove][pieceIndex] = fromSquare;
                        break;
                    }
                }
                break;
            }
            case 6: {
                if (undoQueensideRights[undoIndex][sideToMove]) {
                    queensideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][0][80];
                    zobristKeyB ^= zobristTableB[sideToMove][0][80];
                    zobristKeyC ^= zobristTableC[sideToMove][0][80];
                }
                if (undoKingsideRights[undoIndex][sideToMove]) {
                    kingsideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][2][80];
                    zobristKeyB ^= zobristTableB[sideToMove][2][80];
                    zobristKeyC ^= zobristTableC[sideToMove][2][80];
                }
                kingSquare[sideToMove] = fromSquare;
                // Kingside castling, king 15 to 17: the king returns to 15 and the rook moves from
                // 16 back to 18, with its key entries and list entry moved as well. fromSquare + 1
                // is the rook's square after castling and toSquare + 1 its corner.
                if (toSquare == fromSquare + 2) // Undo kingside castle
                {
                    board[fromSquare] = board[toSquare];
                    board[toSquare] = 0;
                    zobristKey ^= zobristTableA[sideToMove][4][fromSquare + 1];
                    zobristKeyB ^= zobristTableB[sideToMove][4][fromSquare + 1];
                    zobristKeyC ^= zobristTableC[sideToMove][4][fromSquare + 1];
                    zobristKey ^= zobristTableA[sideToMove][4][toSquare + 1];
                    zobristKeyB ^= zobristTableB[sideToMove][4][toSquare + 1];
                    zobristKeyC ^= zobristTableC[sideToMove][4][toSquare + 1];
                    for (pieceIndex = 1; pieceIndex <= rookSquares[sideToMove][0]; pieceIndex++) {
                        if (rookSquares[sideToMove][pieceIndex] == fromSquare + 1) {
                            rookSquares[sideToMove][pieceIndex] = toSquare + 1;
                            break;
                        }
                    }
                    board[fromSquare + 1] = 0;
                    board[toSquare + 1] = 4 + (sideToMove << 3);
                    undoIndex--;
                    return;
                } else if (toSquare == fromSquare - 2) // Undo queenside castle
                {
                    board[fromSquare] = board[toSquare];
                    board[toSquare] = 0;
                    zobristKey ^= zobristTableA[sideToMove][4][fromSquare - 1];
                    zobristKeyB ^= zobristTableB[sideToMove][4][fromSquare - 1];
                    zobristKeyC ^= zobristTableC[sideToMove][4][fromSquare - 1];
                    zobristKey ^= zobristTableA[sideToMove][4][toSquare - 2];
                    zobristKeyB ^= zobristTableB[sideToMove][4][toSquare - 2];
                    zobristKeyC ^= zobristTableC[sideToMove][4][toSquare - 2];
                    for (pieceIndex = 1; pieceIndex <= rookSquares[sideToMove][0]; pieceIndex++) {
                        if (rookSquares[sideToMove][pieceIndex] == fromSquare - 1) {
                            rookSquares[sideToMove][pieceIndex] = toSquare - 2;
                            break;
                        }
                    }
                    board[fromSquare - 1] = 0;
                    board[toSquare - 2] = 4 + (sideToMove << 3);
                    undoIndex--;
                    return;
                }
                break;
            }
            default:
                break;
        }
        // After a promotion the original square gets a pawn of the mover's color, not the promoted
        // piece.
        if (undoPromotionSquare[undoIndex] != 0) {
            board[fromSquare] = 1 + (sideToMove << 3);
        } else {
            board[fromSquare] = board[toSquare];
        }
        // With no captured piece the target simply becomes empty and the undo is complete.
        if (undoPieceType[undoIndex] == 0) {
            board[toSquare] = 0;
            undoIndex--;
            return;
        }
        // A capture is restored against the captured side: score, material, keys and board, with
        // the piece appended to the end of its list. The side is flipped back afterwards.
        sideToMove = 1 - sideToMove;
        pieceIndex = undoPieceType[undoIndex];
        pieceSquareScore[sideToMove] += Rules.pieceScore[pieceIndex];
        material[sideToMove] += pieceValues[pieceIndex];
        zobristKey ^= zobristTableA[sideToMove][pieceIndex][toSquare];
        zobristKeyB ^= zobristTableB[sideToMove][pieceIndex][toSquare];
        zobristKeyC ^= zobristTableC[sideToMove][pieceIndex][toSquare];
        board[toSquare] = pieceIndex + (sideToMove << 3);
        switch (pieceIndex) {
            case 1: {
                pawnKey ^= zobristTableA[sideToMove][1][toSquare];
                pawnKeyB ^= zobristTableB[sideToMove][1][toSquare];
                pawnFileCount[sideToMove][Rules.fileOf[toSquare]]++;
                dir = 10 - 20 * sideToMove;
                pawnAttackCount[sideToMove][toSquare + dir + 1]++;
                pawnAttackCount[sideToMove][toSquare + dir - 1]++;
                pawnSquares[sideToMove][0]++;
                pawnSquares[sideToMove][pawnSquares[sideToMove][0]] = toSquare;
                break;
            }
            case 2: {
                knightSquares[sideToMove][0]++;
                knightSquares[sideToMove][knightSquares[sideToMove][0]] = toSquare;
                break;
            }
            case 3: {
                bishopSquares[sideToMove][0]++;
                bishopSquares[sideToMove][bishopSquares[sideToMove][0]] = toSquare;
                break;
            }
            // Restores a castling right lost because the rook was taken on its corner.
            case 4: {
                // Restore castling rights
                if (undoQueensideRights[undoIndex][sideToMove]) {
                    queensideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][0][80];
                    zobristKeyB ^= zobristTableB[sideToMove][0][80];
                    zobristKeyC ^= zobristTableC[sideToMove][0][80];
                } else if (undoKingsideRights[undoIndex][sideToMove]) {
                    kingsideCastle[sideToMove] = true;
                    zobristKey ^= zobristTableA[sideToMove][2][80];
                    zobristKeyB ^= zobristTableB[sideToMove][2][80];
                    zobristKeyC ^= zobristTableC[sideToMove][2][80];
                }
                rookSquares[sideToMove][0]++;
                rookSquares[sideToMove][rookSquares[sideToMove][0]] = toSquare;
                break;
            }
            case 5: {
                queenSquares[sideToMove][0]++;
                queenSquares[sideToMove][queenSquares[sideToMove][0]] = toSquare;
                break;
            }
            default:
                break;
        }
        sideToMove = 1 - sideToMove;

        undoIndex--;
    }

    /**
     * Full legality check for a move by sideToMove. A pawn that can be taken en passant is lifted
     * off the board while isPseudoLegal runs with the kingZone shortcut disabled. The pawn and the
     * strictLegality setting are restored afterwards. board[fromSquare] == 1 + 8 * sideToMove
     * picks the mover's own pawn.
     */
    public boolean isLegal(int fromSquare, int toSquare) {
        boolean enPassant, retval;
        enPassant = false;
        if (enPassantSquare != 0) {
            if (board[fromSquare] == 1 + 8 * sideToMove && toSquare == enPassantSquare + Rules.pawnDirection[sideToMove]) {
                enPassant = true;
                board[enPassantSquare] = 0;
            }
        }
        boolean strictLegalityBackup = strictLegality;
        strictLegality = false;
        retval = isPseudoLegal(fromSquare, toSquare);
        strictLegality = strictLegalityBackup;
        if (enPassant) {
            // Puts the lifted pawn back in the opponent's color: 9 when White is to move and 1
            // when Black is to move.
            board[enPassantSquare] = 9 - 8 * sideToMove;
        }
        return retval;
    }

    private boolean isPseudoLegal(int fromSquare, int toSquare)
    // Move rules of the pieces, followed by the king safety test of isKingSafeAfter
    {
        // Rejects an empty or enemy origin, a zero-length move, and a target holding a piece of
        // the mover's own color.
        int fromSquarePiece = board[fromSquare] & 7, toSquarePiece = board[toSquare] & 7, fromSquareFile, fromSquareRank;
        int toSquareFile, toSquareRank, squareDistance;
        // In mailbox numbering the file is square % 10 and the rank is square / 10; for example,
        // 57 is file 7, rank 5.
        fromSquareFile = fromSquare % 10;
        fromSquareRank = fromSquare / 10;
        toSquareFile = toSquare % 10;
        toSquareRank = toSquare / 10;
        squareDistance = Math.abs(fromSquare - toSquare);
        if (fromSquarePiece == 0 || board[fromSquare] >> 3 != sideToMove || squareDistance == 0 || toSquarePiece != 0 && board[toSquare] >> 3 == sideToMove) {
            return false;
        }
        if (fromSquarePiece == 2) {
            // Knight jumps change the square by ±8, ±12, ±19 or ±21. For example, 21 is two ranks
            // and one file.
            if (squareDistance != 12 && squareDistance != 21 && squareDistance != 19 && squareDistance != 8) {
                return false;
            }
            return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
        }
        if (fromSquarePiece == 1) {
            if (sideToMove == 0) {
                if (fromSquare > toSquare) {
                    return false;
                }
                if (fromSquareFile == toSquareFile) {
                    // Same file and from < to leaves a move of one or two ranks here. The square
                    // in front must be empty, and a two-rank move also needs an empty target and a
                    // start on rank 2.
                    if (toSquareRank - fromSquareRank <= 2 && board[fromSquare + 10] == 0) {
                        if (toSquareRank - fromSquareRank == 2 && (fromSquareRank != 2 || board[toSquare] != 0)) {
                            return false;
                        }
                        return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
                    }
                    return false;
                }
                if (squareDistance != 9 && squareDistance != 11) {
                    return false;
                }
                // A diagonal step onto an empty square is legal only as en passant, landing one
                // rank above the Black pawn recorded in enPassantSquare.
                if (toSquarePiece == 0) // En passant
                {
                    if (enPassantSquare == 0) {
                        return false;
                    }
                    if (toSquare != enPassantSquare + 10) {
                        return false;
                    }
                }
                return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
            }
            // sideToMove==1
            if (fromSquare < toSquare) {
                return false;
            }
            if (fromSquareFile == toSquareFile) {
                if (fromSquareRank - toSquareRank <= 2 && board[fromSquare - 10] == 0) {
                    // Mirrors the White rules: a Black double push must start on rank 7 and move
                    // onto an empty square.
                    if (fromSquareRank - toSquareRank == 2 && (fromSquareRank != 7 || toSquarePiece != 0)) {
                        return false;
                    }
                    return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
                }
                return false;
            }
            if (squareDistance != 9 && squareDistance != 11) {
                return false;
            }
            if (toSquarePiece == 0) // En passant
            {
                if (enPassantSquare == 0) {
                    return false;
                }
                // A Black en-passant capture lands one rank below the White pawn recorded in
                // enPassantSquare.
                if (toSquare != enPassantSquare - 10) {
                    return false;
                }
            }
            return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
        }
        if (fromSquarePiece == 6) {
            // castling:
            if (toSquare == fromSquare + 2 && kingsideCastle[sideToMove]) {
                if (board[kingSquare[sideToMove] + 1] == 0 && board[kingSquare[sideToMove] + 2] == 0) {
                    return isKingSafeAfter(fromSquare, fromSquare + 1, fromSquare + 1) && isKingSafeAfter(fromSquare, fromSquare + 2, fromSquare + 2) && isKingSafeAfter(fromSquare, fromSquare, fromSquare);
                }
                return false;
            }
            if (toSquare == fromSquare - 2 && queensideCastle[sideToMove]) {
                // Queenside needs the three squares toward the rook empty, but only the two
                // squares the king crosses and its origin are tested for attack.
                if (board[kingSquare[sideToMove] - 1] == 0 && board[kingSquare[sideToMove] - 2] == 0 && board[kingSquare[sideToMove] - 3] == 0) {
                    return isKingSafeAfter(fromSquare, fromSquare - 1, fromSquare - 1) && isKingSafeAfter(fromSquare, fromSquare - 2, fromSquare - 2) && isKingSafeAfter(fromSquare, fromSquare, fromSquare);
                }
                return false;
            }
            // An ordinary king step changes the square by 1, 9, 10 or 11.
            squareDistance = Math.abs(kingSquare[sideToMove] - toSquare);
            if (squareDistance != 1 && squareDistance != 10 && squareDistance != 11 && squareDistance != 9) {
                return false;
            }
            // The king's own destination is passed as theKing because the king moves.
            return isKingSafeAfter(fromSquare, toSquare, toSquare);
        }
        if (fromSquarePiece == 4 || fromSquarePiece == 5) {
            // Rooks and queens on the same rank or file must have an empty path. A rook that takes
            // neither line is rejected, and a queen goes on to the diagonal tests.
            if (fromSquareRank == toSquareRank) // Straight rank-wise
            {
                if (fromSquareFile < toSquareFile) {
                    for (int i = fromSquare + 1; i < toSquare; i++) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                } else {
                    for (int i = toSquare + 1; i < fromSquare; i++) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                }
                return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
            }
            if (fromSquareFile == toSquareFile) // Straight file-wise
            {
                if (fromSquareRank < toSquareRank) {
                    for (int i = fromSquare + 10; i < toSquare; i += 10) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                } else {
                    for (int i = toSquare + 10; i < fromSquare; i += 10) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                }
                return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
            }
            if (fromSquarePiece == 4) {
                return false;
            }
        }
        if (fromSquarePiece != 3 && fromSquarePiece != 5) {
            return true;
        }
        // Within distances up to 77, multiples of 11 and of 9 never coincide (the first common one
        // is 99). The bounds keep the target on the board: 11 to 88 has n = 7, with file 1 <= 1
        // and rank 1 <= 1.
        if (squareDistance % 11 == 0) {
            int distanceOver11 = squareDistance / 11;
            if (fromSquare < toSquare) {
                if (fromSquareFile <= 8 - distanceOver11 && fromSquareRank <= 8 - distanceOver11) {
                    for (int i = fromSquare + 11; i < toSquare; i += 11) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                    return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
                }
                return false;
            }
            if (fromSquareFile > distanceOver11 && fromSquareRank > distanceOver11) {
                for (int i = toSquare + 11; i < fromSquare; i += 11) {
                    if (board[i] != 0) {
                        return false;
                    }
                }
                return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
            }
            return false;
        }
        // A step of +9 moves one rank up and one file left, so the origin's file must exceed n.
        // For example, 13 to 31 has n = 2 and file 3 > 2.
        if (squareDistance % 9 == 0) {
            int distanceOver9 = squareDistance / 9;
            if (fromSquare < toSquare) {
                if (fromSquareFile > distanceOver9 && fromSquareRank <= 8 - distanceOver9) {
                    for (int i = fromSquare + 9; i < toSquare; i += 9) {
                        if (board[i] != 0) {
                            return false;
                        }
                    }
                    return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
                }
                return false;
            }
            if (fromSquareFile <= 8 - distanceOver9 && fromSquareRank > distanceOver9) {
                for (int i = toSquare + 9; i < fromSquare; i += 9) {
                    if (board[i] != 0) {
                        return false;
                    }
                }
                return isKingSafeAfter(fromSquare, toSquare, kingSquare[sideToMove]);
            }
            return false;
        }
        // A distance that fits neither diagonal, such as a knight-shaped jump by a bishop or
        // queen, is rejected.
        return false;
    }

    /**
     * Writes the move in coordinate form, decoding promotion codes the same way makeMove does. For
     * example, White with fromSquare 75 and code 13 gives "e7e8q". Any promotion type other than
     * knight, bishop or rook is written as a queen.
     */
    public String toCoordinate(int fromSquare, int toSquare)
    // From- and to-square in coordinate notation. Pawn promotion piece choice is supported.
    {
        String coordinate = "";
        int promotionFlag = 0, promotionPiece = 0;
        if (Rules.relativeRank[sideToMove][fromSquare] == 7 && (board[fromSquare] & 7) == 1) {
            promotionFlag = 1;
            promotionPiece = toSquare & 7;
            toSquare = fromSquare + 9 - 20 * sideToMove + (toSquare >> 3);
        }
        String promotedTo = "";
        if (promotionFlag != 0) {
            if (promotionPiece == 2) {
                promotedTo = "n";
            } else if (promotionPiece == 3) {
                promotedTo = "b";
            } else if (promotionPiece == 4) {
                promotedTo = "r";
            } else {
                promotedTo = "q";
            }
        }
        // Index 0 of "0abcdefgh" is a placeholder, because files start at 1; the rank is square /
        // 10.
        coordinate += "0abcdefgh".charAt(fromSquare % 10) + "" + fromSquare / 10 + "" + "0abcdefgh".charAt(toSquare % 10) + "" + toSquare / 10 + promotedTo;
        return coordinate;
    }

    /**
     * Must be called before the move is made: it reads the mover, the destination's occupant, and
     * check through isAttackFrom. language selects the letter set in algebraicPieceLetters, so it
     * must be 0 or 1. disambiguation searches the lists of sideToMove, so side should equal
     * sideToMove.
     */
    public String toSan(int side, int fromSquare, int toSquare, int language)
    // Move in short algebraic notation, using the piece letters of the given set
    {
        int promotionPiece = 0, promotionFlag = 0;
        String san = "";
        int piece = board[fromSquare] & 7;
        if (piece == 1) // Pawn
        {
            // Decodes a promotion with the given side, the same way makeMove does.
            if (Rules.relativeRank[side][fromSquare] == 7 && (board[fromSquare] & 7) == 1) {
                promotionFlag = 1;
                promotionPiece = toSquare & 7;
                toSquare = fromSquare + 9 - 20 * side + (toSquare >> 3);
            }
            san += "0abcdefgh".charAt(fromSquare % 10);
            // A push on the same file writes only the file and the rank of the target, for example
            // "e4". A capture writes the origin file, "x" and the target square, for example
            // "exd5".
            if (fromSquare % 10 == toSquare % 10) {
                san += "" + toSquare / 10;
            } else {
                san += "x" + "0abcdefgh".charAt(toSquare % 10) + "" + toSquare / 10;
            }
            if (promotionFlag != 0) {
                // The promotion letter comes from the chosen set. piece becomes the new type so
                // that the check test below uses it.
                san += "=" + algebraicPieceLetters[language].charAt(promotionPiece);
                piece = promotionPiece;
            }
        } else if (piece == 6 && !Rules.kingMove[fromSquare][toSquare]) {
            san = "O-O";
            if (toSquare == fromSquare - 2) {
                san += "-O";
            }
            return san;
        } else {
            san += algebraicPieceLetters[language].charAt(piece);
            int disambiguation = disambiguation(fromSquare, toSquare, piece);
            // If any rival can reach the square, the origin is added: the full square when the
            // value is 7, the rank when a rival shares the file, otherwise the file. For example,
            // rooks on 11 and 18 both reaching 14 give the value 5, which yields "Rad1".
            if (disambiguation >= 1) {
                if (disambiguation == 7) {
                    san += "0abcdefgh".charAt(fromSquare % 10) + "" + fromSquare / 10;
                } else if ((disambiguation & 2) != 0) {
                    san += "" + (fromSquare / 10);
                } else {
                    san += "0abcdefgh".charAt(fromSquare % 10);
                }
            }
            // The board is still in its pre-move state, so an occupied target means a capture.
            if (board[toSquare] != 0) {
                san += "x";
            }
            san += ("0abcdefgh".charAt(toSquare % 10)) + "" + (toSquare / 10);
        }
        // A check sign is added when the piece, from its new square or by uncovering a line,
        // attacks the opponent king.
        if (isAttackFrom(fromSquare, toSquare, piece, kingSquare[1 - side])) {
            san += "+";
        }
        return san;
    }

    /**
     * Each rival sets the file bit or, failing that, the rank bit, so 7 arises only from two
     * rivals, one sharing the file and another the rank. Bishops, rooks and queens must also have
     * a clear path to toSquare through isPathClear, while knights need only the jump table. The
     * lists of sideToMove are searched.
     */
    private int disambiguation(int fromSquare, int toSquare, int piece)
    // Bit 1: another piece of the same type reaches toSquare; bit 2: one of them is on the same file; bit 4: on the same rank
    {
        int value = 0;
        switch (piece) {
            case 2: {
                for (int k = 1; k <= knightSquares[sideToMove][0]; k++) {
                    if (fromSquare != knightSquares[sideToMove][k]) {
                        if (Rules.knightMove[toSquare][knightSquares[sideToMove][k]]) {
                            value |= 1;
                            if (Rules.fileOf[fromSquare] == Rules.fileOf[knightSquares[sideToMove][k]]) {
                                value |= 2;
                            } else if (fromSquare / 10 == knightSquares[sideToMove][k] / 10) {
                                value |= 4;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                for (int k = 1; k <= bishopSquares[sideToMove][0]; k++) {
                    if (fromSquare != bishopSquares[sideToMove][k]) {
                        if (Rules.bishopDirection[toSquare][bishopSquares[sideToMove][k]] != 0 && isPathClear(toSquare, bishopSquares[sideToMove][k])) {
                            value |= 1;
                            if (Rules.fileOf[fromSquare] == Rules.fileOf[bishopSquares[sideToMove][k]]) {
                                value |= 2;
                            } else if (fromSquare / 10 == bishopSquares[sideToMove][k] / 10) {
                                value |= 4;
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                for (int k = 1; k <= rookSquares[sideToMove][0]; k++) {
                    if (fromSquare != rookSquares[sideToMove][k]) {
                        if (Rules.rookDirection[toSquare][rookSquares[sideToMove][k]] != 0 && isPathClear(toSquare, rookSquares[sideToMove][k])) {
                            value |= 1;
                            if (Rules.fileOf[fromSquare] == Rules.fileOf[rookSquares[sideToMove][k]]) {
                                value |= 2;
                            } else if (fromSquare / 10 == rookSquares[sideToMove][k] / 10) {
                                value |= 4;
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                for (int k = 1; k <= queenSquares[sideToMove][0]; k++) {
                    if (fromSquare != queenSquares[sideToMove][k]) {
                        if (Rules.queenDirection[toSquare][queenSquares[sideToMove][k]] != 0 && isPathClear(toSquare, queenSquares[sideToMove][k])) {
                            value |= 1;
                            if (Rules.fileOf[fromSquare] == Rules.fileOf[queenSquares[sideToMove][k]]) {
                                value |= 2;
                            } else if (fromSquare / 10 == queenSquares[sideToMove][k] / 10) {
                                value |= 4;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return value;
    }

    /**
     * Copies the board and all derived state, except the undo history, undoIndex, movingPiece,
     * enPassantCaptured and strictLegality, which keep their own values. Board and
     * pawnAttackCount are copied for squares 11..88 only. Piece lists are copied up to their
     * counts; entries beyond are never read.
     */
    public void copyFrom(Position p)
    // Copy the board state of another position
    {
        int c, i;
        // The three full keys and both pawn keys are copied directly, not rebuilt.
        sideToMove = p.sideToMove;

        zobristKey = p.zobristKey;
        zobristKeyB = p.zobristKeyB;
        zobristKeyC = p.zobristKeyC;
        pawnKey = p.pawnKey;
        pawnKeyB = p.pawnKeyB;

        // Board and others
        for (int k = 11; k <= 88; k++) {
            board[k] = p.board[k];
            pawnAttackCount[0][k] = p.pawnAttackCount[0][k];
            pawnAttackCount[1][k] = p.pawnAttackCount[1][k];
        }
        kingSquare[0] = p.kingSquare[0];
        kingSquare[1] = p.kingSquare[1];
        kingsideCastle[0] = p.kingsideCastle[0];
        kingsideCastle[1] = p.kingsideCastle[1];
        queensideCastle[0] = p.queensideCastle[0];
        queensideCastle[1] = p.queensideCastle[1];
        for (c = 0; c <= 1; c++) {
            for (i = 0; i <= p.pawnSquares[c][0]; i++) {
                pawnSquares[c][i] = p.pawnSquares[c][i];
            }
            for (i = 0; i <= p.rookSquares[c][0]; i++) {
                rookSquares[c][i] = p.rookSquares[c][i];
            }
            for (i = 0; i <= p.knightSquares[c][0]; i++) {
                knightSquares[c][i] = p.knightSquares[c][i];
            }
            for (i = 0; i <= p.bishopSquares[c][0]; i++) {
                bishopSquares[c][i] = p.bishopSquares[c][i];
            }
            for (i = 0; i <= p.queenSquares[c][0]; i++) {
                queenSquares[c][i] = p.queenSquares[c][i];
            }
            // Only files 1..8 are copied. Border file counts keep whatever this object held
            // before.
            for (i = 1; i <= 8; i++) {
                pawnFileCount[c][i] = p.pawnFileCount[c][i];
            }
        }
        material[0] = p.material[0];
        material[1] = p.material[1];
        pieceSquareScore[0] = p.pieceSquareScore[0];
        pieceSquareScore[1] = p.pieceSquareScore[1];
        enPassantSquare = p.enPassantSquare;
        halfmoveClock = p.halfmoveClock;
        lastFromSquare = p.lastFromSquare;
        lastToSquare = p.lastToSquare;
        capturedPiece = p.capturedPiece;
    }

    /**
     * Adds a piece to the board together with all its derived state: material (not for kings),
     * score, key entries, list entry, and for pawns their attacks, file count and pawn keys.
     * Castling and en-passant key entries are not touched here; loadFen adds them.
     */
    private void placePiece(int pieceType, int squareAfter, int color) {
        board[squareAfter] = pieceType + (color << 3); // color here is used as 0 and 1; shift by 3 means *8
        if (pieceType != 6) {
            material[color] += pieceValues[pieceType];
            pieceSquareScore[color] += Rules.pieceScore[pieceType];
        }
        zobristKey ^= zobristTableA[color][pieceType][squareAfter]; // Update Zobrist keys
        zobristKeyB ^= zobristTableB[color][pieceType][squareAfter];
        zobristKeyC ^= zobristTableC[color][pieceType][squareAfter];

        switch (pieceType) {
            case 1: { // Pawn
                pawnSquares[color][0]++;
                pawnSquares[color][pawnSquares[color][0]] = squareAfter;
                // For example, a White pawn on 21 adds to 32 and 30, and a Black pawn on 71 adds
                // to 62 and 60.
                pawnAttackCount[color][squareAfter + (10 - 20 * color) + 1]++;
                pawnAttackCount[color][squareAfter + (10 - 20 * color) - 1]++;
                pawnFileCount[color][squareAfter % 10]++;
                pawnKey ^= zobristTableA[color][1][squareAfter];
                pawnKeyB ^= zobristTableB[color][1][squareAfter];
                break;
            }
            case 2: { // Knight
                knightSquares[color][0]++;
                knightSquares[color][knightSquares[color][0]] = squareAfter;
                break;
            }
            case 3: { // Bishop
                bishopSquares[color][0]++;
                bishopSquares[color][bishopSquares[color][0]] = squareAfter;
                break;
            }
            case 4: { // Rook
                rookSquares[color][0]++;
                rookSquares[color][rookSquares[color][0]] = squareAfter;
                break;
            }
            case 5: {
                queenSquares[color][0]++;
                queenSquares[color][queenSquares[color][0]] = squareAfter;
                break;
            }
            case 6: {
                kingSquare[color] = squareAfter;
                break;
            }
        }
    }

    private void clearBoard() {
        // The keys start at 0 so that placePiece can build them by XOR alone.
        zobristKey = 0;
        zobristKeyB = 0;
        zobristKeyC = 0;
        pawnKey = 0;
        pawnKeyB = 0;
        sideToMove = 0;
        for (int n = 0; n <= 88; n++) {
            board[n] = 0;
        }
        movingPiece = 2; // Any knight
        halfmoveClock = 0;
        enPassantSquare = 0;
        material[0] = 0;
        material[1] = 0;
        pieceSquareScore[0] = 0;
        pieceSquareScore[1] = 0;
        // Only the list counts are reset; old entries past a count of 0 are never read.
        for (int color = 0; color <= 1; color++) {
            pawnSquares[color][0] = 0;
            rookSquares[color][0] = 0;
            knightSquares[color][0] = 0;
            bishopSquares[color][0] = 0;
            queenSquares[color][0] = 0;
            kingSquare[color] = 0;
        }
        for (int p = 0; p <= 1; p++) {
            // q runs to 89 so that all 90 entries per color are cleared.
            for (int q = 0; q <= 89; q++) {
                pawnAttackCount[p][q] = 0;
            }
        }
        kingsideCastle[0] = false;
        kingsideCastle[1] = false;
        queensideCastle[0] = false;
        queensideCastle[1] = false;
        for (int color = 0; color <= 1; color++) {
            for (int file = 0; file <= 9; file++) {
                pawnFileCount[color][file] = 0;
            }
        }
        capturedPiece = 0;
        lastToSquare = 0;
        lastFromSquare = 0;
    }

    /**
     * Builds the initial position with placePiece: rooks on 11, 18, 81, 88, kings on 15 and 85.
     * All four rights are set without any key entry, because keys hold only lost rights, and White
     * is to move, so no side entry is added.
     */
    public void setupStartPosition() {
        clearBoard();
        placePiece(4, 11, 0);
        placePiece(4, 18, 0);
        placePiece(4, 81, 1);
        placePiece(4, 88, 1);
        placePiece(2, 12, 0);
        placePiece(2, 17, 0);
        placePiece(2, 82, 1);
        placePiece(2, 87, 1);
        // Locate the bishops
        placePiece(3, 13, 0); // bishop
        placePiece(3, 16, 0); // bishop
        placePiece(3, 83, 1); // bishop
        placePiece(3, 86, 1); // bishop
        placePiece(5, 14, 0); // queen
        placePiece(6, 15, 0); // king
        placePiece(5, 84, 1); // queen
        placePiece(6, 85, 1); // king
        for (int c = 0; c <= 1; c++) {
            for (int i = 1; i <= 8; i++) {
                // 20 + 50 * c + i places White pawns on 21..28 and Black pawns on 71..78.
                placePiece(1, 20 + 50 * c + i, c);
            }
        }
        kingsideCastle[0] = true;
        kingsideCastle[1] = true;
        queensideCastle[0] = true;
        queensideCastle[1] = true;
    }

    /**
     * Reads a FEN record starting at index position: placement, side, castling, en passant, and an
     * optional halfmove clock; the fullmove number is not read. Returns sideToMove. Text that is
     * cut short makes charAt throw StringIndexOutOfBoundsException, and an unknown placement
     * letter makes Integer.parseInt throw NumberFormatException.
     */
    public int loadFen(String fen, int position) {
        // Starting at 80 makes the first increment land on 81, the a-file square of rank 8.
        int square = 80;
        int i = position;
        char c;

        clearBoard();
        while ((c = fen.charAt(i)) != ' ') {
            if (c == '/') {
                // After the last square of a rank, for example 88, subtracting 18 gives 70, and
                // the next increment reaches 71, the start of the next lower rank.
                square -= 18;
            } else {
                square++;
                char symbol = fen.charAt(i);
                switch (symbol) {
                    case 'B':
                        placePiece(3, square, 0);
                        break;
                    case 'K':
                        placePiece(6, square, 0);
                        break;
                    case 'N':
                        placePiece(2, square, 0);
                        break;
                    case 'P':
                        placePiece(1, square, 0);
                        break;
                    case 'Q':
                        placePiece(5, square, 0);
                        break;
                    case 'R':
                        placePiece(4, square, 0);
                        break;
                    case 'b':
                        placePiece(3, square, 1);
                        break;
                    case 'k':
                        placePiece(6, square, 1);
                        break;
                    case 'n':
                        placePiece(2, square, 1);
                        break;
                    case 'p':
                        placePiece(1, square, 1);
                        break;
                    case 'q':
                        placePiece(5, square, 1);
                        break;
                    case 'r':
                        placePiece(4, square, 1);
                        break;
                    default:
                        // A digit n skips n squares: the loop has already added 1, so n - 1 more
                        // is added.
                        square += Integer.parseInt("" + fen.charAt(i)) - 1;
                        break;
                }
            }
            i++;
        }

        i++;
        if (fen.charAt(i) == 'w') {
            sideToMove = 0;
        } else {
            sideToMove = 1;
        }
        // Skips the side letter and the space after it.
        i += 2;

        kingsideCastle[0] = false;
        queensideCastle[0] = false;
        kingsideCastle[1] = false;
        queensideCastle[1] = false;
        c = fen.charAt(i);
        if (c == '-') {
            // "-" and its space take two characters.
            i += 2;
        } else {
            while ((c = fen.charAt(i)) != ' ') {
                switch (c) {
                    case 'K':
                        kingsideCastle[0] = true;
                        break;
                    case 'Q':
                        queensideCastle[0] = true;
                        break;
                    case 'k':
                        kingsideCastle[1] = true;
                        break;
                    case 'q':
                        queensideCastle[1] = true;
                        break;
                    default:
                        break;
                }
                i++;
            }
            i++;
        }
        if (fen.charAt(i) != '-') {
            enPassantSquare = NotationParser.parseSquare(fen, i);
            // The FEN target square is turned into the square of the pawn that may be captured.
            // For example, 35 (e3) becomes 45, and 65 (e6) becomes 55.
            if (enPassantSquare < 40) {
                enPassantSquare += 10;
            } else {
                enPassantSquare -= 10;
            }
            // Skips the two square characters and the following space.
            i += 3;
        } else {
            enPassantSquare = 0;
            i += 2;
        }
        // The halfmove clock is read only if more text follows and it starts with a digit.
        if (fen.length() > i) {
            if (NotationParser.digitValue(c = fen.charAt(i)) != -1) {
                halfmoveClock = NotationParser.parseNumber(fen, i);
            }
        }
        // switchSide is called only for its key XOR. It flips sideToMove to 0, so the value is set
        // back to 1.
        if (sideToMove == 1) {
            switchSide();
            sideToMove = 1;
        }

        if (enPassantSquare != 0) {
            zobristKey ^= zobristTableA[0][0][enPassantSquare]; // color==0 for enPassantSquare
            zobristKeyB ^= zobristTableB[0][0][enPassantSquare];
            zobristKeyC ^= zobristTableC[0][0][enPassantSquare];
        }
        // Each right not held gets its square-80 entry, the same convention makeMove uses when it
        // removes a right.
        for (int color = 0; color <= 1; color++) {
            if (!queensideCastle[color]) // Using piece-type 0.
            {
                zobristKey ^= zobristTableA[color][0][80];
                zobristKeyB ^= zobristTableB[color][0][80];
                zobristKeyC ^= zobristTableC[color][0][80];
            }
            if (!kingsideCastle[color]) // Using piece-type 2.
            {
                zobristKey ^= zobristTableA[color][2][80];
                zobristKeyB ^= zobristTableB[color][2][80];
                zobristKeyC ^= zobristTableC[color][2][80];
            }
        }
        return sideToMove;
    } // loadFen

    static {
        // Fills the three static tables once, from running sums, so every run gets the same
        // numbers.
        int h1 = 27, h2 = 5601, h3 = 5601, i;
        // Each array lists the types 0..6 exactly once, so every type slot is written once per
        // color and square, in a different order for tables B and C.
        int[] pieceIndex = new int[]{0, 2, 4, 3, 5, 1, 6}, pieceIndex2 = new int[]{4, 1, 6, 2, 0, 3, 5};

        // Deterministic pseudo-random Zobrist numbers
        for (int p = 0; p <= 1; p++) {
            // Squares 10..88 are filled, which includes the off-board square 80 used for castling
            // rights. Indexes 0..9 stay 0.
            for (int k = 10; k <= 88; k++) {
                for (i = 0; i <= 6; i++) {
                    h2 += 2 * i + 3 * (k / 10 + k % 10) + p + 1940445;
                    h3 += 2 * i + 3 * (k / 10 + k % 10) + p + 1940443;
                    zobristTableB[p][pieceIndex[i]][k] = h2;
                    zobristTableC[p][pieceIndex2[i]][k] = h3;
                    h1 += 1940543;
                    zobristTableA[p][pieceIndex[i]][k] = h1;
                }
            }
        } // for p
    } // static

    /**
     * Leaves every field at its Java default. setupStartPosition, loadFen or copyFrom must be
     * called before the position is used.
     */
    Position() {
    }
}
