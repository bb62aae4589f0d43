import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEndScreen {
   private Image backgroundImage;
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   private Image endImage;

   public GameEndScreen() {
      // The results of these font queries are not used.
      this.font.stringWidth("\u6e38");
      this.font.getHeight();
      this.backgroundImage = ResourceLoader.loadImage("/img_back.png");
      this.font.getHeight();
      this.endImage = ResourceLoader.loadImage("/gameend.png");
      // Fills the shared back image only when nothing has loaded it yet.
      if(GameImages.backImage == null) {
         GameImages.backImage = ResourceLoader.loadImage("/img_back.png");
      }

   }

   public final void update() {
      // The back image sits bottom-left, so the left soft key returns to the title.
      if((GameCanvas.pressedKeys & 0x8000) != 0) {
         ScreenManager.showDialog();
         ScreenManager.disableCleanup();
         ScreenManager.requestScreen(2);
      }

   }

   public final void draw(Graphics g) {
      // Clip to screen
      g.setClip(0, 0, 240, 320);

      // Fill with black
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);

      // Draw end screen image centered
      g.drawImage(this.endImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

      // Draw back image with its bottom edge on the screen bottom
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.backgroundImage, 0, 320 - this.backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
   }
}
