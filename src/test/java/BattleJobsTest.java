import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The jobs of the battle screen (jobs.md 5-12), reached from a new ScreenManager through the
 * title, a new game and the intro, then played with the key masks GameCanvas sets.
 */
public class BattleJobsTest {
	/**
	 * FIRE is the same 0x4000 bit that DialogBox.update treats as the turn-page key.
	 */
	static final int LEFT_SOFT = 0x8000, RIGHT_SOFT = 0x10000, FIRE = 0x4000;
	static final int UP = 0x400, DOWN = 0x800, LEFT = 0x1000, RIGHT = 0x2000;
	/**
	 * The digit masks come from Npc.keyMask, so they follow whatever bits Npc gives to the digit
	 * keys.
	 */
	static final int KEY7 = Npc.keyMask('7'), KEY9 = Npc.keyMask('9');
	/** Hero states facing right, as NpcController numbers them. */
	static final int STAND = 1, MOVE = 3, COMBO1 = 13, COMBO2 = 15, COMBO3 = 16, STRIKE7 = 19,
			STRIKE9 = 21, HURT = 23, DEFEND = 29, AIR_ATTACK = 33, DEAD = 41;

	@Test
	public void job05_play() {
		ScreenManager g = battle();
		NpcController hero = hero();
		// Element 1 of getBounds is a y value that shrinks while the hero rises (jump relies on
		// this), and element 2 is the x the walking checks use.
		int ground = hero.getBounds()[1];
		hold(g, LEFT, 10); // the stage edge stops the hero
		assertTrue(hero.getBounds()[2] >= 0 && hero.getBounds()[2] <= 10);
		release(g, LEFT);
		// The camera position before walking, to prove that walking right scrolls it.
		int camera = GameScreen.camera.getX();
		hold(g, RIGHT, 12);
		assertEquals(MOVE, heroState());
		assertTrue(hero.getBounds()[2] >= 100);
		assertTrue(GameScreen.camera.getX() > camera);
		release(g, RIGHT);
		assertEquals(STAND, heroState());

		// jump(g, 0) never presses UP again, because its loop starts at 1. jump(g, 3) presses UP
		// once more on the third airborne frame, so the double jump must go higher.
		int jump = jump(g, 0), twice = jump(g, 3);
		assertTrue(jump > 40);
		assertTrue(twice > jump);
		assertEquals(ground, hero.getBounds()[1]);

		// Each FIRE is pressed only after the previous attack has fallen back to STAND, so the
		// three presses step through the combo states in order.
		for (int attack : new int[] {COMBO1, COMBO2, COMBO3}) {
			key(g, FIRE);
			assertEquals(attack, heroState());
			waitFor(g, () -> heroState() == STAND, 40);
		}
		key(g, DOWN);
		assertEquals(DEFEND, heroState());
		waitFor(g, () -> heroState() == STAND, 40);
		// UP starts a jump, and FIRE one frame later is taken as an attack in the air.
		key(g, UP);
		key(g, FIRE);
		assertEquals(AIR_ATTACK, heroState());
		waitFor(g, () -> heroState() == STAND, 60);

		for (int strike : new int[] {KEY7, KEY9}) {
			int mp = hero.getEnergy();
			hold(g, RIGHT, 2);
			// The strike key is pressed together with RIGHT, so the x check below shows that the
			// strike overrides the walk.
			key(g, strike | RIGHT); // struck while walking, the hero stops
			assertEquals(strike == KEY7 ? STRIKE7 : STRIKE9, heroState());
			int x = hero.getBounds()[2];
			// The wait ends on the frame the skill's cost is taken, and x must still be where the
			// strike began.
			waitFor(g, () -> hero.getEnergy() < mp, 40); // 200 spent on a skill wave
			assertEquals(x, hero.getBounds()[2]);
			assertTrue(hero.getEnergy() < mp - 150);
			Object skills = Host.get(ScreenManager.battleScreen, "skillPlayer");
			// A slot equal to 1 in either of skillPlayer's state arrays counts as a live skill
			// wave, and the test waits up to 10 frames for one.
			waitFor(g, () -> count((int[]) Host.get(skills, "playerState"), 1)
					+ count((int[]) Host.get(skills, "targetState"), 1) > 0, 10);
			waitFor(g, () -> heroState() == STAND, 40);
		}
		StatusBar bar = (StatusBar) Host.get(GameScreen.class, "statusBar");
		assertEquals(hero.getHealth(), bar.getHp());
		assertEquals(hero.getEnergy(), bar.getMp(), 10); // a frame behind, lights land in between

		// still counts frames where the hero is in MOVE but x has not passed far. The loop stops
		// after 10 such frames or 150 frames.
		int far = 0, still = 0; // a wall: the hero keeps walking but gets no further
		for (int i = 0; i < 150 && still < 10; i++) {
			key(g, RIGHT);
			int x = hero.getBounds()[2];
			if (x > far) {
				far = x;
				still = 0;
			} else if (heroState() == MOVE) {
				still++;
			}
		}
		assertEquals(10, still);
		// A 140-pixel margin before stageWidth shows that the stop is a wall inside the stage, not
		// its edge.
		assertTrue(far + 140 < GameScreen.stageWidth);
	}

	@Test
	public void job06_enemies() {
		ScreenManager g = battle();
		Player enemy = enemies()[0];
		hold(g, RIGHT, 14);
		release(g, RIGHT);
		int x = enemy.getX();
		Host.frames(g, 12); // in sight but far off, it patrols
		assertTrue(enemy.getX() - hero().getBounds()[2] > 100);
		assertNotEquals(x, enemy.getX());
		hold(g, RIGHT, 6);
		release(g, RIGHT);
		waitFor(g, () -> hero().getHealth() < 1000, 200); // it comes up and strikes
		assertTrue(Math.abs(enemy.getX() - hero().getBounds()[2]) <= 60);
		// 1000 - 950: exactly one enemy blow of 50 landed.
		assertEquals(950, hero().getHealth());
		assertEquals(HURT, heroState());

		waitFor(g, () -> heroState() == STAND, 40);
		int effects = Host.num(Host.get(GameScreen.class, "effectPlayer"), "nextType");
		// FIRE goes in on frames 0, 8, 16 and so on, with empty frames between, until the enemy's
		// health first changes.
		for (int i = 0; i < 60 && Host.num(enemy, "health") == 1000; i++) {
			key(g, i % 8 == 0 ? FIRE : 0);
		}
		int lost = 1000 - Host.num(enemy, "health");
		assertTrue(lost >= 50 && lost <= 99);
		assertTrue(Host.num(enemy, "state") == 8 || Host.num(enemy, "state") == 9); // knocked back
		Object numbers = Host.get(GameScreen.class, "hurtNumbers");
		// The damage must appear in some hurtNumbers slot whose active flag is 1 and whose value
		// equals the health lost.
		int[] shown = (int[]) Host.get(numbers, "active"), values = (int[]) Host.get(numbers, "values");
		boolean number = false;
		for (int i = 0; i < shown.length; i++) {
			number |= shown[i] == 1 && values[i] == lost;
		}
		assertTrue(number);
		assertNotEquals(effects, Host.num(Host.get(GameScreen.class, "effectPlayer"), "nextType"));
		assertTrue(Host.num(Host.get(GameScreen.class, "attackCounter"), "attackCount") > 0);
		AttackCounter combo = new AttackCounter(); // each hit holds the count 100 ticks more
		// increment fires at ticks 0, 50 and 100. The last update is tick 149, 49 ticks after the
		// third hit, so the count must still read 3.
		for (int i = 0; i < 150; i++) {
			if (i % 50 == 0) {
				combo.increment();
			}
			combo.update();
		}
		assertEquals(3, Host.num(combo, "attackCount"));
		Host.frames(g, 3);
		assertTrue(Host.num(Host.get(enemy, "hpBar"), "displayWidth") < 46); // its HP bar shrinks

		for (int i = 0; i < 400 && !enemy.isFinished(); i++) {
			key(g, i % 8 == 0 ? FIRE : 0);
		}
		assertTrue(enemy.isFinished());
	}

	@Test
	public void job07_lights() {
		ScreenManager g = battle();
		for (int strike : new int[] {KEY7, KEY9}) { // spend MP
			key(g, strike);
			waitFor(g, () -> heroState() == STAND, 40);
		}
		hold(g, RIGHT, 20);
		release(g, RIGHT);
		waitFor(g, () -> hero().getHealth() < 1000, 100);
		int red = 0, blue = 0;
		// The loop ends once both a health gain and an energy gain have been seen, or after 300
		// frames.
		for (int i = 0; i < 300 && (red == 0 || blue == 0); i++) {
			int hp = hero().getHealth(), mp = hero().getEnergy();
			key(g, i % 8 == 0 ? FIRE : 0);
			red += Math.max(0, hero().getHealth() - hp);
			// The extra 1 removes the per-frame regeneration, so only a jump larger than that
			// counts as a blue light.
			blue += Math.max(0, hero().getEnergy() - mp - 1); // MP also grows by 1 a frame
		}
		assertTrue(red > 0);
		assertTrue(blue > 0);
	}

	@Test
	public void job08_npcDialog() {
		ScreenManager g = battle();
		assertEquals(0, Host.num(Npc.class, "state"));
		hold(g, RIGHT, 8);
		release(g, RIGHT);
		Host.frames(g, 1);
		assertEquals(1, Host.num(Npc.class, "state")); // the "ok" bubble
		Npc npc = ((Npc[]) Host.get(Host.get(GameScreen.class, "npcManager"), "npcs"))[0];
		// Copies the rendered frame and keeps the leftmost column and topmost row of pixels whose
		// RGB equals 200, which is the top-left of the bubble text.
		int[] rgb = new int[240 * 320];
		Host.screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		int left = 240, top = 320;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == 200) { // its text, drawn where the camera shows the NPC
				left = Math.min(left, i % 240);
				top = Math.min(top, i / 240);
			}
		}
		// The NPC's position minus the camera offsets, moved 20 right and 80 up, should match
		// where the text starts, within 10 and 5 pixels.
		assertEquals(Host.num(npc, "x") + 20 - Host.num(npc, "offsetX"), left, 10);
		assertEquals(Host.num(npc, "y") - 80 - Host.num(npc, "offsetY"), top, 5);
		key(g, FIRE);
		Host.frames(g, 1);
		assertEquals(7, state());
		int pages = ((Vector) Host.get(Host.get(GameScreen.class, "dialogBox"), "lines")).size();
		assertTrue(pages > 1);
		for (int i = 1; i < pages; i++) {
			key(g, FIRE);
			assertEquals(7, state());
		}
		key(g, FIRE);
		Host.frames(g, 1);
		assertEquals(1, state());
	}

	@Test
	public void job09_nextLevelAndWin() throws Exception {
		ScreenManager g = battle();
		hold(g, RIGHT, 20);
		release(g, RIGHT);
		waitFor(g, () -> hero().getHealth() < 1000, 100);
		toDoor(g);
		int hp = hero().getHealth(), mp = hero().getEnergy();
		Object map = GameScreen.stage, enemies = Host.get(GameScreen.class, "enemies");
		key(g, DOWN);
		// DOWN at the open door starts the loading dialog for the next level at once.
		assertTrue(ScreenManager.dialog.isRunning());
		waitFor(g, () -> !ScreenManager.dialog.isRunning() && state() == 1, 200);
		assertEquals(2, GameScreen.getLevel());
		// The level change must build a new stage and a new enemy set, while the hero keeps its
		// health and does not lose energy.
		assertNotSame(map, GameScreen.stage);
		assertNotSame(enemies, Host.get(GameScreen.class, "enemies"));
		assertFalse(doorOpen());
		assertTrue(hero().getBounds()[2] < 100);
		assertEquals(hp, hero().getHealth());
		assertTrue(hero().getEnergy() >= mp);

		// With level 16 saved, this key sequence from the title starts at 16, as the single door
		// to 17 confirms. The door on 17 then leads to the win state 3.
		TitleJobsTest.saveLevel(16);
		g = TitleJobsTest.title();
		key(g, FIRE);
		key(g, DOWN);
		key(g, FIRE);
		key(g, RIGHT_SOFT);
		waitFor(g, () -> ScreenManager.current instanceof GameScreen && state() == 1, 200);
		toDoor(g);
		key(g, DOWN);
		waitFor(g, () -> !ScreenManager.dialog.isRunning() && state() == 1, 200);
		assertEquals(17, GameScreen.getLevel());
		toDoor(g);
		key(g, DOWN);
		Host.frames(g, 1);
		assertEquals(3, state()); // the win picture
		key(g, RIGHT_SOFT);
		until(g, MnumScreen.class, 150);
	}

	@Test
	public void job10_death() {
		ScreenManager g = battle();
		// Walks right until the first enemy blow, within 200 frames.
		for (int i = 0; i < 200 && hero().getHealth() == 1000; i++) {
			key(g, RIGHT);
		}
		int x = hero().getBounds()[2];
		assertEquals(HURT, heroState());
		for (int i = 0; i < 40 && heroState() == HURT; i++) {
			key(g, RIGHT); // hurt while walking, the hero stops
		}
		assertEquals(x, hero().getBounds()[2]);
		release(g, RIGHT);
		waitFor(g, () -> heroState() == DEAD, 1500); // the enemy wears the hero down
		assertTrue(hero().getHealth() <= 0);
		assertEquals(1, state()); // the dying animation plays first
		// State 1 holds through the dying animation before state 9 takes the soft key that returns
		// to the menu.
		waitFor(g, () -> state() == 9, 60);
		key(g, LEFT_SOFT);
		assertTrue(ScreenManager.dialog.isRunning());
		until(g, MnumScreen.class, 150);
	}

	@Test
	public void job11_pause() throws Exception {
		ScreenManager g = battle();
		int x = hero().getBounds()[2];
		key(g, LEFT_SOFT);
		assertEquals(10, state());
		hold(g, RIGHT, 5);
		assertEquals(x, hero().getBounds()[2]);
		key(g, RIGHT_SOFT);
		assertEquals(1, state());
		key(g, LEFT_SOFT);
		key(g, FIRE);
		assertEquals(1, state());

		GameCanvas canvas = new GameCanvas(); // the host hides the screen
		// The canvas gets this ScreenManager through its private game field, so paint draws the
		// battle without a running game loop.
		Field game = GameCanvas.class.getDeclaredField("game");
		game.setAccessible(true);
		game.set(canvas, g);
		GameCanvas.heldKeys = RIGHT;
		// hideNotify must drop held keys, so RIGHT cannot stay stuck after the host shows the game
		// again.
		canvas.hideNotify();
		assertEquals(0, GameCanvas.heldKeys);
		Graphics screen = Host.screen.getGraphics();
		canvas.paint(screen);
		assertTrue((Boolean) Host.get(canvas, "paused"));
		int[] corner = new int[1];
		Host.screen.getRGB(corner, 0, 1, 0, 0, 1, 1);
		assertEquals(0, corner[0] & 0xffffff); // black, under the "press any key" text
		// Any key, here '1', ends the pause on the next paint.
		Host.press(Npc.keyMask('1'));
		canvas.paint(screen);
		assertFalse((Boolean) Host.get(canvas, "paused"));
	}

	@Test
	public void job12_inGameMenu() {
		ScreenManager g = battle();
		// RIGHT_SOFT opens the in-game menu as state 6. MainMenuScreen.mode then names the open
		// subpage, with 0 being the list.
		key(g, RIGHT_SOFT);
		assertEquals(6, state());
		key(g, UP);
		assertEquals(3, Host.num(MainMenuScreen.class, "subState"));
		key(g, DOWN);
		key(g, FIRE); // save
		assertEquals(1, MainMenuScreen.mode);
		// The save leaves the save manager's lock at 1.
		assertEquals(1, SaveManager.getInstance().getLock());
		key(g, RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.mode);
		key(g, DOWN);
		key(g, FIRE); // continue
		assertEquals(1, state());
		key(g, RIGHT_SOFT);
		key(g, DOWN);
		key(g, FIRE); // help
		assertEquals(4, MainMenuScreen.mode);
		key(g, RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.mode);
		key(g, DOWN);
		key(g, FIRE); // back to the title, asked first
		assertEquals(5, MainMenuScreen.mode);
		key(g, RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.mode);
		assertEquals(6, state());
		key(g, FIRE);
		key(g, LEFT_SOFT);
		assertTrue(ScreenManager.dialog.isRunning());
		until(g, MnumScreen.class, 150);
	}

	/**
	 * A new game from the title: start, new game, skip the intro, wait out the loading and the
	 * curtain until the hero stands on the ground of level 1.
	 */
	static ScreenManager battle() {
		try {
			ScreenManager g = TitleJobsTest.title();
			key(g, FIRE);
			key(g, FIRE);
			key(g, RIGHT_SOFT);
			waitFor(g, () -> ScreenManager.current instanceof GameScreen && state() == 1, 200);
			waitFor(g, () -> heroState() == STAND, 40);
			return g;
		} catch (Exception e) {
			// Wraps checked exceptions from the title helpers, so tests that declare none can call
			// this.
			throw new RuntimeException(e);
		}
	}

	/** Walks right, jumping twice where a wall stops the walk, until the door opens. */
	static void toDoor(ScreenManager g) {
		// far starts at -1 so the first frame counts as progress. After three frames without
		// progress, UP is added to jump the wall.
		int far = -1, still = 0;
		for (int i = 0; i < 400 && !doorOpen(); i++) {
			int x = hero().getBounds()[2];
			if (x > far) {
				far = x;
				still = 0;
			} else {
				still++;
			}
			key(g, still > 2 ? RIGHT | UP : RIGHT);
		}
		release(g, RIGHT);
		assertTrue(doorOpen());
	}

	/** Jumps, a second time after the given frames if not 0; returns the height reached once landed. */
	private static int jump(ScreenManager g, int second) {
		// top keeps the smallest y seen, so ground - top is the height reached in pixels.
		int ground = hero().getBounds()[1], top = ground;
		key(g, UP);
		// Stops on landing or after 59 airborne frames; the assertion below fails if the hero
		// never lands.
		for (int i = 1; i < 60 && heroState() != STAND; i++) {
			key(g, i == second ? UP : 0);
			top = Math.min(top, hero().getBounds()[1]);
		}
		assertEquals(STAND, heroState());
		return ground - top;
	}

	static NpcController hero() {
		return (NpcController) Host.get(GameScreen.class, "monkey");
	}

	static int heroState() {
		return Host.num(hero(), "state");
	}

	static int state() {
		return Host.num(GameScreen.class, "state");
	}

	private static Player[] enemies() {
		return (Player[]) Host.get(Host.get(GameScreen.class, "enemies"), "enemies");
	}

	private static boolean doorOpen() {
		return (Boolean) Host.get(Host.get(GameScreen.class, "door"), "open");
	}

	private static int count(int[] values, int value) {
		int n = 0;
		for (int v : values) {
			n += v == value ? 1 : 0;
		}
		return n;
	}

	private static void key(ScreenManager g, int keys) {
		TitleJobsTest.key(g, keys);
	}

	private static void hold(ScreenManager g, int keys, int frames) {
		for (int i = 0; i < frames; i++) {
			key(g, keys);
		}
	}

	/** One frame with the keys let go, as GameCanvas reports a release. */
	private static void release(ScreenManager g, int keys) {
		// Pressed and held keys clear and the mask is reported as released for one frame.
		// Host.frames then calls noKeys, which resets releasedKeys to 0.
		Host.press(0);
		GameCanvas.releasedKeys = keys;
		Host.frames(g, 1);
	}

	private static void waitFor(ScreenManager g, BooleanSupplier done, int frames) {
		TitleJobsTest.waitFor(g, done, frames);
	}

	private static void until(ScreenManager g, Class screen, int frames) {
		TitleJobsTest.until(g, screen, frames);
	}
}
