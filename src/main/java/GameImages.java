import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameImages {
	private Font font;
	public static Image backImage;
	public  Image winImage;
	
	/**
	 * Loading here overwrites the static backImage other screens share.
	 */
	public GameImages(){
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		backImage=ResourceLoader.loadImage("/img_back.png");
		int offsetY=font.getHeight();
		winImage=ResourceLoader.loadImage("/gamewin.png");
	}
	
}//end of class
