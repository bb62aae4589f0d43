import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The NPC talk of a level: its lines are read from /npc_data/dialog<level>.data, an int count then
 * that many UTF strings. Fire or 5 turns to the next line; after the last one the talk is
 * finished.
 */
public final class DialogBox {
	/**
	 * Both fields are static, so all DialogBox objects share one position and one finished flag;
	 * the constructor resets them for every new box.
	 */
	private static boolean finished;
	private static int line;
	private Vector lines;
	private Font font;

	public DialogBox(int level) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lines = new Vector();
		reset();
		try {
			InputStream is = getClass().getResourceAsStream("/npc_data/dialog" + level + ".data");
			DataInputStream in = new DataInputStream(is);
			// A missing file fails here and is only logged, so lines stays empty and the first
			// Fire or 5 press ends the talk.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				lines.addElement(in.readUTF());
			}
			is.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("load dialog data error" + level);
		}
	}

	public final void update() {
		// 0x4000 is the Fire mask; either key moves on one line per press.
		if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
			line++;
			if (line >= lines.size()) {
				finished = true;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(10, 220, 220, 70);
		g.setColor(255, 255, 255);
		g.drawRect(10, 220, 220, 70);
		// Past the last line only the empty box is drawn.
		if (line < lines.size()) {
			g.setFont(font);
			g.drawString((String) lines.elementAt(line), 16, 226, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static boolean isFinished() {
		return finished;
	}

	public static void reset() {
		finished = false;
		line = 0;
	}
}
