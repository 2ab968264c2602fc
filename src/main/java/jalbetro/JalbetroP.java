package jalbetro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.function.IntConsumer;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * The main window: a board played by clicks, a status line, and the Game and Options menus, all
 * over one GameController. The engine answers each move off the event thread. main also starts
 * xboard mode.
 */
public class JalbetroP extends JFrame {
    static final String VERSION = "1.0";
    private static final Color LIGHT = new Color(240, 217, 181);
    private static final Color DARK = new Color(181, 136, 99);
    private static final Color PICKED = new Color(130, 170, 90);
    GameController controller;
    BoardPanel board;
    JLabel status;
    private JMenu gameMenu;
    private int[] shown; // Copy of the board cells that is drawn; the search moves pieces on the real board
    private int selected; // Square picked by the first click, 0 for none
    private boolean thinking;

    /**
     * Opens the window with no argument, or runs xboard mode on standard input with "xboard".
     */
    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("xboard")) {
            new XboardMode(new BufferedReader(new InputStreamReader(System.in))).run();
        } else {
            EventQueue.invokeLater(new AppLauncher());
        }
    }

    /**
     * autoPlay starts on in the controller and keeps isDrawnPosition silent, so it is turned
     * off here.
     */
    public JalbetroP() {
        super("Jalbetro " + VERSION);
        this.controller = new GameController();
        this.controller.setAutoPlay(false);
        this.shown = this.controller.getBoardCells().clone();
        this.board = new BoardPanel();
        this.status = new JLabel("White to move");
        this.status.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        this.setJMenuBar(this.buildMenus());
        this.add(this.board, BorderLayout.CENTER);
        this.add(this.status, BorderLayout.SOUTH);
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.pack();
        this.setLocationRelativeTo(null);
    }

    private JMenuBar buildMenus() {
        this.gameMenu = new JMenu("Game");
        addItem(this.gameMenu, "New game", () -> {
            this.controller.clearHistory();
            this.controller.resetSearch();
            this.showStatus("New game");
        });
        addItem(this.gameMenu, "Take back", () -> {
            this.controller.undoMoves(2);
            this.controller.resetScores();
            this.showStatus("Took back a move");
        });
        addItem(this.gameMenu, "Set position", () -> {
            String fen = JOptionPane.showInputDialog(this, "Position in FEN:");
            if (fen != null) {
                this.controller.setPositionAt(fen.trim(), 0);
                this.showStatus("Position set");
            }
        });
        addItem(this.gameMenu, "Computer move", this::engineMove);
        addItem(this.gameMenu, "Save game", () -> {
            this.showStatus(this.controller.saveGame() ? "Game saved to partida.pgn" : "Could not write partida.pgn");
        });
        addItem(this.gameMenu, "Evaluate", () -> this.showStatus("Evaluation: " + this.controller.evaluatePosition()));

        JMenu options = new JMenu("Options");
        JCheckBoxMenuItem book = new JCheckBoxMenuItem("Opening book", this.controller.isBookEnabled());
        book.addActionListener(event -> this.controller.setBookEnabled(book.isSelected()));
        options.add(book);
        // The book starts verbose, so the unticked box is applied once to match.
        JCheckBoxMenuItem analysis = new JCheckBoxMenuItem("Show thinking");
        this.controller.setAnalysisMode(false);
        analysis.addActionListener(event -> this.controller.setAnalysisMode(analysis.isSelected()));
        options.add(analysis);
        addItem(options, "Seconds per move", () -> this.askNumber("Seconds per move", this.controller::setTimeLimit));
        addItem(options, "Search depth", () -> this.askNumber("Search depth (0 for none)", this.controller::setSearchDepth));

        JMenuBar bar = new JMenuBar();
        bar.add(this.gameMenu);
        bar.add(options);
        return bar;
    }

    private static void addItem(JMenu menu, String label, Runnable action) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(event -> action.run());
        menu.add(item);
    }

    private void askNumber(String question, IntConsumer setter) {
        String answer = JOptionPane.showInputDialog(this, question + ":");
        if (answer == null) {
            return;
        }
        try {
            int value = Integer.parseInt(answer.trim());
            setter.accept(value);
            this.showStatus(question + ": " + value);
        } catch (NumberFormatException exception) {
            this.showStatus("Not a number: " + answer);
        }
    }

    /**
     * Shows a message in the status line, drops any picked square and redraws the board. The
     * drawn copy is kept while the engine thinks.
     */
    private void showStatus(String message) {
        if (!this.thinking) {
            this.shown = this.controller.getBoardCells().clone();
        }
        this.selected = 0;
        this.status.setText(message);
        this.board.repaint();
    }

    /**
     * The first click picks a piece, the second one names the target square.
     */
    private void clicked(int square) {
        if (this.thinking) {
            return;
        }
        if (this.selected == 0) {
            if (this.shown[square] != 0) {
                this.selected = square;
                this.board.repaint();
            }
            return;
        }
        String move = squareName(this.selected) + squareName(square);
        if (!this.controller.tryMoveAt(move, 0)) {
            this.showStatus("Illegal move: " + move);
            return;
        }
        if (this.controller.isPromotionAt(move, 0)) {
            String[] pieces = {"Queen", "Rook", "Bishop", "Knight"};
            int choice = JOptionPane.showOptionDialog(this, "Promote the pawn to:", "Promotion",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, pieces, pieces[0]);
            if (choice < 0) {
                this.showStatus("Move cancelled");
                return;
            }
            move += "qrbn".charAt(choice);
        }
        this.controller.makeMoveAt(move, 0);
        this.showStatus("You play " + move);
        this.engineMove();
    }

    /**
     * Lets the engine play the side to move on a worker thread. The board takes no clicks and the
     * Game menu is off until the result is shown.
     */
    private void engineMove() {
        this.showStatus("Jalbetro is thinking...");
        this.thinking = true;
        this.gameMenu.setEnabled(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                JalbetroP.this.controller.computeMove(true);
                return null;
            }

            @Override
            protected void done() {
                JalbetroP.this.thinking = false;
                JalbetroP.this.gameMenu.setEnabled(true);
                try {
                    this.get();
                    JalbetroP.this.showStatus(JalbetroP.this.engineReport());
                } catch (InterruptedException | ExecutionException exception) {
                    JalbetroP.this.showStatus("Engine error: " + exception.getCause());
                }
            }
        }.execute();
    }

    /**
     * Builds the status line after computeMove: the move and its time, then each flag it set,
     * then a draw offer.
     */
    private String engineReport() {
        GameController engine = this.controller;
        StringBuilder text = new StringBuilder();
        if (!engine.mateAgainst && !engine.bestMove.isEmpty()) {
            text.append("Jalbetro plays ").append(engine.bestMove)
                    .append(" (").append(engine.getThinkTime()).append(" ms)");
        }
        addNote(text, engine.mateForUs, "Jalbetro mates");
        addNote(text, engine.mateAgainst, "Jalbetro is mated");
        addNote(text, engine.stalemate, "Stalemate");
        addNote(text, engine.fiftyMoveDraw, "Draw by the fifty-move rule");
        addNote(text, engine.repetitionDraw, "Draw by repetition");
        addNote(text, engine.isDrawnPosition(), "Jalbetro offers a draw");
        return text.toString();
    }

    private static void addNote(StringBuilder text, boolean flag, String note) {
        if (flag) {
            text.append(text.length() > 0 ? " - " : "").append(note);
        }
    }

    private static String squareName(int square) {
        return "" + (char) ('a' + square % 10 - 1) + square / 10;
    }

    /**
     * Draws the window's copy of getBoardCells() with White at the bottom, and turns clicks into
     * squares.
     */
    class BoardPanel extends JPanel {

        BoardPanel() {
            this.setPreferredSize(new Dimension(480, 480));
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    int square = BoardPanel.this.squareAt(event.getX(), event.getY());
                    if (square != 0) {
                        JalbetroP.this.clicked(square);
                    }
                }
            });
        }

        int cellSize() {
            return Math.min(this.getWidth(), this.getHeight()) / 8;
        }

        /**
         * Square number under a point of the panel, or 0 off the board.
         */
        int squareAt(int x, int y) {
            int size = this.cellSize();
            int file = x / size + 1;
            int rank = 8 - y / size;
            return file >= 1 && file <= 8 && rank >= 1 && rank <= 8 ? 10 * rank + file : 0;
        }

        /**
         * Each piece is the solid glyph in its own colour; White's also get the outline glyph on
         * top, so they show on light squares.
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int size = this.cellSize();
            g.setFont(new Font(Font.DIALOG, Font.PLAIN, size * 3 / 4));
            FontMetrics metrics = g.getFontMetrics();
            for (int rank = 1; rank <= 8; rank++) {
                for (int file = 1; file <= 8; file++) {
                    int square = 10 * rank + file;
                    int x = (file - 1) * size;
                    int y = (8 - rank) * size;
                    g.setColor(square == JalbetroP.this.selected ? PICKED : (rank + file) % 2 == 0 ? DARK : LIGHT);
                    g.fillRect(x, y, size, size);
                    int piece = JalbetroP.this.shown[square];
                    if (piece == 0) {
                        continue;
                    }
                    String solid = String.valueOf((char) (0x2660 - (piece & 7)));
                    int left = x + (size - metrics.stringWidth(solid)) / 2;
                    int base = y + (size - metrics.getHeight()) / 2 + metrics.getAscent();
                    g.setColor(piece >> 3 == 0 ? Color.WHITE : Color.BLACK);
                    g.drawString(solid, left, base);
                    if (piece >> 3 == 0) {
                        g.setColor(Color.BLACK);
                        g.drawString(String.valueOf((char) (0x265A - piece)), left, base);
                    }
                }
            }
        }
    }
}
