/*
 * Shows a full-screen exit prompt, "是否退出？" with two choice labels, over a centred image, and turns
 * two key bits into screen requests. The constructor also fills the yes and no images that
 * MainMenuScreen keeps in static fields when they are still null, so either screen can be built
 * first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitConfirmScreen implements Screen {
    private Font font = Font.getDefaultFont();
    private Image lastImage;

    public ExitConfirmScreen() {
        if (lastImage == null) {
            try {
                lastImage = Image.createImage("/last.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (MainMenuScreen.noImage == null) {
            MainMenuScreen.noImage = ResourceLoader.loadImage("/isbackmenu/no.png");
        }
        if (MainMenuScreen.yesImage == null) {
            MainMenuScreen.yesImage = ResourceLoader.loadImage("/isbackmenu/yes.png");
        }
        ResourceLoader.loadImage("/quit.png");
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawImage(lastImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        // The text starts two character widths left of centre; with a character width of 12 it is
        // drawn from x=96, one line height above the middle.
        g.drawString("是否退出？", 120 - (font.charWidth('是') << 1), 160 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 5, 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Right-aligned by hand 5 pixels from the edge: with a character width of 12 the label
        // starts at x=223.
        g.drawString("是", 240 - font.charWidth('是') - 5, 320 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        // Both bits are checked on their own, so if both are set, both requests are issued, 12
        // first and then 2.
        if ((GameCanvas.pressedKeys & 65536) != 0) {
            ScreenManager.requestScreen(12);
        }
        if ((GameCanvas.pressedKeys & 32768) != 0) {
            ScreenManager.requestScreen(2);
        }
    }
}
