package jalbetro;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The xboard (WinBoard) protocol loop. Commands are read line by line and answered on standard
 * output, where TellicsConfig and the searcher also print. Unknown commands are ignored.
 */
class XboardMode {
    private BufferedReader input;
    private GameController controller;
    private TellicsConfig tellics;
    private boolean forceMode;
    private int engineSide;
    private int movesPerSession;
    private int increment;
    private int engineMoves;
    private boolean hasName;

    XboardMode(BufferedReader input) {
        this.input = input;
        this.controller = new GameController();
        this.tellics = new TellicsConfig(JalbetroP.VERSION);
        this.forceMode = false;
        this.engineSide = 1;
        this.movesPerSession = 0;
        this.increment = 0;
        this.engineMoves = 0;
        this.hasName = false;
    }

    /**
     * Reads commands until quit or the end of input.
     */
    public void run() {
        if (this.tellics.enabled) {
            this.tellics.printGreeting();
            System.out.flush();
        }

        try {
            String line;
            while ((line = this.input.readLine()) != null && !line.equals("quit")) {
                this.handle(line);
                System.out.flush();
            }
        } catch (IOException exception) {
        }
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "protover":
                System.out.println("feature myname=\"Jalbetro\" setboard=1 usermove=1 sigint=0 sigterm=0 done=1");
                break;
            case "new":
                this.controller.clearHistory();
                this.controller.resetSearch();
                this.engineSide = 1;
                this.forceMode = false;
                this.engineMoves = 0;
                break;
            case "force":
                this.forceMode = true;
                this.controller.setAutoPlay(true);
                break;
            case "go":
                this.engineSide = this.controller.game.board.sideToMove;
                this.forceMode = false;
                this.controller.setAutoPlay(false);
                this.playEngineMove();
                break;
            case "usermove":
                if (this.controller.tryMoveAt(line, 9)) {
                    this.controller.makeMoveAt(line, 9);
                    if (!this.forceMode && this.controller.game.board.sideToMove == this.engineSide) {
                        this.playEngineMove();
                    }
                } else {
                    System.out.println("Illegal move: " + line.substring(9));
                }
                break;
            case "setboard":
                this.controller.setPositionAt(line, 9);
                break;
            case "undo":
                this.controller.undoMoves(1);
                this.controller.resetScores();
                break;
            case "remove":
                this.controller.undoMoves(2);
                this.controller.resetScores();
                break;
            case "post":
                this.controller.setAnalysisMode(true);
                break;
            case "nopost":
                this.controller.setAnalysisMode(false);
                break;
            case "sd":
                this.controller.setSearchDepth(NotationParser.parseNumber(line, 3));
                break;
            case "st":
                this.controller.setTimeLimit(NotationParser.parseNumber(line, 3));
                break;
            case "level":
                // BASE (words[2]) is not kept: the clock comes with each time command.
                this.movesPerSession = Integer.parseInt(words[1]);
                this.increment = (int) Math.round(Double.parseDouble(words[3]) * 1000);
                break;
            case "time":
                this.setClock(NotationParser.parseNumber(line, 5));
                break;
            case "draw":
                // The opponent offers a draw; answering with our own offer accepts it.
                if (this.controller.isLosingPosition()) {
                    System.out.println("offer draw");
                }
                break;
            case "name":
                if (this.tellics.enabled) {
                    this.tellics.setLastName(line, 5);
                    this.hasName = true;
                }
                break;
            case "result":
                if (this.tellics.enabled) {
                    try {
                        this.tellics.addLastName(this.hasName);
                    } catch (IOException exception) {
                    }
                    this.hasName = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the engine's clock, given in centiseconds, to the searcher. The moves to the next
     * control count down from MPS with the moves the engine has played, and are 0 without MPS.
     */
    private void setClock(int centiseconds) {
        int movesToGo = 0;
        if (this.movesPerSession > 0) {
            movesToGo = this.movesPerSession - this.engineMoves % this.movesPerSession;
        }
        this.controller.setOption(new SearchOptions(centiseconds * 10, movesToGo, this.increment));
    }

    /**
     * Plays the engine's move and sends it, followed by the result line when computeMove flagged
     * the end of the game, otherwise by a draw offer when the scores call for one. Mate is told
     * from the side that was to move.
     */
    private void playEngineMove() {
        boolean white = this.controller.game.board.sideToMove == 0;
        int moveCount = this.controller.game.moveCount;
        this.controller.computeMove(true);
        boolean moved = this.controller.game.moveCount > moveCount;
        if (moved) {
            this.engineMoves++;
            System.out.println("move " + this.controller.bestMove);
        }

        if (this.controller.mateForUs) {
            System.out.println(white ? "1-0 {White mates}" : "0-1 {Black mates}");
        } else if (this.controller.mateAgainst) {
            System.out.println(white ? "0-1 {Black mates}" : "1-0 {White mates}");
        } else if (this.controller.stalemate) {
            System.out.println("1/2-1/2 {Stalemate}");
        } else if (this.controller.fiftyMoveDraw) {
            System.out.println("1/2-1/2 {50 move rule}");
        } else if (this.controller.repetitionDraw) {
            System.out.println("1/2-1/2 {Draw by repetition}");
        } else if (moved && this.controller.isDrawnPosition()) {
            System.out.println("offer draw");
        }
    }
}
