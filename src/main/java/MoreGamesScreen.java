/*
 * Shows a final screen with a centered image, three centered text lines and two corner labels.
 * update reacts to two key bits. 0x8000 asks the platform to open the stored address and then
 * quits, and any failure of that request is only logged. 0x10000 quits directly.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoreGamesScreen implements Screen {
   private Image lastImage;
   private static Font font;
   private String moreGamesUrl;

   public MoreGamesScreen() {
      this.moreGamesUrl = "http://portal.example/gamecms/go/jpgd";
      if(this.lastImage == null) {
         try {
            this.lastImage = Image.createImage("/last.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public final void render(Graphics g) {
      String[] lines = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.portal.example"};
      g.setFont(font);
      // Fill background black
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);

      // Draw border
      g.setColor(0xFFFFFF);
      g.drawRect(0, 0, 239, 319);

      // Draw image centered
      g.setColor(0xFFFFFF);
      g.drawImage(this.lastImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

      // Draw text lines
      for(int line = 0; line < lines.length; ++line) {
         // Lines start at y 106 and are spaced by the font height plus 4.
         g.drawString(lines[line], 120, 106 + line * (font.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);
      }

      // Draw bottom bar text
      g.setColor(0xFFFFFF);
      // The two labels anchor at the bottom-left and bottom-right corners, at y 318.
      g.drawString("\u786e\u5b9a", 3, 318, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("\u9000\u51fa", 237, 318, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void update() {
      if((GameCanvas.pressedKeys & 0x8000) != 0) {
         try {
            GameCanvas.midlet.platformRequest(this.moreGamesUrl);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Quits whether or not platformRequest succeeded.
         GameCanvas.midlet.quit();
      }

      if((GameCanvas.pressedKeys & 0x10000) != 0) {
         GameCanvas.midlet.quit();
      }

   }

   static {
      // One small system font, set once and shared by every instance.
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }
}
