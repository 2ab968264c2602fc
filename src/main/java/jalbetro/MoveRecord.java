package jalbetro;

public class MoveRecord {
    public int lastGroup;
    public int lastTurn;
    public short lastKey;
    public byte lastFrom;
    public byte lastTo;
    public byte lastMaskA;
    public byte lastMaskB;
    public byte lastTarget;

    MoveRecord() {
    }

    public void updateLastMove(Position position, int from, int target, int key, int to, int maskA, int maskB) {
        // When the position keys, from square and key match the previous call and to switches
        // between 2 and 3, the stored to becomes 1 instead.
        if (this.lastGroup == position.zobristKeyB && 
            this.lastTurn == position.zobristKeyC && 
            this.lastFrom == from && 
            this.lastKey == key && 
            (this.lastTo == 2 && to == 3 || this.lastTo == 3 && to == 2)) {
            to = 1;
        }

        this.lastGroup = position.zobristKeyB;
        this.lastTurn = position.zobristKeyC;
        this.lastFrom = (byte)from;
        this.lastTo = (byte)to;
        this.lastKey = (short)key;
        this.lastMaskA = (byte)maskA;
        this.lastMaskB = (byte)maskB;
        this.lastTarget = (byte)target;
    }
}
