/*
 * Static helpers load images and draw text in one small system font. loadSprite builds a
 * SpriteData whose frames come from a new ImageCache over the given path list. Load failures are
 * printed and answered with null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	private ImageCache imageLoader;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public final SpriteData loadSprite(Vector sprite_path) {
		SpriteData spr = null;
		try {
			// The cache is held only during the load; element 0 of the list names the sprite file
			// passed to SpriteData.
			imageLoader = new ImageCache(sprite_path);
			spr = SpriteData.loadSprite(sprite_path.elementAt(0).toString(), true, imageLoader);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("load sprite "+sprite_path.elementAt(0).toString()+"error");
		}
		imageLoader = null;
		return spr;
	}
	
    
	public static Image loadImage(String res_path) {
		Image img = null;
		try {
			img = Image.createImage(res_path);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("load image error of image:" + res_path);
		}
		return img;
	}

	// width is not used
	public static void drawText(Graphics g, String text, int x, int y, int width, int color) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the shared font's width for the sample character and its line height, as [width,
	 * height].
	 */
	public static int[] getCharSize() {
		int[] size = new int[2];
		size[0] = font.charWidth('\u54ce');
		size[1] = font.getHeight();
		return size;
	}
}
