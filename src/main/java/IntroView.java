import javax.microedition.lcdui.Graphics;

/**
 * The splash picture: a blank placeholder inside the 240x240 square. Painted frames are counted
 * in introFrame, which stops at 80.
 */
public final class IntroView {
	public static int introFrame = 0;

	public IntroView(MainMIDlet midlet) {
		introFrame = 0;
	}

	public final void paint(Graphics g) {
		g.setColor(0x303060);
		g.fillRect(20, 20, 200, 200);
		// Counting stops at 80, but the box is still painted every frame.
		if (introFrame < 80) {
			introFrame++;
		}
	}
}
