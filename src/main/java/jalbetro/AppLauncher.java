/*
 * Runnable that builds the main JalbetroP window and shows it.
 */
package jalbetro;

final class AppLauncher implements Runnable {

    @Override
    public void run() {
        JalbetroP frame = new JalbetroP();
        frame.setVisible(true);
    }
}
