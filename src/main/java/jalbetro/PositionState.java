package jalbetro;

/**
 * Each instance allocates values with exactly two elements.
 */
public class PositionState {
    public int first;
    public int second;
    public short[] values = new short[2];

    PositionState() {
    }
}
