import javax.microedition.lcdui.Graphics;

/**
 * Each frame a screen is updated, then rendered to the canvas graphics.
 */
public interface  Screen {
	public void update();
	public void render(Graphics g);
}//end of interface
