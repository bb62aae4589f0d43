import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Asks whether to open the portal link; confirming opens it and then quits the midlet.
 */
public final class PlatformLinkScreen implements Screen {
    private Image lastImage;
    private String url = "http://portal.example/gamecms/go/jpgd";
    private static Font font = Font.getFont(0, 0, 8);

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
        // The empty third line still takes up a line of vertical space.
        String[] lines = {"你确定要访问游戏频道", "并退出游戏", ""};
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawImage(lastImage, 120, 160, 3);
        for (int i = 0; i < lines.length; i++) {
            // Anchor 17 centres each line horizontally on x=120; lines are font height plus 4
            // pixels apart, starting at y=106.
            g.drawString(lines[i], 120, 106 + i * (font.getHeight() + 4), 17);
        }
        g.setColor(0xffffff);
        // Anchor 36 puts the label's bottom-left at (3,318), and anchor 40 on the next line puts
        // its bottom-right at (237,318), keeping both in the lower corners.
        g.drawString("确定", 3, 318, 36);
        g.drawString("返回", 237, 318, 40);
    }

    public final void update() {
        if ((GameCanvas.pressedKeys & 65536) != 0) {
            ScreenManager.requestScreen(2);
        }
        if ((GameCanvas.pressedKeys & 32768) != 0) {
            try {
                // Failure of the request is only logged; the midlet quits either way.
                GameCanvas.midlet.platformRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameCanvas.midlet.quit();
        }
    }
}
