/*
 * End-to-end tests of the title-side flows from a fresh boot: splash and logo, the title menu, new
 * game and continue, intro and loading, help, credits, the platform link, exit and the last
 * screen. Input goes through key, which sets a key mask and runs one frame. waitFor and until run
 * frames until a condition holds or a cap is reached, then assert the condition, so a timeout
 * fails the test. Most tests start from title(), which boots and waits for MnumScreen. job13
 * starts from BattleJobsTest's battle helpers, saves at the door, and goes back through the title
 * to load that save.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The jobs reached from the title side (jobs.md 1-4 and 13-18), played from a new ScreenManager
 * with the key masks GameCanvas sets.
 */
public class TitleJobsTest {
	static final int LEFT_SOFT = 0x8000, RIGHT_SOFT = 0x10000, FIRE = 0x4000, UP = 0x400, DOWN = 0x800;
	/**
	 * Masks for the digit keys come from Npc.keyMask rather than fixed numbers.
	 */
	static final int KEY2 = Npc.keyMask('2'), KEY5 = Npc.keyMask('5'), KEY8 = Npc.keyMask('8');

	@Test
	public void job01_start() throws Exception {
		Host.boot();
		ScreenManager g = new ScreenManager();
		// The splash holds for 80 frames, and the logo screen is current on the next frame.
		Host.frames(g, 80);
		assertTrue(ScreenManager.current instanceof SplashScreen);
		Host.frames(g, 1);
		assertTrue(ScreenManager.current instanceof LogoScreen);
		key(g, FIRE); // while the opening animation plays, keys do nothing
		assertFalse(ScreenManager.dialog.isRunning());
		// The logo's cg actor turns invisible once its one-shot animation has ended.
		waitFor(g, () -> !((Actor) Host.get(ScreenManager.current, "cg")).isVisible(), 300);
		assertTrue(ScreenManager.current instanceof LogoScreen);
		key(g, KEY2);
		assertTrue(ScreenManager.dialog.isRunning()); // the loading bar
		until(g, MnumScreen.class, 110);
	}

	@Test
	public void job02_titleMenu() throws Exception {
		ScreenManager g = title();
		Object menu = ScreenManager.current;
		// UP from entry 0 wraps to entry 4, and KEY8 from 4 wraps back to 0, so 8 moves down and 2
		// moves up.
		key(g, UP);
		assertEquals(4, selection(menu));
		key(g, KEY8);
		assertEquals(0, selection(menu));
		key(g, DOWN);
		assertEquals(1, selection(menu));
		key(g, KEY2);
		assertEquals(0, selection(menu));
		key(g, KEY5); // entry 0: the start sub-menu
		assertEquals(2, Host.num(menu, "state"));
		// Left soft leaves the sub-menu; UP then wraps to the exit entry.
		key(g, LEFT_SOFT);
		key(g, UP);
		key(g, FIRE); // entry 4: exit
		assertTrue(ScreenManager.current instanceof ExitConfirmScreen);
	}

	@Test
	public void job03_newGameAndContinue() throws Exception {
		// The record written here must survive title()'s own boot for continue to find it.
		saveLevel(3);
		ScreenManager g = title();
		key(g, FIRE);
		key(g, DOWN);
		key(g, FIRE); // continue a saved game
		assertTrue(ScreenManager.current instanceof IntroScreen);

		g = title();
		key(g, FIRE);
		key(g, FIRE); // new game
		assertTrue(ScreenManager.current instanceof IntroScreen);
		// Starting a new game sets the saved lock back to 0.
		assertEquals(0, SaveManager.getInstance().getLock());

		g = title();
		Object menu = ScreenManager.current;
		key(g, FIRE);
		key(g, DOWN);
		key(g, FIRE); // continue with no record: stays, the hint scrolls
		int offset = Host.num(menu, "scrollOffset");
		Host.frames(g, 2);
		assertSame(menu, ScreenManager.current);
		// The hint scrolls 2 per frame, so two frames take an offset of 10 down to 6.
		assertEquals(offset - 4, Host.num(menu, "scrollOffset"));
		key(g, LEFT_SOFT);
		// Left soft returns from the sub-menu to state 1.
		assertEquals(1, Host.num(menu, "state"));
	}

	@Test
	public void job04_introAndLoading() throws Exception {
		ScreenManager g = title();
		key(g, FIRE);
		key(g, FIRE);
		key(g, FIRE); // only the right soft key leaves the intro
		assertTrue(ScreenManager.current instanceof IntroScreen);
		key(g, RIGHT_SOFT);
		assertTrue(ScreenManager.dialog.isRunning());
		int step = 0; // the bar fills step by step
		for (int i = 0; i < 150 && !(ScreenManager.current instanceof GameScreen); i++) {
			Host.frames(g, 1);
			// The bar's step is read by name from LoadingScreen and must never go down from one
			// frame to the next.
			int now = Host.num(LoadingScreen.class, "step");
			assertTrue(now >= step);
			step = now;
		}
		assertTrue(ScreenManager.current instanceof GameScreen);
		assertEquals(100, step);
		assertEquals(1, GameScreen.getLevel());
		assertNotNull(GameScreen.stage);
		// A new game starts the hero with 1000 health and 1000 energy.
		assertEquals(1000, BattleJobsTest.hero().getHealth());
		assertEquals(1000, BattleJobsTest.hero().getEnergy());
	}

	@Test
	public void job13_savedGame() throws Exception {
		ScreenManager g = BattleJobsTest.battle();
		BattleJobsTest.toDoor(g);
		key(g, DOWN);
		// Waits for the level change to finish loading and for the battle state to return to 1.
		waitFor(g, () -> !ScreenManager.dialog.isRunning() && BattleJobsTest.state() == 1, 200);
		assertEquals(2, GameScreen.getLevel());
		// Right soft opens the in-game menu, where FIRE on the first entry saves; the menu is then
		// reopened and UP selects the entry whose left soft leads to the title.
		key(g, RIGHT_SOFT);
		key(g, FIRE); // save
		key(g, RIGHT_SOFT);
		key(g, UP);
		key(g, FIRE);
		key(g, LEFT_SOFT); // back to the title
		until(g, MnumScreen.class, 150);
		key(g, FIRE);
		key(g, DOWN);
		key(g, FIRE);
		// Continue, then right soft to leave the intro, should load the saved level 2 with health
		// back at 1000.
		key(g, RIGHT_SOFT);
		waitFor(g, () -> ScreenManager.current instanceof GameScreen, 150);
		assertEquals(2, GameScreen.getLevel());
		assertEquals(1000, BattleJobsTest.hero().getHealth());
	}

	@Test
	public void job14_help() throws Exception {
		ScreenManager g = title();
		key(g, DOWN);
		key(g, FIRE);
		assertTrue(ScreenManager.current instanceof HelpScreen);
		// FIRE does not leave help; only right soft does.
		key(g, FIRE);
		assertTrue(ScreenManager.current instanceof HelpScreen);
		key(g, RIGHT_SOFT);
		assertTrue(ScreenManager.current instanceof MnumScreen);
	}

	@Test
	public void job15_about() throws Exception {
		ScreenManager g = title();
		// Both FIRE and right soft return from the credits.
		for (int back : new int[] {FIRE, RIGHT_SOFT}) {
			key(g, DOWN);
			key(g, DOWN);
			key(g, FIRE);
			assertTrue(ScreenManager.current instanceof CreditsScreen);
			key(g, back);
			assertTrue(ScreenManager.current instanceof MnumScreen);
		}
	}

	@Test
	public void job16_gameChannel() throws Exception {
		ScreenManager g = title();
		key(g, UP);
		key(g, UP);
		key(g, FIRE);
		assertTrue(ScreenManager.current instanceof PlatformLinkScreen);
		key(g, RIGHT_SOFT);
		assertTrue(ScreenManager.current instanceof MnumScreen);
		// Counts are taken first so that only this confirmation's request and quit are measured.
		int requests = Host.requests.size(), quits = Host.quits;
		key(g, UP);
		key(g, UP);
		key(g, FIRE);
		key(g, LEFT_SOFT);
		assertEquals(requests + 1, Host.requests.size());
		// The request sent must be an HTTP address.
		assertTrue(((String) Host.requests.lastElement()).startsWith("http://"));
		assertEquals(quits + 1, Host.quits);
	}

	@Test
	public void job17_exit() throws Exception {
		ScreenManager g = title();
		key(g, UP);
		key(g, FIRE);
		assertTrue(ScreenManager.current instanceof ExitConfirmScreen);
		key(g, LEFT_SOFT); // no
		assertTrue(ScreenManager.current instanceof MnumScreen);
		key(g, UP);
		key(g, FIRE);
		key(g, RIGHT_SOFT); // yes
		assertTrue(ScreenManager.current instanceof MoreGamesScreen);
	}

	@Test
	public void job18_lastScreen() throws Exception {
		for (int quit : new int[] {LEFT_SOFT, RIGHT_SOFT}) {
			ScreenManager g = title();
			key(g, UP);
			key(g, FIRE);
			key(g, RIGHT_SOFT);
			int requests = Host.requests.size(), quits = Host.quits;
			key(g, quit);
			// On the last screen, left soft sends one request and quits, while right soft only
			// quits.
			assertEquals(quit == LEFT_SOFT ? requests + 1 : requests, Host.requests.size());
			assertEquals(quits + 1, Host.quits);
		}
	}

	/** Boots, plays the splash and the opening animation, presses a key and waits out the loading. */
	static ScreenManager title() throws Exception {
		Host.boot();
		// The canvas is given the host's MIDlet before the manager is built.
		GameCanvas.midlet = Host.midlet();
		ScreenManager g = new ScreenManager();
		// FIRE is pressed every frame until the loading bar starts, which covers the splash and
		// the logo animation; the 400-frame cap bounds the wait.
		for (int i = 0; i < 400 && !ScreenManager.dialog.isRunning(); i++) {
			key(g, FIRE);
		}
		until(g, MnumScreen.class, 110);
		return g;
	}

	/** A level saved earlier, in the record the game keeps. */
	static void saveLevel(int level) throws Exception {
		Host.boot();
		RecordStore store = RecordStore.openRecordStore("level", true);
		// The level is stored big-endian in four bytes, as readInt reads it, so level 3 is {0, 0,
		// 0, 3}.
		byte[] b = {0, 0, 0, (byte) level};
		// Record ids start at 1, so an existing single record is overwritten and otherwise one is
		// added.
		if (store.getNumRecords() > 0) {
			store.setRecord(1, b, 0, 4);
		} else {
			store.addRecord(b, 0, 4);
		}
		store.closeRecordStore();
	}

	/** The title selection, checked against the frame its sprite shows. */
	private static int selection(Object menu) {
		int n = Host.num(menu, "mainSelection");
		// The stored selection must agree with the frame the menu sprite shows.
		assertEquals(n, ((Actor) Host.get(menu, "mainSprite")).getFrame());
		return n;
	}

	static void key(ScreenManager g, int keys) {
		Host.press(keys);
		Host.frames(g, 1);
	}

	static void waitFor(ScreenManager g, BooleanSupplier done, int frames) {
		for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
			Host.frames(g, 1);
		}
		assertTrue(done.getAsBoolean());
	}

	static void until(ScreenManager g, Class screen, int frames) {
		waitFor(g, () -> screen.isInstance(ScreenManager.current), frames);
	}

}
