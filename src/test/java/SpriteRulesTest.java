/*
 * Tests that load the hero sprite from its real .anu file and eight sheet images, then check the
 * loaded tables and, through Actor, how SpriteAnimation times, loops and ends sequences and
 * reports event boxes. The size test rebuilds the file's byte count from the arrays: 2 header
 * bytes plus 2 per entry for each short table, and 2 plus 4 per entry for each int table. Any
 * table read too short or too long therefore breaks the sum. The last test overwrites the loaded
 * tables with a hand-built sprite of one frame and one piece to check mirrored drawing in both
 * image layouts.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * SpriteData reading a real .anu file, and SpriteAnimation (through Actor) stepping, looping,
 * ending and reporting its event boxes.
 */
public class SpriteRulesTest {
	/**
	 * The first path is the animation file; the others are the sheets, one image group each, in
	 * order.
	 */
	static final String[] HERO = {"/Actor.anu", "/1.png", "/2.png", "/3.png", "/4.png", "/5.png", "/6.png", "/7.png", "/8.png"};
	SpriteData hero;

	static Vector paths(String[] p) {
		Vector v = new Vector();
		for (int i = 0; i < p.length; i++) {
			v.addElement(p[i]);
		}
		return v;
	}

	static int pixel(Image img) {
		int[] rgb = new int[1];
		// Reads only the top-left pixel as ARGB.
		img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	@Before
	public void load() {
		Host.boot();
		hero = new ResourceLoader().loadSprite(paths(HERO));
	}

	@Test
	public void loadSpriteReadsTheWholeFileAndCutsEveryPieceFromItsGroupsSheet() throws Exception {
		int size = 0;
		short[][] shorts = {hero.animRanges, hero.frameBoxes, hero.partRanges, hero.partData, hero.imageRefs, hero.groupStarts, hero.eventSizes};
		int[][] ints = {hero.arcShapes, hero.lineEnds, hero.rectSizes, hero.roundRects};
		for (int i = 0; i < shorts.length; i++) {
			size += 2 + 2 * shorts[i].length;
		}
		for (int i = 0; i < ints.length; i++) {
			size += 2 + 4 * ints[i].length;
		}
		InputStream in = getClass().getResourceAsStream(HERO[0]);
		int bytes = 0;
		while (in.read() >= 0) {
			bytes++;
		}
		assertEquals(bytes, size);
		// animRanges holds two shorts per sequence, so 56 entries mean 28 sequences.
		assertEquals(28, hero.animRanges.length / 2);
		assertEquals(HERO.length - 1, hero.imageGroups.size());
		for (int g = 0; g < HERO.length - 1; g++) {
			Image[][] pieces = (Image[][]) hero.imageGroups.elementAt(g);
			int sheet = pixel(Image.createImage(HERO[g + 1]));
			// Group g owns the pieces from groupStarts[g] up to, but not including, groupStarts[g
			// + 1].
			assertEquals(hero.groupStarts[g + 1] - hero.groupStarts[g], pieces.length);
			for (int k = 0; k < pieces.length; k++) {
				// imageRefs holds four shorts per piece, with width and height at offsets 2 and 3.
				// Piece 5, for example, has its width at index 22.
				int ref = (hero.groupStarts[g] + k) * 4;
				assertEquals(hero.imageRefs[ref + 2], pieces[k][0].getWidth());
				assertEquals(hero.imageRefs[ref + 3], pieces[k][0].getHeight());
				// Each piece's corner colour must match its own group's sheet.
				assertEquals(sheet, pixel(pieces[k][0]));
			}
		}
	}

	@Test
	public void loadSpriteGivesNullForAMissingOrBadFileOrAMissingSheet() {
		ResourceLoader loader = new ResourceLoader();
		// A missing .anu, a PNG read as an .anu, and a missing sheet each make loadSprite return
		// null.
		assertNull(loader.loadSprite(paths(new String[] {"/no_such.anu", "/1.png"})));
		assertNull(loader.loadSprite(paths(new String[] {"/1.png", "/1.png"})));
		assertNull(loader.loadSprite(paths(new String[] {"/door/door.anu", "/door/door.png", "/door/none.png"})));
	}

	@Test
	public void framesAreHeldForTheirDurationThenWrapToTheLoopFrame() {
		int seq = 26;
		Actor a = new Actor(hero, 0, 0);
		a.setSequence(seq);
		// Loop frame 1 means playback wraps to frame 1 rather than to frame 0.
		a.setLoopFrame(1);
		// first is the sequence's first frame in frameBoxes, which holds four shorts per frame
		// with the duration at offset 1.
		int last = a.getFrameCount() - 1, first = hero.animRanges[seq * 2];
		assertTrue(last >= 2);
		int frame = 0, n = 0, changes = 0, wraps = 0;
		for (int i = 0; i < 60; i++) {
			a.advance();
			n++;
			if (a.getFrame() == frame) {
				continue;
			}
			// a frame set by advance counts that advance as its first tick
			int duration = hero.frameBoxes[(first + frame) * 4 + 1];
			// Frame 0 was set by setSequence, not by advance, so it lasts duration + 1 advances.
			// Later frames last max(1, duration), so a duration of 0 still holds for one tick.
			// With duration 3, the first change comes at n = 4 and later ones at n = 3.
			assertEquals(changes++ == 0 ? duration + 1 : Math.max(1, duration), n);
			assertEquals(frame == last ? 1 : frame + 1, a.getFrame());
			wraps += frame == last ? 1 : 0;
			frame = a.getFrame();
			n = 0;
		}
		assertTrue(wraps >= 2);
		assertTrue(a.isVisible());
	}

	@Test
	public void aOneShotStopsOnItsLastFrameAndEndsItsLoop() {
		Actor a = new Actor(hero, 0, 0);
		a.setSequence(26);
		// A loop frame of -1 plays the sequence once.
		a.setLoopFrame(-1);
		for (int i = 0; i < 60; i++) {
			if (a.getFrame() < a.getFrameCount() - 1) {
				assertTrue(a.isVisible());
			}
			a.advance();
		}
		assertEquals(a.getFrameCount() - 1, a.getFrame());
		// Once the one-shot has ended, the actor stops being visible until a new sequence is set.
		assertFalse(a.isVisible());
		a.setSequence(0);
		assertTrue(a.isVisible());
	}

	@Test
	public void attackFramesCarryOneEventBoxInFrontMirroredUnderFlip() {
		Actor a = new Actor(hero, 0, 0);
		a.setSequence(1);
		// Sequence 1 has no events, and asking for one gives null.
		assertEquals(0, a.countEvents());
		assertNull(a.findEvent(0));
		a.setSequence(4);
		assertEquals(1, a.countEvents());
		assertTrue(a.findEvent(0)[0] < 0);
		a.setSequence(5);
		// A copy is kept for comparison with the flipped sprite's box.
		int[] e = (int[]) a.findEvent(0).clone();
		// Boxes are {x, y, width, height}; a right edge past 40 puts the box out in front of the
		// body.
		assertTrue(e[2] > 0 && e[3] > 0 && e[0] + e[2] > 40);
		// A bare SpriteAnimation fixed at the origin, reporting flip 1, so its boxes come back
		// mirrored.
		SpriteAnimation flipped = new SpriteAnimation(hero) {
			protected int getX() {
				return 0;
			}

			protected int getY() {
				return 0;
			}

			protected void setPosition(int x, int y) {
			}

			protected byte getFlip() {
				return 1;
			}

			protected void onFrameChanged() {
			}

			protected void onLoopEnd() {
			}
		};
		flipped.setSequence(5);
		// Mirroring maps x to -x - width and keeps y and the size: a box at x 10, width 30 becomes
		// x -40.
		assertArrayEquals(new int[] {-e[0] - e[2], e[1], e[2], e[3]}, flipped.findEvent(0));
	}

	@Test
	public void aVerticallyMirroredPieceIsDrawnUpsideDownFromItsCutImageOrItsSheet() {
		final int red = 0xffff0000, black = 0xff000000;
		// one frame of one 2x4 piece, red over see-through, with mirror bits 2 (top to bottom)
		Image piece = Image.createRGBImage(new int[] {red, red, red, red, 0, 0, 0, 0}, 2, 4, true);
		// The tables describe one sequence of one frame holding one part that uses image 0, sized
		// 2x4.
		hero.animRanges = new short[] {0, 0};
		hero.frameBoxes = new short[] {0, 0, 0, 0};
		hero.partRanges = new short[] {0, 4};
		hero.partData = new short[] {0, 0, 0, 4};
		hero.imageRefs = new short[] {0, 0, 2, 4};
		hero.groupStarts = new short[] {0, 1};
		for (int cut = 0; cut < 2; cut++) {
			// Each pass stores the group in the shape that matches autoLoad: cut Image[][] pieces
			// when true, a plain Image[] sheet when false.
			hero.autoLoad = cut == 1;
			hero.imageGroups = new Vector();
			hero.imageGroups.addElement(cut == 1 ? (Object) new Image[][] {{piece}} : new Image[] {piece});
			Image canvas = Image.createImage(8, 8);
			Graphics g = canvas.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 8, 8);
			Actor a = new Actor(hero, 2, 2);
			a.setSequence(0);
			a.paint(g);
			int[] drawn = new int[12];
			// Reads a 3x4 area at the actor's position, one column wider than the piece.
			canvas.getRGB(drawn, 0, 3, 2, 2, 3, 4);
			// Red lands in the bottom two rows and the first two columns, so the piece is drawn
			// upside down. The third column stays black, so nothing is drawn past the piece's
			// width.
			int[] upsideDown = {black, black, black, black, black, black, red, red, black, red, red, black};
			assertArrayEquals(upsideDown, drawn);
		}
	}
}
