/*
 * Runs the game loop on its own thread and turns key events into per-frame key masks. Key
 * callbacks only OR bits into pending masks under the object lock. Each loop pass publishes them
 * through updateKeys before updating the ScreenManager. After hideNotify pauses the game, paint
 * shows a two-line outlined message until any key is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * pressedKeys and releasedKeys hold only the bits seen since the previous loop pass; heldKeys
     * keeps a bit until its release arrives.
     */
    public static int pressedKeys = 0;
    public static int releasedKeys = 0;
    public static int heldKeys = 0;

    private int pendingPressed = 0;
    private int pendingReleased = 0;

    private ScreenManager game;
    public static MainMIDlet midlet;
    private boolean paused;
    private int frameDelay = 50;
    public static boolean initialized = false;

    protected final synchronized void keyPressed(int keyCode) {
        int key = Npc.keyMask(keyCode);
        pendingPressed |= key;
    }

    protected final synchronized void keyReleased(int keyCode) {
        int key = Npc.keyMask(keyCode);
        pendingReleased |= key;
    }

    private synchronized void updateKeys() {
        pressedKeys = pendingPressed;
        releasedKeys = pendingReleased;
        // Presses are added before releases are removed: held 01, pressed 10 and released 01 give
        // 10. A key pressed and released in one pass is reported as pressed but not held.
        heldKeys = (heldKeys | pendingPressed) & ~pendingReleased;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    public final void paint(Graphics g) {
        if (!paused) {
            g.setColor(255, 255, 0);
            g.fillRect(0, 0, getWidth(), getHeight());

            game.render(g);
        }

        if (paused) {
            if (pressedKeys != 0) {
                paused = false;

                // Marking every bit released clears heldKeys now, and the next updateKeys reports
                // all keys released, so the key that resumed the game is not handled as held.
                pendingReleased = -1;
                heldKeys = heldKeys & ~pendingReleased;
                ResumeState.pending = false;
            }

            // The text starts two character widths left of x 120 for the four-character line and
            // three widths for the six-character line, which centres both on the 240-pixel width.
            int w = ResourceLoader.getCharSize()[0];
            int h = ResourceLoader.getCharSize()[1];

            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            // Four copies shifted one pixel each way with 255, plus one centred copy with 65535,
            // form an outlined line.
            ResourceLoader.drawText(g, "\u6e38\u620f\u6682\u505c", 120 - (w << 1) + 1, 160, 20, 255);
            ResourceLoader.drawText(g, "\u6e38\u620f\u6682\u505c", 120 - (w << 1) - 1, 160, 20, 255);
            ResourceLoader.drawText(g, "\u6e38\u620f\u6682\u505c", 120 - (w << 1), 161, 20, 255);
            ResourceLoader.drawText(g, "\u6e38\u620f\u6682\u505c", 120 - (w << 1), 159, 20, 255);
            ResourceLoader.drawText(g, "\u6e38\u620f\u6682\u505c", 120 - (w << 1), 160, 20, 65535);

            ResourceLoader.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120 - w * 3 - 1, h + 160, 20, 255);
            ResourceLoader.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120 - w * 3 + 1, h + 160, 20, 255);
            ResourceLoader.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120 - w * 3, h + 160 - 1, 20, 255);
            ResourceLoader.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120 - w * 3, h + 160 + 1, 20, 255);
            ResourceLoader.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120 - w * 3, h + 160, 20, 65535);
        }
    }

    public GameCanvas() {
    }

    public final void hideNotify() {
        releasedKeys = -1;
        heldKeys = 0;

        pendingReleased = -1;
        heldKeys = heldKeys & ~pendingReleased;

        if (!ScreenManager.dialog.isRunning()) {
            paused = true;
        }
    }

    public final void showNotify() {
    }

    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        game = new ScreenManager();

        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            long l = System.currentTimeMillis();
            if (paused) {
                updateKeys();
                repaint();
            }

            if (!paused) {
                updateKeys();
                game.update();

                if (ScreenManager.dialog.isRunning()) {
                    // While a dialog runs, the loop waits only about 1 ms per pass instead of 50.
                    frameDelay = 1;
                } else {
                    frameDelay = 50;
                }

                repaint();
                serviceRepaints();
            }

            l = System.currentTimeMillis() - l;
            // Sleeps for the rest of the frame: 20 ms of work with a 50 ms delay sleeps 30.
            if (l < frameDelay) {
                try {
                    Thread.sleep(frameDelay - l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearKeyState() {
        releasedKeys = -1;
        heldKeys = 0;
    }
}
