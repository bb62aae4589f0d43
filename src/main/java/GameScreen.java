/*
 * Runs the in-level game loop as a frame-driven state machine. update() reads
 * GameCanvas.pressedKeys and the integer state to decide which subsystems advance that frame, and
 * render() draws the same subsystems back to front, adding the overlay that belongs to the current
 * state. The collaborators are held mostly in static fields, so the static callbacks handleHit,
 * healPlayer, restorePlayerEnergy and resumeGame can reach them from other classes. setPlayer must
 * come before enterStage, which builds the camera from the player's bounds. restart rebinds the
 * map and enemies for a new level, and release drops the references. Health and energy carry
 * across level changes by passing through statusBar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
   private static NpcController monkey;
   public static GameMap stage;
   public static Player2 camera;
   private static EnemyManager enemies;
   private static EffectPlayer effectPlayer;
   public static ResourceLoader imageLoader;
   private SkillPlayer skillPlayer;
   private static CurtainEffect curtain;
   private static StatusBar statusBar;
   /**
    * Current mode of the frame loop. The values handled here are 0 curtain running, 1 normal play,
    * 3 gameImages overlay, 4 level advance, 5 curtain restart, 6 mainMenuPanel, 7 dialog, 9 game
    * end and 10 pause. render() draws nothing at all in state 4.
    */
   private static int state;
   private static MainMenuScreen mainMenuPanel;
   private static DialogBox dialogBox;
   private static Door door;
   private static NpcManager npcManager;
   private static AttackCounter attackCounter;
   private static HurtNumbers hurtNumbers;
   private static PauseScreen pauseScreen;
   private static GameEndScreen gameEndScreen;
   private static GameImages gameImages;
   private static LightPool lightPool;
   /**
    * Camera rectangle copied from camera at the top of each play frame. Every subsystem updated in
    * that frame therefore sees the same view, even after camera.update has moved the camera.
    */
   private int cameraX;
   private int cameraY;
   private int cameraWidth;
   private int cameraHeight;
   /**
    * Starts at 1 from the static initializer and is raised by one in state 4. It selects the door
    * that is built, the NPC data that is loaded and whether the NPC layer runs at all.
    */
   static int level;
   public static int stageWidth;
   public static int stageHeight;
   /**
    * Set by handleHit when the player stands in a door rect and presses key bit 2048 or 256.
    * update() then turns it into a level advance.
    */
   private static boolean levelUnlocked;
   private Image mnumImage;
   private Image mnumIconImage;
   private int endFrameCount;
   /**
    * Set in state 4 after the next screen is requested. On the next update() it makes
    * endFrameCount reach 1, and that frame rebuilds the curtain and door for the new level.
    */
   private boolean levelChanged;

   /**
    * level is not reset here. The dialog box holds level 1's talk, the only level with an NPC.
    */
   public GameScreen() {
      // Loading progress is reported as 30 before the images and overlays are created, and as 100
      // once they all exist.
      ScreenManager.setLoadingSteps(30);
      imageLoader = new ResourceLoader();
      this.mnumImage = ResourceLoader.loadImage("/mnum_img.png");
      this.mnumIconImage = ResourceLoader.loadImage("/mnum.png");
      curtain = new CurtainEffect();
      statusBar = new StatusBar();
      dialogBox = new DialogBox(1);
      lightPool = new LightPool();
      attackCounter = new AttackCounter();
      hurtNumbers = new HurtNumbers();
      gameEndScreen = new GameEndScreen();
      gameImages = new GameImages();
      pauseScreen = new PauseScreen();
      // Starting in state 0 lets the curtain play before the player is drawn or moves.
      state = 0;
      levelUnlocked = false;
      ScreenManager.setLoadingSteps(100);
   }

   /**
    * Must be called before enterStage, restart or any frame, because those all dereference the
    * player without a null check.
    */
   public final void setPlayer(NpcController player) {
      monkey = player;
   }

   public final void enterStage(GameMap map, EnemyManager enemyManager, EffectPlayer effects, NpcManager npcs, SkillPlayer skills) {
      stage = map;
      stageWidth = map.getWidth();
      stageHeight = map.getHeight();
      enemies = enemyManager;
      mainMenuPanel = new MainMenuScreen();
      effectPlayer = effects;
      npcManager = npcs;
      this.skillPlayer = skills;
      // The camera starts at the player's left edge and 320 pixels, one screen height, above its
      // bottom edge. A player whose bottom is 500 gives a camera y of 180.
      camera = new Player2(monkey.getBounds()[2], monkey.getBounds()[1] - 320);
   }

   public final void setDoor(Door newDoor) {
      door = newDoor;
   }

   public final void render(Graphics g) {
      // Nothing is drawn in state 4, the single frame in which the level advance is requested.
      if (state != 4) {
         if (stage != null) {
            stage.draw(g);
         }

         // Every layer after the map is drawn with the full 240x320 clip.
         g.setClip(0, 0, 240, 320);
         if (enemies != null) {
            enemies.draw(g);
         }

         // NPCs exist only on level 1, so they are drawn only there.
         if (level == 1 && npcManager != null) {
            npcManager.render(g);
         }

         // The player stays hidden while the curtain runs in state 0.
         if (state != 0 && monkey != null) {
            monkey.draw(g);
         }

         if (effectPlayer != null) {
            effectPlayer.render(g);
         }

         if (this.skillPlayer != null) {
            this.skillPlayer.draw(g);
         }

         if (statusBar != null) {
            statusBar.render(g);
         }

         if (door != null) {
            door.draw(g);
         }

         if (attackCounter != null) {
            attackCounter.draw(g);
         }

         if (hurtNumbers != null) {
            hurtNumbers.draw(g);
         }

         if (lightPool != null) {
            lightPool.draw(g);
         }

         if (this.mnumImage != null) {
            // Anchored to the bottom-right corner of the screen. A 40x20 image lands at (200,
            // 300).
            g.drawImage(this.mnumImage, 240 - this.mnumImage.getWidth(), 320 - this.mnumImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         if (this.mnumIconImage != null) {
            g.drawImage(this.mnumIconImage, 0, 320 - this.mnumImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         // Per-state overlays sit above the play field and status layers. The curtain is drawn
         // after them so that it covers everything.
         if (state == 6 && mainMenuPanel != null) {
            mainMenuPanel.render(g);
            System.out.println("state=" + MainMenuScreen.mode);
         }

         if (state == 7 && dialogBox != null) {
            dialogBox.paint(g);
         }

         if (state == 9 && gameEndScreen != null) {
            gameEndScreen.draw(g);
         }

         if (state == 10 && pauseScreen != null) {
            pauseScreen.draw(g);
         }

         if (state == 3 && gameImages != null) {
            gameImages.draw(g);
         }

         if (curtain != null) {
            curtain.paint(g);
         }

         // Lights are moved and collected here at the end of drawing, not in update(). They aim at
         // the player's left and top edges and use the camera values saved by the last play frame.
         lightPool.update(this.cameraX, this.cameraY, monkey.getBounds()[2], monkey.getBounds()[0]);
      }
   }

   public final void update() {
      // The level rebuild runs on the first frame after state 4. It sets state 5, which the check
      // further down turns into a curtain reset and state 0 within this same call.
      if (this.levelChanged) {
         ++this.endFrameCount;
         if (this.endFrameCount == 1) {
            enemies.pause();
            curtain = null;
            door = null;
            camera.reset(monkey.getBounds()[2], monkey.getBounds()[1] - 320);
            curtain = new CurtainEffect();
            door = new Door(level);
            // Health and energy come back from statusBar, which holds the values copied from the
            // player during the last play frame.
            monkey.setHealth(statusBar.getHp());
            monkey.setEnergy(statusBar.getMp());
            state = 5;
            this.levelChanged = false;
            this.endFrameCount = 0;
         }
      }

      // Bit 32768 switches to pause (state 10), but only from play.
      if ((GameCanvas.pressedKeys & 32768) != 0) {
         switch (state) {
            case 1:
               state = 10;
               break;
            default:
               break;
         }
      }

      // Bit 65536 opens the menu panel from play or returns from pause to play.
      // GameCanvas.clearKeyState() is then called whatever the state was.
      if ((GameCanvas.pressedKeys & 65536) != 0) {
         switch (state) {
            case 1:
               state = 6;
               break;
            case 10:
               state = 1;
         }

         System.out.println("按右软键了");
         GameCanvas.clearKeyState();
      }

      // Bit 16384 is a second way out of pause.
      if ((GameCanvas.pressedKeys & 16384) != 0 && state == 10) {
         state = 1;
      }

      // Level 1 only. An NPC trigger opens the dialog. Once the dialog has finished, play resumes
      // unless paused, in the menu or at the game end.
      if (level == 1) {
         if (npcManager.findTriggered() != -1) {
            state = 7;
         }

         if (DialogBox.isFinished() && state != 10 && state != 6 && state != 9) {
            state = 1;
         }
      }

      // The curtain advances one step per frame in state 0. The check after the play block
      // switches to play once the curtain reports finished.
      if (state == 0 && curtain != null) {
         curtain.step();
      }

      // State 5 resets the curtain and falls back to state 0, so the curtain plays again from its
      // start.
      if (state == 5) {
         if (curtain != null) {
            curtain.reset();
         }

         state = 0;
      }

      if (state == 6 && mainMenuPanel != null) {
         mainMenuPanel.update();
      }

      if (state == 7 && dialogBox != null) {
         dialogBox.update();
      }

      if (state == 9 && gameEndScreen != null) {
         gameEndScreen.update();
      }

      if (state == 3 && gameImages != null) {
         gameImages.update();
      }

      // Only in state 1 does the world move. The status bar and NPCs come first, then collision
      // data and the player, then the camera following the player's velocity and facing, and then
      // the map, effects, skills and counters. All of them use the camera values captured at the
      // top of this block.
      if (state == 1) {
         this.cameraX = camera.getX();
         this.cameraY = camera.getY();
         this.cameraWidth = camera.getWidth();
         this.cameraHeight = camera.getHeight();
         // This copy is what the level rebuild and restart() read back as the player's health and
         // energy.
         statusBar.setValues(monkey.getHealth(), monkey.getEnergy());
         npcManager.update(monkey.getBounds()[2], monkey.getBounds()[1], this.cameraX, this.cameraY);
         // getBlockedRects queries the map for four channels, 0 to 3: ground, right side, left
         // side and above. Their results are fed to the player before it moves. Energy then goes
         // up by 1 every frame.
         monkey.setGroundData(stage.getBlockedRects(monkey.getBounds(), 0));
         monkey.setRightWallData(stage.getBlockedRects(monkey.getBounds(), 1));
         monkey.setLeftWallData(stage.getBlockedRects(monkey.getBounds(), 2));
         monkey.setCeilingData(stage.getBlockedRects(monkey.getBounds(), 3));
         monkey.setEnergy(monkey.getEnergy() + 1);
         enemies.updateView(this.cameraX, this.cameraY, this.cameraWidth, this.cameraHeight);
         // Enemies get the player's left edge and bottom as their reference point before the
         // player moves this frame.
         enemies.baseX = monkey.getBounds()[2];
         enemies.baseY = monkey.getBounds()[1];
         monkey.update(this.cameraX, this.cameraY);
         door.update(this.cameraX, this.cameraY);
         camera.setSpeedX(monkey.getVelocityX());
         camera.setSpeedY(monkey.getVelocityY());
         camera.setDirection(monkey.getFacing());
         camera.update(monkey.getBounds()[2], monkey.getBounds()[0]);
         stage.setCamera(this.cameraX, this.cameraY);
         effectPlayer.update(this.cameraX, this.cameraY);
         this.skillPlayer.update(this.cameraX, this.cameraY, this.cameraWidth, this.cameraHeight);
         attackCounter.update();
         attackCounter.updateSprite();
         hurtNumbers.setCamera(this.cameraX, this.cameraY);
         // Energy at 350 becomes 150 and skill 3 is cast. At 150 it becomes -50 and nothing is
         // cast. At 50 it becomes -150 and is clamped to -100. The cost of 200 is charged whether
         // or not the cast happens.
         if (monkey.isRecoveryFinished()) {
            monkey.setEnergy(monkey.getEnergy() - 200);
            if (monkey.getEnergy() > 0) {
               this.skillPlayer.cast(3, monkey.getBounds()[2], monkey.getBounds()[1], monkey.getFacing());
            }

            if (monkey.getEnergy() < -100) {
               monkey.setEnergy(-100);
            }
         }

         // Same rule as above, casting skill 4.
         if (monkey.isSecondRecoveryFinished()) {
            monkey.setEnergy(monkey.getEnergy() - 200);
            if (monkey.getEnergy() > 0) {
               this.skillPlayer.cast(4, monkey.getBounds()[2], monkey.getBounds()[1], monkey.getFacing());
            }

            if (monkey.getEnergy() < -100) {
               monkey.setEnergy(-100);
            }
         }
      }

      // Any state except menu, dialog and pause is switched to play once the curtain has finished;
      // this is how state 0 ends.
      if (curtain != null && curtain.isFinished() && state != 6 && state != 7 && state != 10) {
         state = 1;
      }

      // levelUnlocked is only cleared below level 17. From level 17 on, the flag stays set and
      // state 3 is asserted every frame, until a new GameScreen clears it.
      if (levelUnlocked) {
         if (level < 17) {
            levelUnlocked = false;
            state = 4;
         } else {
            state = 3;
         }
      }

      // State 4 lasts one frame. level goes up, screen 7 is requested with cleanup enabled, and
      // levelChanged makes the next update() rebuild the curtain and door.
      if (state == 4) {
         ++level;
         ScreenManager.showDialog();
         ScreenManager.enableCleanup();
         ScreenManager.requestScreen(7);
         ScreenManager.setLoadingSteps(100);
         this.levelChanged = true;
      }

      // This check comes last, so a finished death overrides any state set earlier in the frame.
      if (monkey != null && monkey.isDeathFinished()) {
         state = 9;
      }

   }

   /**
    * Rebinds the map and enemy manager for the current level while keeping the existing player and
    * camera. NPC data for level is reloaded, health and energy come from statusBar, and the camera
    * is reset to the same start used by enterStage. Enemies resume here after the pause issued
    * during the level rebuild.
    */
   public final void restart(GameMap map, EnemyManager enemyManager) {
      stage = map;
      enemies = enemyManager;
      enemies.resume();
      stageWidth = map.getWidth();
      stageHeight = map.getHeight();
      monkey.loadNpcData(level);
      monkey.updateBounds();
      monkey.setHealth(statusBar.getHp());
      monkey.setEnergy(statusBar.getMp());
      camera.reset(monkey.getBounds()[2], monkey.getBounds()[1] - 320);
   }

   public static void resumeGame() {
      state = 1;
   }

   /**
    * rect uses the layout [top, bottom, left, right], the same as the player's bounds. Type 0
    * hurts the player, types 1 and 3 damage enemies, type 4 handles the door, and any other type
    * does nothing.
    */
   public static void handleHit(int type, int enemyIndex, int[] rect) {
      int top = rect[0];
      int bottom = rect[1];
      int left = rect[2];
      int right = rect[3];
      switch (type) {
         case 0: {
            int playerTop = monkey.getBounds()[0];
            int playerLeft = monkey.getBounds()[2];
            if (enemies.isInRect(rect) > 0) {
               monkey.takeHit(50);
               effectPlayer.spawn(playerLeft + 6, playerTop + 15);
            }

            return;
         }
         case 1: {
            int[] hitBox = monkey.getHitBox();
            int hitTop = hitBox[0];
            int hitBottom = hitBox[1];
            int hitLeft = hitBox[2];
            int hitRight = hitBox[3];
            if (top <= hitBottom && bottom >= hitTop && left <= hitRight && right >= hitLeft) {
               // Damage is 50 plus the clock in milliseconds mod 50, so it ranges from 50 to 99.
               // At 1234567 ms it is 50 + 17 = 67.
               int damage = 50 + (int)(System.currentTimeMillis() % 50L);
               enemies.damageEnemy(enemyIndex, damage);
               // The spark, damage number, light and attack count are produced only when the enemy
               // survives the hit.
               if (!enemies.removeIfDead(enemyIndex)) {
                  effectPlayer.spawn(enemies.getEnemyX(enemyIndex) + 15, enemies.getEnemyY(enemyIndex) - 25);
                  hurtNumbers.spawn(enemies.getEnemyX(enemyIndex) + 15, enemies.getEnemyY(enemyIndex) - 50, damage);
                  lightPool.spawn(enemies.getEnemyX(enemyIndex) + 15, enemies.getEnemyY(enemyIndex) - 50 + (int)System.currentTimeMillis() % 50, monkey.getBounds()[2], monkey.getBounds()[0]);
                  attackCounter.increment();
               }

               return;
            }
            break;
         }
         // Every enemy in the hit list is damaged and counted, and gets a damage number and a
         // light. Only the spark is skipped for enemies that removeIfDead removes.
         case 3:
            if (enemies.countInRect(rect) > 0) {
               for(int i = 0; i < enemies.getHitList().length; ++i) {
                  if (enemies.getHitList().length > 0) {
                     int damage = 50 + (int)(System.currentTimeMillis() % 50L);
                     enemies.damageEnemy(enemies.getHitList()[i], damage);
                     attackCounter.increment();
                     if (!enemies.removeIfDead(enemies.getHitList()[i])) {
                        effectPlayer.spawn(enemies.getEnemyX(enemies.getHitList()[i]) + 15, enemies.getEnemyY(enemies.getHitList()[i]) - 25);
                     }

                     hurtNumbers.spawn(enemies.getEnemyX(enemies.getHitList()[i]) + 15, enemies.getEnemyY(enemies.getHitList()[i]) - 50, damage);
                     lightPool.spawn(enemies.getEnemyX(enemies.getHitList()[i]) + 15, enemies.getEnemyY(enemies.getHitList()[i]) - 50 + (int)System.currentTimeMillis() % 50, monkey.getBounds()[2], monkey.getBounds()[0]);
                  }
               }
            }
            break;
         // Overlap with the door rect opens the door. While open, key bit 2048 or 256 sets
         // levelUnlocked. Without overlap the door is closed.
         case 4: {
            int playerTop = monkey.getBounds()[0];
            int playerBottom = monkey.getBounds()[1];
            int playerLeft = monkey.getBounds()[2];
            if (left <= monkey.getBounds()[3] && right >= playerLeft && top <= playerBottom && bottom >= playerTop) {
               door.setOpen(true);
               if ((GameCanvas.pressedKeys & 2048) != 0 || (GameCanvas.pressedKeys & 256) != 0) {
                  levelUnlocked = true;
               }
               break;
            }

            door.setOpen(false);
            return;
         }
         default:
            break;
      }

   }

   public static void healPlayer(int amount) {
      monkey.heal(1);
   }

   public static void restorePlayerEnergy(int amount) {
      monkey.restoreEnergy(1);
   }

   /**
    * Releases or disposes the objects that offer it, then nulls the level's references. The player
    * is kept but returned to level-1 NPC data and updated at (0, 0). level itself is left
    * unchanged.
    */
   public final void release() {
      imageLoader = null;
      monkey.loadNpcData(1);
      monkey.update(0, 0);
      stage.release();
      stage = null;
      camera = null;
      enemies.release();
      enemies = null;
      effectPlayer.release();
      effectPlayer = null;
      this.skillPlayer.dispose();
      this.skillPlayer = null;
      curtain = null;
      statusBar = null;
      mainMenuPanel = null;
      DialogBox.reset();
      dialogBox = null;
      door = null;
      npcManager.dispose();
      npcManager = null;
      attackCounter = null;
      hurtNumbers = null;
      pauseScreen = null;
      lightPool = null;
      System.gc();
      System.out.println("clean resource in game_screen");
   }

   public static int getLevel() {
      return level;
   }

   public static void setLevel(int newLevel) {
      level = newLevel;
   }

   static {
      // Runs once per class load, so new GameScreen instances keep whatever level was reached.
      level = 1;
      levelUnlocked = false;
   }
}
