/*
 * Asks whether to open the game channel and quit the game, with prompt lines centred over an image
 * and confirm and back labels in the bottom corners. Key bit 32768 asks the MIDlet to open the
 * stored address and then quits even if that request throws. Key bit 65536 requests screen 2
 * instead.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlatformLinkScreen implements Screen {
    private Image lastImage;
    private String url = "http://portal.example/gamecms/go/jpgd";
    /**
     * Static, so every instance shares one small system font, created when the class loads.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public PlatformLinkScreen() {
        if (lastImage == null) {
            try {
                lastImage = Image.createImage("/last.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void render(Graphics g) {
        // The empty third entry draws nothing visible; with a font height of 14 the two text lines
        // sit at y=106 and y=124.
        String[] lines = {"你确定要访问游戏频道", "并退出游戏", ""};
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawImage(lastImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        for (int i = 0; i < lines.length; i++) {
            // Lines are font height plus 4 pixels apart, starting at y=106.
            g.drawString(lines[i], 120, 106 + i * (font.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xffffff);
        // Both labels are bottom-anchored 2 pixels above the edge, one left-aligned at x=3 and the
        // other right-aligned at x=237.
        g.drawString("确定", 3, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 237, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void update() {
        if ((GameCanvas.pressedKeys & 65536) != 0) {
            ScreenManager.requestScreen(2);
        }
        if ((GameCanvas.pressedKeys & 32768) != 0) {
            try {
                // A failing request is only printed; quit is called either way, so this key always
                // ends the game.
                GameCanvas.midlet.platformRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameCanvas.midlet.quit();
        }
    }
}
