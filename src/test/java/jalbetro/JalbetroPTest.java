package jalbetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays on the real window with mouse clicks sent to its board; needs a display, such as the one
 * of xvfb-run.
 */
class JalbetroPTest {
    private JalbetroP window;

    @BeforeEach
    void openWindow() throws Exception {
        EventQueue.invokeAndWait(() -> {
            this.window = new JalbetroP();
            this.window.setVisible(true);
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        if (this.window != null) {
            EventQueue.invokeAndWait(this.window::dispose);
        }
    }

    @Test
    void clickedMoveIsAnsweredByTheEngine() throws Exception {
        this.click(25);
        this.click(45);
        boolean answered = this.waitFor(() -> {
            GameController controller = this.window.controller;
            int[] cells = controller.getBoardCells();
            return cells[25] == 0 && cells[45] == 1 && controller.game.moveCount == 2
                    && !controller.bestMove.isEmpty()
                    && this.window.status.getText().contains(controller.bestMove);
        });
        assertTrue(answered, "no answer; status: " + onEdt(() -> this.window.status.getText()));
    }

    @Test
    void illegalMoveIsRefused() throws Exception {
        this.click(25);
        this.click(55);
        assertEquals("Illegal move: e2e5", onEdt(() -> this.window.status.getText()));
        int[] cells = onEdt(() -> this.window.controller.getBoardCells().clone());
        assertEquals(1, cells[25]);
        assertEquals(0, cells[55]);
        assertEquals(0, (int) onEdt(() -> this.window.controller.game.moveCount));
    }

    /**
     * Clicks the middle of a square (10 * rank + file) on the board panel. The events go straight
     * to the panel, not through java.awt.Robot and the X server, where a click was once lost.
     */
    private void click(int square) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JalbetroP.BoardPanel panel = this.window.board;
            int size = panel.cellSize();
            int x = (square % 10 - 1) * size + size / 2;
            int y = (8 - square / 10) * size + size / 2;
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Checks the condition on the event thread every 100 ms for up to 20 seconds.
     */
    private boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (onEdt(condition)) {
                return true;
            }
        }
        return false;
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        });
        return result.get();
    }
}
