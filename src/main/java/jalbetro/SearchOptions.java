package jalbetro;

/**
 * An xboard clock as Searcher.setOptions reads it: the milliseconds left on the engine's clock,
 * the moves to the next time control (0 when unknown) and the increment in milliseconds.
 */
public class SearchOptions {
    public int timeLeft;
    public int movesToGo;
    public int increment;

    SearchOptions(int timeLeft, int movesToGo, int increment) {
        this.timeLeft = timeLeft;
        this.movesToGo = movesToGo;
        this.increment = increment;
    }
}
