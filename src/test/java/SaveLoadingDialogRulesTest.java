/*
 * Tests for saving the level, loading the battle screen and paging dialog text, driven through the
 * game's real screens on the headless host. Each test boots the host, builds a fresh ScreenManager
 * and deletes the "level" record store, so a save from an earlier test cannot leak in.
 * saveFromMenu presses FIRE on a reset MainMenuScreen. enterBattle requests screen 7 behind the
 * loading dialog and counts frames until a GameScreen is current. hidden reads GameScreen's fields
 * by name, so the stage it built can be compared with freshly constructed GameMap and
 * NpcController objects. Dialog pages are compared as pixels.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The saved level in record store "level", the loading steps LoadingScreen runs for the battle
 * screen, and DialogBox paging.
 */
public class SaveLoadingDialogRulesTest {
	static final int FIRE = 0x4000, FIVE = 0x20, DOWN = 0x800;
	ScreenManager game;

	@Before
	public void boot() throws Exception {
		Host.boot();
		game = new ScreenManager();
		// records opens the store with create set, so it always exists by now; deleting it leaves
		// each test with no saved level.
		if (records() > 0) {
			RecordStore.deleteRecordStore("level");
		}
	}

	static int records() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("level", true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	/** The in-game menu's first entry, as GameScreen runs it: saves the current level. */
	static void saveFromMenu(int level) {
		GameScreen.setLevel(level);
		MainMenuScreen.reset();
		MainMenuScreen menu = new MainMenuScreen();
		// FIRE on a freshly reset menu runs its first entry; mode 1 afterwards shows the menu
		// acted on it.
		Host.press(FIRE);
		menu.update();
		Host.noKeys();
		assertEquals(1, MainMenuScreen.mode);
	}

	static Object hidden(String name) {
		return Host.get(GameScreen.class, name);
	}

	static int firstInt(String resource) throws Exception {
		return new DataInputStream(SaveLoadingDialogRulesTest.class.getResourceAsStream(resource)).readInt();
	}

	/** Asks for the battle screen with the loading bar, as the intro does; returns the frames it took. */
	int enterBattle() {
		ScreenManager.showDialog();
		ScreenManager.disableCleanup();
		ScreenManager.requestScreen(7);
		int n = 0;
		// The 300-frame cap keeps a load that never finishes from hanging the test; callers then
		// check the count stays under it.
		while (!(ScreenManager.current instanceof GameScreen) && n < 300) {
			Host.frames(game, 1);
			n++;
		}
		return n;
	}

	int enemyCount() throws Exception {
		// The rectangle is {top, bottom, left, right} and reaches past the stage's top and left
		// edges, so enemies placed on or just beyond those borders are still counted.
		return ((EnemyManager) hidden("enemies")).countInRect(new int[] {-100, GameScreen.stageHeight, -300, GameScreen.stageWidth});
	}

	@Test
	public void theMenuSavesTheLevelAndNewGameResetsIt() throws Exception {
		SaveManager save = SaveManager.getInstance();
		// With nothing saved yet, save writes no record and the lock reads 0.
		save.save();
		assertEquals(0, records());
		assertEquals(0, save.getLock());
		saveFromMenu(5);
		assertEquals(5, save.getLock());
		// A second save overwrites the single record instead of adding one, and the lock follows
		// the latest level.
		saveFromMenu(9);
		assertEquals(1, records());
		assertEquals(9, save.getLock());
		// Called with a record present, save keeps that one record and sets the lock back to 0,
		// which is the new-game reset.
		save.save();
		assertEquals(1, records());
		assertEquals(0, save.getLock());
	}

	@Test
	public void enteringBattleBuildsTheSavedLevelAndHandsItToTheGameScreen() throws Exception {
		saveFromMenu(3);
		int n = enterBattle();
		// The load must take more than 100 frames yet finish before the cap.
		assertTrue(n > 100 && n < 300);
		assertSame(ScreenManager.battleScreen, ScreenManager.current);
		assertEquals(3, GameScreen.getLevel());
		assertEquals(new GameMap(3).getWidth(), GameScreen.stageWidth);
		NpcController hero = (NpcController) hidden("monkey");
		assertArrayEquals(new NpcController(3).getBounds(), hero.getBounds());
		// The camera's top is placed 320 above the hero's bottom edge.
		assertEquals(hero.getBounds()[1] - 320, GameScreen.camera.getY());
		// The first int of the level's enemy data file is compared with the number of enemies the
		// manager holds on the stage.
		assertEquals(firstInt("/enmey_data/data3.data"), enemyCount());
		assertNotNull(hidden("door"));
		assertNotNull(hidden("npcManager"));
		Host.frames(game, 60); // the curtain opens and play runs with all parts
		assertEquals(1, ((Integer) hidden("state")).intValue());
	}

	@Test
	public void aLevelChangeReloadsMapAndEnemiesAndRestartsAtStep98() throws Exception {
		saveFromMenu(3);
		enterBattle();
		Host.frames(game, 40);
		GameScreen screen = ScreenManager.battleScreen;
		GameMap map = GameScreen.stage;
		Object enemies = hidden("enemies");
		Host.press(DOWN); // the hero at the door presses down
		// Hit type 4 over the whole stage while DOWN is held is what starts the level change here.
		GameScreen.handleHit(4, 1, new int[] {0, GameScreen.stageHeight, 0, GameScreen.stageWidth});
		int swapped = -1, finished = -1;
		for (int i = 0; i < 200 && finished < 0; i++) {
			Host.frames(game, 1);
			// swapped keeps the first frame on which the stage object changed. finished is set on
			// the first frame the dialog reports done, and that ends the loop.
			swapped = swapped < 0 && GameScreen.stage != map ? i : swapped;
			finished = ScreenManager.dialog.isFinished() ? i : -1;
		}
		// The map is swapped two frames before the bar finishes. Swapping no earlier than frame 97
		// matches a bar that restarts at step 98.
		assertEquals(2, finished - swapped);
		assertTrue(swapped >= 97);
		assertSame(screen, ScreenManager.current);
		assertEquals(4, GameScreen.getLevel());
		assertEquals(new GameMap(4).getWidth(), GameScreen.stageWidth);
		assertNotSame(enemies, hidden("enemies"));
		assertEquals(firstInt("/enmey_data/data4.data"), enemyCount());
		Host.frames(game, 40);
	}

	@Test
	public void loadingBelow100StepsNeverFinishes() {
		LoadingScreen loading = ScreenManager.dialog;
		loading.reset();
		// With a total below 100, the bar never finishes however many updates run.
		loading.setTotalSteps(60);
		for (int i = 0; i < 200; i++) {
			loading.update();
		}
		assertFalse(loading.isFinished());
		assertTrue(loading.isRunning());
		// Raising the total to 100 lets the same bar finish within 41 more updates.
		loading.setTotalSteps(100);
		for (int i = 0; i < 41; i++) {
			loading.update();
		}
		assertTrue(loading.isFinished());
		assertFalse(loading.isRunning());
	}

	/** The pixels inside the dialog box as painted. */
	static int[] shot(DialogBox box) {
		Image img = Image.createImage(240, 320);
		box.paint(img.getGraphics());
		int[] rgb = new int[218 * 68];
		// Copies the 218x68 area with its corner at (11, 221) of the 240x320 image, row by row
		// with a stride of 218.
		img.getRGB(rgb, 0, 218, 11, 221, 218, 68);
		return rgb;
	}

	static boolean blank(int[] rgb) {
		for (int i = 0; i < rgb.length; i++) {
			// A box filled with any single colour counts as blank, because each pixel is only
			// compared with the first.
			if (rgb[i] != rgb[0]) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void fireOrFivePagesTheLinesUntilTheTalkIsFinished() throws Exception {
		int lines = firstInt("/npc_data/dialog1.data");
		assertTrue(lines > 1);
		GameScreen.setLevel(2); // a later level played before: the battle screen still holds level 1's talk
		new GameScreen();
		DialogBox talk = (DialogBox) hidden("dialogBox");
		// The first page is kept so it can be compared again after the reset.
		int[] first = shot(talk), page = first;
		for (int i = 0; i < lines; i++) {
			assertFalse(DialogBox.isFinished());
			assertFalse(blank(page));
			Host.noKeys();
			talk.update();
			// An update with no key held must leave the page unchanged.
			assertArrayEquals(page, shot(talk));
			// FIRE and FIVE alternate so that both keys are shown to turn the page.
			Host.press(i % 2 == 0 ? FIRE : FIVE);
			talk.update();
			int[] next = shot(talk);
			assertFalse(java.util.Arrays.equals(page, next));
			page = next;
		}
		assertTrue(DialogBox.isFinished());
		assertTrue(blank(page));
		// isFinished and reset are static, so the finished flag is shared by every box; resetting
		// it makes this box paint its first page again.
		DialogBox.reset();
		assertFalse(DialogBox.isFinished());
		assertArrayEquals(first, shot(talk));
		// A box built for level 2 paints nothing, and a single FIRE marks the talk finished.
		DialogBox none = new DialogBox(2);
		assertTrue(blank(shot(none)));
		Host.press(FIRE);
		none.update();
		assertTrue(DialogBox.isFinished());
	}
}
