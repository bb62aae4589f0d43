/*
 * Win screen that paints the win image centred on black, with the back image in the corner. Its
 * update returns to screen 2 when the key with bit 0x10000 is pressed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameImages {
	private Font font;
	public static Image backImage;
	public  Image winImage;
	
	public GameImages(){
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Always reloads and overwrites the static image that other screens share.
		backImage=ResourceLoader.loadImage("/img_back.png");
		winImage=ResourceLoader.loadImage("/gamewin.png");
	}
	
	public final void update(){
		// The back image sits bottom-right, so the right soft key returns to the title.
		if((GameCanvas.pressedKeys & 0x10000)!=0){
			// Runs these three calls in order before switching, so the dialog and cleanup settings
			// are already in place when screen 2 is requested.
			ScreenManager.showDialog();
			ScreenManager.disableCleanup();
			ScreenManager.requestScreen(2);
		}
	}
	
	public final void draw(Graphics g){
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(winImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(backImage, 240-backImage.getWidth(), 320-backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
	
}//end of class
