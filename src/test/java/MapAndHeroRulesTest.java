import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * GameMap.getBlockedRects on a real level, and the hero's ground, wall and ceiling checks as
 * GameScreen feeds them in play. The layout the level generator guarantees (ground under the
 * start, a wall two tiles high standing on it, a one-row platform three tiles up before the wall) is
 * located through the map's own query, not hard-coded.
 */
public class MapAndHeroRulesTest {
	/**
	 * Level 2 is used because it has no NPC, so FIRE can only attack.
	 */
	static final int LEVEL = 2; // no NPC on it, so fire only attacks
	/**
	 * Key masks as GameCanvas sets them.
	 */
	static final int LEFT = 0x1000, RIGHT = 0x2000, UP = 0x400, DOWN = 0x800, FIRE = 0x4000;
	GameScreen game;
	NpcController hero;
	GameMap map;
	int[] start;
	/**
	 * Every rect is {top, bottom, left, right}; 0 in a slot means the channel found nothing there.
	 */
	int tile, ground, wallLeft, wallRight, wallTop, platLeft, platBottom;

	@Before
	public void play() {
		Host.boot();
		new ScreenManager();
		GameScreen.setLevel(LEVEL);
		game = new GameScreen();
		hero = new NpcController(LEVEL);
		game.setPlayer(hero);
		EnemyManager none = new EnemyManager(0); // no such enemy file: nobody in the way
		none.setSprites(null, null, null, null);
		map = new GameMap(LEVEL);
		game.enterStage(map, none, new EffectPlayer(), new NpcManager(LEVEL), new SkillPlayer());
		game.setDoor(new Door(LEVEL));
		GameScreen.resumeGame();
		start = hero.getBounds();
		// Any cell of the bottom row spans exactly one tile, so its width is the tile size.
		int[] cell = row(map.getHeight() - 1)[0];
		tile = cell[3] - cell[2];
		// Walks down from the hero's top until the column under its left edge reports a ground
		// top. This never ends if the level has no ground under the start.
		for (int y = start[1]; ground == 0; y++) {
			ground = row(y)[start[2] / tile][0];
		}
		// low is the first wall tile above the ground, high is the second, and plat is two tiles
		// and one pixel up, the platform row.
		int[][] low = row(ground - 1), high = row(ground - tile - 1), plat = row(ground - 2 * tile - 1);
		for (int c = 0; c < low.length; c++) {
			// The first blocked cell in low starts the wall. Later cells only extend it while they
			// touch wallRight, so a second wall further on is ignored.
			if (low[c][1] != 0 && (wallRight == 0 || wallRight == low[c][2])) {
				wallLeft = wallRight == 0 ? low[c][2] : wallLeft;
				wallTop = high[c][0];
				wallRight = low[c][3];
			}
			// Only the first platform cell is kept: its left edge and its bottom.
			if (plat[c][1] != 0 && platLeft == 0) {
				platLeft = plat[c][2];
				platBottom = plat[c][1];
			}
		}
	}

	/** One row of tiles as channel 3 reports it for a box spanning the whole map. */
	int[][] row(int y) {
		// A zero-height box across the whole map, so each tile column answers once.
		return map.getBlockedRects(new int[] {y, y, 0, map.getWidth()}, 3);
	}

	static int[] box(int left, int bottom) {
		// The hero-sized 40x40 box whose bottom is bottom and left edge is left.
		return new int[] {bottom - 40, bottom, left, left + 40};
	}

	void step(int keys) {
		Host.press(keys);
		game.update();
		Host.noKeys();
	}

	void letGo() {
		// Letting go of both horizontal keys stops the run, so the following jump starts from
		// standing.
		GameCanvas.releasedKeys = LEFT | RIGHT;
		game.update();
		GameCanvas.releasedKeys = 0;
	}

	void steps(int keys, int n) {
		for (int i = 0; i < n; i++) {
			step(keys);
		}
	}

	/** The sprite sequence the hero shows (NpcController's SEQ_ numbers). */
	int sequence() {
		return Host.num(hero, "animationId");
	}

	@Test
	public void groundChannelGivesTheTileTopUnderTheFeetAndRaisesItOverATwoTileStep() {
		assertTrue(ground > start[1] && wallLeft > 0 && platBottom > 0);
		int column = start[2] / tile;
		// Standing puts the box bottom 5 px below the ground top. Each rect answers for one tile
		// column, in order from the hero's own column.
		for (int[] r : map.getBlockedRects(box(start[2], ground + 5), 0)) {
			assertEquals(ground, r[0]);
			assertArrayEquals(new int[] {column * tile, ++column * tile}, new int[] {r[2], r[3]});
		}
		// At the start height the hero is still in the air, so no ground is reported.
		for (int[] r : map.getBlockedRects(start, 0)) {
			assertEquals(0, r[0]);
		}
		// Standing against the wall, the ground answer jumps to the wall's top, two tiles higher.
		assertEquals(wallTop, map.getBlockedRects(box(wallLeft, ground - 1), 0)[0][0]);
	}

	@Test
	public void sideAndAboveChannelsReportTheWallAndThePlatform() {
		// This box's right edge is one pixel inside the wall.
		for (int[] r : map.getBlockedRects(box(wallLeft - 39, ground + 5), 1)) {
			assertEquals(wallLeft, r[2]);
		}
		// This box's left edge is one pixel inside the wall from its right side.
		for (int[] r : map.getBlockedRects(box(wallRight - 1, ground + 5), 2)) {
			assertEquals(wallRight + 5, r[3]);
		}
		int[][] right = map.getBlockedRects(box(start[2], ground + 5), 1);
		int[][] left = map.getBlockedRects(box(start[2] + 40, ground + 5), 2);
		// In the open, at least one side rect is empty.
		assertEquals(0, Math.min(right[0][2], right[1][2]));
		assertEquals(0, Math.min(left[0][3], left[1][3]));
		// The box top sits 10 px inside the platform's bottom.
		for (int[] r : map.getBlockedRects(box(platLeft, platBottom + 30), 3)) {
			assertEquals(platBottom, r[1]);
		}
		for (int[] r : map.getBlockedRects(box(start[2], platBottom + 30), 3)) {
			assertEquals(0, r[1]);
		}
	}

	@Test
	public void heroFallsFromItsStartAndLandsOnTheGround() {
		// 30 frames are enough to fall from the start and settle.
		steps(0, 30);
		assertEquals(ground + 5, hero.getBounds()[1]);
		assertEquals(0, hero.getVelocityY());
		assertEquals(start[2], hero.getBounds()[2]);
	}

	@Test
	public void wallsAndStageEdgesStopTheHero() {
		steps(0, 30);
		steps(LEFT, 20);
		// The stage's left edge stops the hero, give or take one step.
		assertTrue(hero.getBounds()[2] >= 0 && hero.getBounds()[2] <= 10);
		// a wall lets the hero in by one step at most, then pushes it out
		for (int i = 0; i < 80; i++) {
			step(RIGHT);
			assertTrue(hero.getBounds()[3] <= wallLeft + 10);
		}
		assertTrue(hero.getBounds()[3] >= wallLeft - 10);
		// over the wall with a double jump, then on to the end of the stage
		step(RIGHT | UP);
		// The second jump only counts once the hero is falling (velocity above 0).
		while (hero.getVelocityY() <= 0) {
			step(RIGHT);
		}
		step(RIGHT | UP);
		steps(RIGHT, 100);
		assertTrue(Math.abs(hero.getBounds()[3] - map.getWidth()) <= 10);
		for (int i = 0; i < 100; i++) {
			step(LEFT);
			assertTrue(hero.getBounds()[2] >= wallRight - 10);
		}
		assertTrue(hero.getBounds()[2] <= wallRight + 15);
	}

	@Test
	public void platformStopsAJumpThatRisesInTheOpen() {
		steps(0, 30);
		int top = hero.getBounds()[0];
		// In the open, the jump stays below the height that would touch the platform.
		assertTrue(jumpPeak() < platBottom - 40);
		while (hero.getBounds()[2] < platLeft) {
			step(RIGHT);
		}
		letGo();
		// Under the platform, the peak is held near the platform's bottom, allowing up to 20 px of
		// overshoot.
		assertTrue(jumpPeak() >= Math.min(top, platBottom) - 20);
	}

	/** Jumps from standing and returns the highest top reached before landing. */
	int jumpPeak() {
		int peak = hero.getBounds()[0];
		step(UP);
		// Sequences 0 and 1 count as being back on the ground. The 40-frame cap keeps a jump that
		// never lands from looping forever.
		for (int i = 0; i < 40 && sequence() > 1; i++) {
			peak = Math.min(peak, hero.getBounds()[0]);
			step(0);
		}
		assertTrue(sequence() <= 1);
		return peak;
	}

	@Test
	public void aFallingHeroJumpsOnceMoreToEitherSide() {
		steps(0, 30);
		for (int side : new int[] {RIGHT, LEFT}) {
			step(side | UP);
			while (hero.getVelocityY() <= 0) {
				step(0);
			}
			step(UP);
			// The double jump sets velocity to -20 up and 5 toward the side held on the first
			// jump.
			assertEquals(-20, hero.getVelocityY());
			assertEquals(side == RIGHT ? 5 : -5, hero.getVelocityX());
			while (hero.getVelocityY() <= 0) {
				step(0);
			}
			step(UP);
			// A third UP in the same fall has no effect: the hero keeps falling.
			assertTrue(hero.getVelocityY() > 0);
			steps(0, 30);
		}
	}

	@Test
	public void fireRunsTheThreeStepComboThenStartsOver() {
		steps(0, 30);
		int[] seqs = new int[4];
		for (int i = 0; i < 4; i++) {
			step(FIRE);
			seqs[i] = sequence();
			// Facing right, every combo step's hit box reaches past the hero's right edge.
			assertTrue(hero.getHitBox()[3] > hero.getBounds()[3]);
			// Waits for the idle sequence, so the next FIRE continues the combo rather than being
			// taken mid-swing.
			for (int n = 0; n < 20 && sequence() != 1; n++) {
				step(0);
			}
		}
		assertArrayEquals(new int[] {5, 7, 9, 5}, seqs);
	}

	@Test
	public void downDefendsStopsTheHeroAndTakesAHitWithoutFlinching() {
		steps(0, 30);
		steps(RIGHT, 2);
		step(RIGHT | DOWN);
		int x = hero.getBounds()[2];
		// DOWN while running switches to the defend sequence.
		assertEquals(11, sequence());
		hero.takeHit(50);
		step(0);
		assertEquals(11, sequence());
		// The hero starts with 1000 health, so 1000 - 50 leaves 950.
		assertEquals(950, hero.getHealth());
		assertEquals(x, hero.getBounds()[2]);
		steps(0, 20);
		hero.takeHit(50);
		step(0);
		// After 20 idle frames the guard is down, and a hit shows sequence 25.
		assertEquals(25, sequence());
	}
}
