/*
 * Help screen that lists the controls as white text over a centred background. It reads the key
 * mask each update and goes to screen 2 on the bit 0x10000, and release drops its font and the
 * shared back image. It shares the static helpBackground field with CreditsScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements Screen{
	private Font font;
	public static Image helpBackground;
	
	
	public HelpScreen(){
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Reloads the image on every construction, and CreditsScreen reuses this static field when
		// it is already set.
		helpBackground=ResourceLoader.loadImage("/helpbg.png");
		if(GameImages.backImage==null)
			GameImages.backImage=ResourceLoader.loadImage("/img_back.png");
	}
	public final void render(Graphics g) {
		// Resetting the clip first keeps the full 240x320 area drawable after other screens have
		// narrowed it.
		g.setClip(0, 0, 240, 320);
		g.setFont(font);
		g.drawImage(helpBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255,255,255);
		//draw help 
		g.setFont(font);
		g.setColor(255,255,255);
		// Eight rows follow at 1 to 8 times the font height, indented 5 pixels.
		g.drawString("导航键和2,8,4,6键", 5, font.getHeight()*1, Graphics.TOP | Graphics.LEFT);
		g.drawString("分别对应上下左右", 5, font.getHeight()*2, Graphics.TOP | Graphics.LEFT);
		g.drawString("连续按上可以二段跳", 5, font.getHeight()*3, Graphics.TOP | Graphics.LEFT);
		g.drawString("按下键防御", 5, font.getHeight()*4, Graphics.TOP | Graphics.LEFT);
		g.drawString("中间键/5键攻击", 5, font.getHeight()*5, Graphics.TOP | Graphics.LEFT);
		g.drawString("7键9键释放技能", 5, font.getHeight()*6, Graphics.TOP | Graphics.LEFT);
		g.drawString("左软键暂停", 5, font.getHeight()*7, Graphics.TOP | Graphics.LEFT);
		g.drawString("右软键菜单/开始", 5, font.getHeight()*8, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(255,255,255);
		g.drawImage(GameImages.backImage, 240-GameImages.backImage.getWidth(), 320-GameImages.backImage.getHeight(),Graphics.TOP|Graphics.LEFT);
	}
	
	@Override
	public final void update() {
		if((GameCanvas.pressedKeys & 0x10000)!=0){
			// Requests screen 2 before disabling cleanup, both within the same key press.
			ScreenManager.requestScreen(2);
			ScreenManager.disableCleanup();
		}
	}
	public final void release(){
		font=null;
		// Clearing the shared field means the next CreditsScreen or HelpScreen constructor sees
		// null and loads the image again.
		GameImages.backImage=null;
		System.out.println("clean resource in game_help_screen");
		System.gc();
	}
	
}//end of class
