/*
 * Plain holder of a size count and a two-element short array.
 */
package jalbetro;

public class PositionSnapshot {
    public int size;
    public short[] entries = new short[2];

    PositionSnapshot() {
    }
}
