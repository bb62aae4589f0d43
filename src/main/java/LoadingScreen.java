/*
 * Runs a loading sequence one step per update call, building level objects at fixed step numbers
 * and drawing a progress bar whose width follows the step. The current ScreenManager mode picks
 * the script. When entering battle, it builds the player, enemies, sprites, map, effects, door,
 * NPCs and skills, and hands them to the battle screen at step 80. When already in battle, it
 * rebuilds only the map and enemies and restarts the battle screen at step 98. The step counter
 * only advances while it is below totalSteps, so finished is set only when setTotalSteps gives at
 * least 100 after reset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Screen{
	private boolean finished;
	private Image loadingTop;
	private Image loadingBottom;
	/**
	 * Static, so every instance shares it and it keeps its value across screens until reset.
	 */
	private static int step = 0;
	private int totalSteps;
	private EnemyManager enemies;
    private SpriteData enemy_spr;
    private SpriteData enemy_spr2;
    private SpriteData enemy_spr3;
    private SpriteData enemy_spr4;
    /**
     * Reused path list, cleared and refilled before each loadSprite call: the sprite file first,
     * then its sheet images, which is the order ImageCache expects.
     */
    private Vector sprite_path = new Vector();
    private int level;
	private NpcController player;
	private GameMap stage;
	private EffectPlayer effects;
	private Door door;
	private NpcManager npcs;
	private SkillPlayer skills;
	public  LoadingScreen() {

		this.loadingTop = ResourceLoader.loadImage("/loading_1.png");
		this.loadingBottom = ResourceLoader.loadImage("/loading_2.png");
	    finished =false;
	}
	
	/**
	 * The bottom image is drawn over the top one, clipped to a width of step*2+40: 40 pixels at
	 * step 0 and the full 240 at step 100.
	 */
	public final void render(Graphics g) {

		g.setColor(0);
        g.fillRect(0, 0, 240, 320);
			g.drawImage(loadingTop,0,80,Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, step*2+40, 320);
			g.drawImage(loadingBottom,0,80,Graphics.TOP | Graphics.LEFT);
			// Restores the full-screen clip so later drawing is not cut off.
			g.setClip(0, 0, 240, 320);

	}
	
	public final void update() {
    	  // On return to a level, step 1 drops the cached enemy sprites, so the null checks at
    	  // steps 22 to 30 load them again.
    	  if (ScreenManager.isReturningToLevel()) {
    		  if (step==1){
    			  enemy_spr=null;
    			  enemy_spr2 =null;
    			  enemy_spr3 =null;
    			  enemy_spr4 =null;
    		  }
    	  }
     if (ScreenManager.isEnteringBattle()) {
    	  if (step == 10){
    		  level = SaveManager.getInstance().getLock();
    		  // Levels outside 1 to 16 fall back to 1; a lock of 0 or 17 both load level 1.
    		  if (level<=0 || level>=17){
    			  level =1;
    		  }
    		  player = new NpcController(level);
    		  if (player == null){
        		  player = new NpcController(level);
    		  }else{
    			  player.loadNpcData(level);
    			  player.updateBounds();
    			  player.resetState();
                  player.setHealth(1000);
                  player.setEnergy(1000);
                  player.startIdle();
    		  }
    		  ScreenManager.battleScreen.setPlayer(player);
    		  
    	  }

    	  if (step == 20){
          	// Each builder checks for null first, so an object still held here is reused rather
          	// than rebuilt.
          	if (enemies == null){
          		enemies= new EnemyManager(level);
    		  }
    	  }

		  if (step == 22){
    		  if (enemy_spr == null){
                  sprite_path.removeAllElements();
                  sprite_path.addElement("/enmey1/enmey1.anu");
                  sprite_path.addElement("/enmey1/1.png");
                  sprite_path.addElement("/enmey1/2.png");
                  enemy_spr = ScreenManager.gameContext.loadSprite(sprite_path);
    		  }
		  }

		  if (step== 26){
    		  if (enemy_spr2 == null){
                  sprite_path.removeAllElements();
                  sprite_path.addElement("/enmey2/enmey2.anu");
                  sprite_path.addElement("/enmey2/1.png");
                  sprite_path.addElement("/enmey2/2.png");
                  enemy_spr2 = ScreenManager.gameContext.loadSprite(sprite_path);
    		  }
		  }
		  if (step== 28){
    		  if (enemy_spr3 == null){
                  sprite_path.removeAllElements();
                  sprite_path.addElement("/enmey3/enmey3.anu");
                  sprite_path.addElement("/enmey3/1.png");
                  sprite_path.addElement("/enmey3/2.png");
                  enemy_spr3 = ScreenManager.gameContext.loadSprite(sprite_path);
    		  }
		  }
		  if (step== 30){
    		  if (enemy_spr4 == null){
                  sprite_path.removeAllElements();
                  sprite_path.addElement("/enmey4/enmey4.anu");
                  sprite_path.addElement("/enmey4/1.png");
                  sprite_path.addElement("/enmey4/2.png");
                  enemy_spr4 = GameScreen.imageLoader.loadSprite(sprite_path);
    		  }
		  }
	    
    	  // Must come after the enemy manager (step 20) and all four sprite loads (steps 22 to
    	  // 30), because it builds the enemies from them.
    	  if (step== 36){
    		  enemies.setSprites(enemy_spr,enemy_spr2,enemy_spr3,enemy_spr4);
    	  }
		  if (step == 40){
			  if (stage == null){
				  stage = new GameMap(level);
			  }
		  }
		  if (step == 65){
	          if (effects== null){
				  effects = new EffectPlayer();
			  }
		  }
		  if (step == 68){
	          if (door== null){
				  door = new Door(level);
			  }
    	  }
		  if (step == 70){
	          if (npcs== null){
					npcs = new NpcManager(level);
	      	  }
		  }
		  if (step== 75){
	          if (skills== null){
				  skills = new SkillPlayer();
	      	  }
		  }
		  if (step== 80){
			  // After the handover this screen drops its references, so a later pass builds fresh
			  // objects. The camera is placed from the player's bounds, 320 pixels above
			  // bounds[1].
			  ScreenManager.battleScreen.enterStage(stage,enemies,effects,npcs, skills);
	          ScreenManager.battleScreen.setDoor(door);
	          stage= null;
	          enemies= null;
	          effects= null;
              door= null;
			  npcs= null;
			  skills= null;
			  GameScreen.setLevel(level);
			  GameScreen.camera.reset(player.getBounds()[2], player.getBounds()[1]-320);
			  System.gc();
		  }
    }
     if (ScreenManager.isInBattle()) {
		  // This script uses the level already stored in GameScreen and the sprites these fields
		  // still hold from the entering script.
		  int level= GameScreen.level;
          if (step == 40 ){
			  if (stage == null){
				  stage = new GameMap(level);
			  }
		  }
		  if (step == 60 ){
			  if (enemies == null){
				  enemies= new EnemyManager(level);
			  }
		  }
		  if (step == 95){
        		 enemies.setSprites(enemy_spr,enemy_spr2,enemy_spr3,enemy_spr4);
		  }
		  if (step== 98){
			  ScreenManager.battleScreen.restart(stage,enemies);
	          stage= null;
	          enemies= null;
		  }
    }

    if (step == 100){
		  finished = true;
	  }
      if (step < totalSteps) {
    	  step++;
      }
	}
	
	public final boolean isFinished() {
		return finished;
	}
	/**
	 * True only for steps 1 to 99 before completion; step 0 counts as not started.
	 */
	public final boolean isRunning() {
		if(finished){
			return false;
		}
		if (step>0){
		 if (step<100)
		   return true;
		}
		return false;
	}
	public final void reset() {
		// A totalSteps of 0 halts stepping until setTotalSteps is called again.
		totalSteps=0;
		step = 0;
		finished = false;
	}
	public final void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}

}
