package jalbetro;

public class MoveRecord {
    public int keyB;
    public int keyC;
    public short score;
    public byte depth;
    public byte bound;
    public byte moveFrom;
    public byte moveTo;
    public byte age;

    MoveRecord() {
    }

    public void store(Position position, int depth, int age, int score, int bound, int moveFrom, int moveTo) {
        // When the position keys, depth and score match the previous call and the bound switches
        // between 2 and 3, the stored bound becomes 1 instead.
        if (this.keyB == position.zobristKeyB && 
            this.keyC == position.zobristKeyC && 
            this.depth == depth && 
            this.score == score && 
            (this.bound == 2 && bound == 3 || this.bound == 3 && bound == 2)) {
            bound = 1;
        }

        this.keyB = position.zobristKeyB;
        this.keyC = position.zobristKeyC;
        this.depth = (byte)depth;
        this.bound = (byte)bound;
        this.score = (short)score;
        this.moveFrom = (byte)moveFrom;
        this.moveTo = (byte)moveTo;
        this.age = (byte)age;
    }
}
