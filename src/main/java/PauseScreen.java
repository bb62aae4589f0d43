/*
 * Loads one image when built and draws it centred at (120, 160), the middle of a 240 by 320 area,
 * after resetting the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseScreen {
    private Image pauseImage;

    public PauseScreen() {
        pauseImage = ResourceLoader.loadImage("/pause_img.png");
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(pauseImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }
}
