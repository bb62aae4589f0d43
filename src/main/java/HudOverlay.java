/*
 * Acts as a screen whose render only resets the clip to 240 by 320. On update, key bit 0x10000
 * resets the music state and also requests screen 2, since 65536 is the same bit; bit 32768
 * requests screen 2 alone.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HudOverlay implements Screen {
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public HudOverlay() {
        font.charWidth('\u6e38');
        font.getHeight();
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    public final void update() {
        if ((GameCanvas.pressedKeys & 0x10000) != 0) {
            ScreenManager.resetMusicState();
        }
        if ((GameCanvas.pressedKeys & 32768) != 0 || (GameCanvas.pressedKeys & 65536) != 0) {
            ScreenManager.requestScreen(2);
        }
    }
}
