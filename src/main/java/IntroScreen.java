/*
 * Shows a full-screen CG image with a skip hint in the bottom-right corner for 200 update calls,
 * then hands off to screen 7. Key bit 65536 cuts the wait short, and releaseResources drops the CG
 * image reference and asks for garbage collection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Screen {
    private Image cgImage;
    private Font font;
    private int timer;
    private Image jumpImage;

    public IntroScreen() {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.cgImage = ResourceLoader.loadImage("/CG.png");
        this.jumpImage = ResourceLoader.loadImage("/img_jump.png");
    }

    public final void render(Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.cgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Offsets by the image's own size so its bottom-right corner sits on the screen corner at
        // 240,320.
        graphics.drawImage(this.jumpImage, 240 - this.jumpImage.getWidth(), 320 - this.jumpImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        ++this.timer;
        // The skip key forces the timer to its end value
        if ((GameCanvas.pressedKeys & 65536) != 0) {
            this.timer = 200;
        }
        if (this.timer >= 200) {
            // Zeroed before leaving so a reused instance runs the full 200 updates again.
            this.timer = 0;
            ScreenManager.showDialog();
            ScreenManager.disableCleanup();
            ScreenManager.requestScreen(7);
        }
    }

    public final void releaseResources() {
        this.cgImage = null;
        System.out.println("clean resource in game_intro_screen");
        System.gc();
    }
}
