package jalbetro;

/**
 * Each instance allocates scores with exactly two elements.
 */
public class PositionState {
    public int pawnKey;
    public int pawnKeyB;
    public short[] scores = new short[2];

    PositionState() {
    }
}
