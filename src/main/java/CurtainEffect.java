/*
 * Animates a black curtain sliding down a 240x320 area: a band of squares growing from 0 to 9
 * pixels row by row leads a solid block. Callers step, paint and poll isFinished; reset moves it
 * back above the top.
 */
import javax.microedition.lcdui.Graphics;

public final class CurtainEffect {
    private int offsetY;
    private int speed = 15;
    private int rows = 10;
    private int index = 0;
    private int columns = 30;

    public CurtainEffect() {
        this.offsetY = -rows * 10;
    }

    public final void step() {
        offsetY += speed;
    }

    public final void paint(Graphics graphics) {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                graphics.setColor(0);
                graphics.fillRect(0 + x * 10, offsetY + y * 10, y, y);
            }
        }
        graphics.fillRect(0, offsetY + rows * 10, 240, 320);
    }

    public final boolean isFinished() {
        // Starting at -100 and moving 15 per step, this is reached after exactly 28 steps.
        if (offsetY >= 320) {
            return true;
        }
        return false;
    }

    public final void reset() {
        this.offsetY = -rows * 10;
    }
}
