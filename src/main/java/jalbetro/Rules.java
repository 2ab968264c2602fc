package jalbetro;

/**
 * Lookup tables for the 10-wide mailbox of Position, square = 10 * rank + file with rank and file
 * 1..8. The tables cover squares 0..99, so a ray that steps one square past any edge still reads
 * a real entry. All of them are filled once in the static block.
 */
public class Rules {
    public static boolean onBoard[] = new boolean[100]; // True for the 64 real squares
    public static int fileOf[] = new int[100]; // File 1..8 of a square (square % 10)
    public static int relativeRank[][] = new int[2][100]; // Rank seen from each side: White's rank, 9 - rank for Black
    public static final int pawnDirection[] = {10, -10}; // Pawn step of White and Black
    /**
     * Step that leads from the first square to the second along a shared line, or 0 when they
     * share none. The same square and squares off the board give 0.
     */
    public static int queenDirection[][] = new int[100][100], rookDirection[][] = new int[100][100], bishopDirection[][] = new int[100][100];
    public static boolean knightMove[][] = new boolean[100][100], kingMove[][] = new boolean[100][100]; // Second square is a knight's or a king's step from the first
    /**
     * kingZone[a][b]: a equals b, or shares a line with it, or is a knight's step from it. A move
     * to a square outside the zone of a king can neither block nor take a piece that checks it.
     */
    public static boolean kingZone[][] = new boolean[100][100];
    /**
     * canSlide[piece][dir + 11]: the board value (type + 8 * color) slides along dir. Bishops
     * slide diagonally, rooks straight and queens both.
     */
    public static boolean canSlide[][] = new boolean[16][23];
    public static boolean diagonalSlider[] = new boolean[16]; // Bishops and queens of either color
    public static final int pieceScore[] = {0, 100, 300, 310, 500, 900, 0}; // Centipawns by type; the king counts nothing
    public static boolean bookDisabled = false; // Turns the opening book off for every game
    static final int[] straightSteps = {1, -1, 10, -10};
    static final int[] diagonalSteps = {9, -9, 11, -11};
    static final int[] knightSteps = {8, -8, 12, -12, 19, -19, 21, -21};

    static {
        int from, to, i, type, color;
        for (from = 0; from < 100; from++) {
            fileOf[from] = from % 10;
            onBoard[from] = from / 10 >= 1 && from / 10 <= 8 && from % 10 >= 1 && from % 10 <= 8;
            if (onBoard[from]) {
                relativeRank[0][from] = from / 10;
                relativeRank[1][from] = 9 - from / 10;
            }
        }
        for (from = 0; from < 100; from++) {
            if (!onBoard[from]) {
                continue;
            }
            // Walk each ray to the edge; every square met gets the step that reached it.
            for (i = 0; i < 4; i++) {
                for (to = from + straightSteps[i]; onBoard[to]; to += straightSteps[i]) {
                    rookDirection[from][to] = straightSteps[i];
                    queenDirection[from][to] = straightSteps[i];
                    kingZone[from][to] = true;
                }
                for (to = from + diagonalSteps[i]; onBoard[to]; to += diagonalSteps[i]) {
                    bishopDirection[from][to] = diagonalSteps[i];
                    queenDirection[from][to] = diagonalSteps[i];
                    kingZone[from][to] = true;
                }
                if (onBoard[from + straightSteps[i]]) {
                    kingMove[from][from + straightSteps[i]] = true;
                }
                if (onBoard[from + diagonalSteps[i]]) {
                    kingMove[from][from + diagonalSteps[i]] = true;
                }
            }
            for (i = 0; i < 8; i++) {
                // Knight steps reach up to 21 squares away, past the ends of the tables.
                if (from + knightSteps[i] > 0 && from + knightSteps[i] < 100 && onBoard[from + knightSteps[i]]) {
                    knightMove[from][from + knightSteps[i]] = true;
                    kingZone[from][from + knightSteps[i]] = true;
                }
            }
            kingZone[from][from] = true;
        }
        for (color = 0; color <= 1; color++) {
            for (type = 3; type <= 5; type++) {
                for (i = 0; i < 4; i++) {
                    canSlide[type + 8 * color][straightSteps[i] + 11] = type != 3;
                    canSlide[type + 8 * color][diagonalSteps[i] + 11] = type != 4;
                }
                diagonalSlider[type + 8 * color] = type != 4;
            }
        }
    }
}
