import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/**
 * The enemy state machine in Player and EnemyManager's hit tests, on a real level. Enemies are
 * stepped as GameScreen does it: the hero's x as target, updateView, then draw (which takes the
 * attack box from the sprite).
 */
public class EnemyRulesTest {
	/**
	 * Every test runs on level 2 with a GameScreen built by hand, not reached through the title.
	 */
	static final int LEVEL = 2;
	EnemyManager enemies;
	int x0, y0, view;

	@Before
	public void battle() {
		Host.boot();
		new ScreenManager();
		GameScreen.setLevel(LEVEL);
		GameScreen game = new GameScreen();
		game.setPlayer(new NpcController(LEVEL));
		enemies = new EnemyManager(LEVEL);
		// Four enemy sprites are loaded, with n from 1 to 4.
		enemies.setSprites(sprite(1), sprite(2), sprite(3), sprite(4));
		game.enterStage(new GameMap(LEVEL), enemies, new EffectPlayer(), new NpcManager(LEVEL), new SkillPlayer());
		game.setDoor(new Door(LEVEL));
		x0 = enemies.getEnemyX(0);
		y0 = enemies.getEnemyY(0);
		// The view starts 100 left of enemy 0, so the enemy is on screen.
		view = x0 - 100;
		frames(x0 + 300, 5); // lands, still standing, far from its target
	}

	static SpriteData sprite(int n) {
		Vector v = new Vector();
		// The .anu file must be element 0, and each following path is one group's sheet.
		v.addElement("/enmey" + n + "/enmey" + n + ".anu");
		v.addElement("/enmey" + n + "/1.png");
		v.addElement("/enmey" + n + "/2.png");
		return ScreenManager.gameContext.loadSprite(v);
	}

	/** Runs n frames with the hero at x target; returns how many of them enemy 0 hit a hero there. */
	int frames(int target, int n) {
		Graphics g = Host.screen.getGraphics();
		int hits = 0;
		for (int i = 0; i < n; i++) {
			enemies.baseX = target;
			// The order matters: the target first, then updateView, then draw, which sets the
			// attack box that isInRect tests.
			enemies.updateView(view, 0, 240, 320);
			enemies.draw(g);
			// Rectangles are {top, bottom, left, right}, so the hero is a 40-by-40 box standing on
			// y0.
			hits += enemies.isInRect(new int[] {y0 - 40, y0, target, target + 40});
		}
		return hits;
	}

	@Test
	public void patrolsWhileTheHeroIsFarThenWalksUpToIt() {
		int start = enemies.getEnemyX(0), max = start;
		for (int i = 0; i < 40; i++) {
			frames(start + 300, 1);
			max = Math.max(max, enemies.getEnemyX(0));
		}
		assertTrue(max > start + 10);
		// Patrol turns back, ending more than 10 left of its furthest point.
		assertTrue(enemies.getEnemyX(0) < max - 10);
		int target = enemies.getEnemyX(0) - 90;
		frames(target, 30);
		assertTrue(Math.abs(target - enemies.getEnemyX(0)) <= 40);
	}

	@Test
	public void attacksAHeroInReachAfterAPauseWithABoxInFront() {
		int target = enemies.getEnemyX(0) + 20;
		// The first 15 frames in reach bring no hit, which is the pause before the attack.
		assertEquals(0, frames(target, 15));
		assertTrue(frames(target, 10) > 0);
	}

	@Test
	public void aHitPushesTheEnemyBackwardsAndItRecovers() {
		for (int facing = 0; facing < 2; facing++) {
			int x = enemies.getEnemyX(0);
			enemies.damageEnemy(0, 60);
			frames(x + 300, 1);
			int push = enemies.getEnemyX(0) - x;
			// The push flips sign between the two rounds: +5 first, then -5 after the turn.
			assertEquals(facing == 0 ? 5 : -5, push);
			frames(x + 300, 2); // pushed for two frames, then back on its feet
			assertEquals(x + 2 * push, enemies.getEnemyX(0));
			frames(enemies.getEnemyX(0) + 60, 3); // turn to face right
		}
	}

	@Test
	public void aDeadEnemyPlaysItsDyingThenIsRemoved() {
		enemies.damageEnemy(0, 1000);
		frames(x0 + 300, 2);
		assertFalse(enemies.removeIfDead(0));
		int n = 0;
		while (!enemies.removeIfDead(0) && n++ < 20) {
			frames(x0 + 300, 1);
		}
		assertTrue(n > 1 && n < 20);
		// A removed enemy is parked at x -200, and any later damage reports it dead at once.
		assertEquals(-200, enemies.getEnemyX(0));
		enemies.damageEnemy(0, 60);
		assertTrue(enemies.removeIfDead(0));
	}

	@Test
	public void countInRectListsTheEnemiesWhoseBoxesOverlap() {
		int stage = GameScreen.stageWidth, x1 = enemies.getEnemyX(1);
		int all = enemies.countInRect(new int[] {0, GameScreen.stageHeight, 0, stage});
		assertTrue(all >= 3);
		// Only enemy 0 falls outside, so the hit list then holds indices 1 upward in order.
		assertEquals(all - 1, enemies.countInRect(new int[] {0, GameScreen.stageHeight, x1 + 20, stage}));
		int[] list = enemies.getHitList();
		for (int i = 0; i < list.length; i++) {
			assertEquals(i + 1, list[i]);
		}
		int x = enemies.getEnemyX(0), y = enemies.getEnemyY(0);
		assertEquals(1, enemies.countInRect(new int[] {y - 10, y - 5, x + 5, x + 6}));
		assertEquals(0, enemies.getHitList()[0]);
		// A band across the top 10 rows meets no enemy.
		assertEquals(0, enemies.countInRect(new int[] {0, 10, 0, stage}));
	}
}
