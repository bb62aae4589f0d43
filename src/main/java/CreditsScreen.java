/*
 * Credits screen that draws white text lines over the shared help background and a back image.
 * Either back key sends control to screen 2.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen implements Screen{
	
	public CreditsScreen(){
		// Loads the shared images only when missing, because other screens fill or clear these
		// static fields.
		if(GameImages.backImage==null)
			GameImages.backImage=ResourceLoader.loadImage("/img_back.png");
		if(HelpScreen.helpBackground==null)
			HelpScreen.helpBackground=ResourceLoader.loadImage("/helpbg.png");
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(255,255,255);
		Font f=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Widens the clip to the full 240x320 screen so a narrower clip set by another painter
		// does not cut off the drawing.
		g.setClip(0, 0, 240, 320);
		g.drawImage(HelpScreen.helpBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		
		g.setFont(f);
		// Each text row sits one font height below the last, so row n starts at y = n * font
		// height.
		g.drawString("发行:示例游戏", 1, f.getHeight() * 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("示例工作室", 1, f.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("客服电话:", 1, f.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
		g.drawString("000-00000000", 1, f.getHeight() * 4, Graphics.TOP | Graphics.LEFT);
		g.drawString("邮箱:support@publisher.example ", 1, f.getHeight() * 5, Graphics.TOP | Graphics.LEFT);
		// Anchoring at width and height minus the image size puts it flush in the bottom-right
		// corner.
		g.drawImage(GameImages.backImage, 240-GameImages.backImage.getWidth(), 320-GameImages.backImage.getHeight(),Graphics.TOP|Graphics.LEFT);
	}

	public final void update() {
		// 0x4000 and 0x10000 are the bits that Npc.keyMask gives to key codes -5 and -7.
		if((GameCanvas.pressedKeys & 0x4000)!=0||
				(GameCanvas.pressedKeys & 0x10000)!=0){
			ScreenManager.requestScreen(2);
		}
	}

}//end of class
