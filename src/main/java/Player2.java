/**
 * Moves a 240 by 320 box that chases a target point and can shake. Each update first sets speeds
 * from where the target sits. Horizontally the box moves only toward its facing side: facing right
 * while target x exceeds x + 80, facing left while it is below x + 160. Vertically it moves while
 * the target is outside the middle third. State 6 or 7 then drives a 20-frame horizontal or
 * vertical shake, during which chasing sets no new speeds. Finally the speeds are added to the
 * position, which is clamped to the stage size read from GameScreen at construction and reset.
 */
public final class Player2 {
   private int x;
   private int y;
   private int width;
   private int height;
   private int speedX;
   private int speedY;
   private int minX;
   private int maxX;
   private int minY;
   private int maxY;
   private boolean shakingHorizontally;
   private boolean shakingVertically;
   /**
    * Shared by both kinds of shake, and reaching 20 ends whichever shake is running.
    */
   private int shakeFrames;
   private int horizontalHoldCount;
   private int horizontalCount;
   private int verticalCount;
   private int verticalHoldCount;
   /**
    * Phase and hold flags each count 2 frames before handing over to the other, and each handover
    * flips the sign of the shake speed.
    */
   private boolean horizontalPhase = false;
   private boolean horizontalHold = false;
   private boolean verticalPhase = false;
   private boolean verticalHold = false;
   private int speedXMagnitude;
   private int speedYMagnitude;
   /**
    * 2 chases left and 3 chases right, and setDirection maps facing 0 and 1 onto these.
    */
   private int direction;
   /**
    * 6 starts a horizontal shake and 7 a vertical one, and a finished shake sets it back to 0.
    */
   private int state = 5;

   public Player2(int x, int y) {
      this.x = x;
      this.y = y;
      this.direction = 3;
      this.width = 240;
      this.height = 320;
      this.minX = 0;
      this.minY = 0;
      this.maxY = GameScreen.stageHeight;
      this.maxX = GameScreen.stageWidth;
   }

   /**
    * Facing left with x 0 and width 240, a target below 160 moves the box left by the stored
    * magnitude. Otherwise horizontal speed is zeroed, even during a shake.
    */
   public final void update(int targetX, int targetY) {
      // ---- Horizontal chase ----
      if (this.direction == 2 && targetX < this.x + this.width / 3 * 2) {
         if (!this.shakingHorizontally && !this.shakingVertically) {
            if (this.speedXMagnitude != 0) {
               this.speedX = -this.speedXMagnitude;
            } else {
               this.speedX = -10;
            }
         }
      } else if (this.direction == 2) {
         this.speedX = 0;
      }
      // Facing right with width 240, the box moves once the target passes x + 80.
      if (this.direction == 3 && targetX > this.x + this.width / 3) {
         if (!this.shakingHorizontally && !this.shakingVertically) {
            if (this.speedXMagnitude != 0) {
               this.speedX = this.speedXMagnitude;
            } else {
               this.speedX = 10;
            }
         }
      } else if (this.direction == 3) {
         this.speedX = 0;
      }

      // ---- Vertical chase ----
      if (targetY > this.y + this.height * 2 / 3 && !this.shakingHorizontally && !this.shakingVertically) {
         // Zero magnitude means setSpeedY was never called or was given 0, so a default step of 10
         // is used.
         if (this.speedYMagnitude != 0) {
            this.speedY = this.speedYMagnitude;
         } else {
            this.speedY = 10;
         }
      }
      if (targetY < this.y + this.height / 3 && !this.shakingHorizontally && !this.shakingVertically) {
         if (this.speedYMagnitude != 0) {
            this.speedY = -this.speedYMagnitude;
         } else {
            this.speedY = -10;
         }
      }
      // Inside the middle band, y + 106 to y + 213 for height 320, vertical speed is zeroed even
      // during a shake. The switch below can set it again.
      if (targetY <= this.y + this.height * 2 / 3 && targetY >= this.y + this.height / 3) {
         this.speedY = 0;
      }

      // ---- Shake states triggered by state field ----
      switch (this.state) {
         // While state stays 6 or 7, these cases run every frame, reapplying the starting shake
         // speed and phase before the counters below.
         case 6:
            System.out.println("state is shake left_right");
            this.speedX = 3;
            this.speedY = 0;
            this.horizontalPhase = true;
            this.shakingHorizontally = true;
            break;
         case 7:
            this.speedX = 0;
            this.speedY = -3;
            this.verticalPhase = true;
            this.shakingVertically = true;
            break;
      }

      // ---- Horizontal shake ----
      if (this.shakingHorizontally) {
         if (this.horizontalPhase) {
            ++this.horizontalCount;
            if (this.horizontalCount == 2) {
               this.horizontalPhase = false;
               this.horizontalHold = true;
               this.speedX = -3;
            }
         }
         if (this.horizontalHold) {
            ++this.horizontalHoldCount;
            if (this.horizontalHoldCount == 2) {
               this.horizontalHoldCount = 0;
               this.horizontalHold = false;
               this.horizontalPhase = true;
               this.horizontalCount = 0;
               this.speedX = 3;
            }
         }
         ++this.shakeFrames;
         if (this.shakeFrames == 20) {
            this.shakeFrames = 0;
            this.horizontalCount = 0;
            this.horizontalHoldCount = 0;
            this.shakingHorizontally = false;
            this.horizontalHold = false;
            this.horizontalPhase = false;
            this.speedX = 0;
            this.speedY = 0;
            // Resetting state to 0 stops the switch from restarting the shake on the next frame.
            this.state = 0;
         }
      }

      // ---- Vertical shake ----
      if (this.shakingVertically) {
         if (this.verticalPhase) {
            ++this.verticalCount;
            if (this.verticalCount == 2) {
               this.verticalPhase = false;
               this.verticalHold = true;
               this.speedY = 3;
            }
         }
         if (this.verticalHold) {
            ++this.verticalHoldCount;
            if (this.verticalHoldCount == 2) {
               this.verticalHoldCount = 0;
               this.verticalHold = false;
               this.verticalPhase = true;
               this.verticalCount = 0;
               this.speedY = -3;
            }
         }
         ++this.shakeFrames;
         if (this.shakeFrames == 20) {
            this.shakeFrames = 0;
            this.verticalCount = 0;
            this.verticalHoldCount = 0;
            this.shakingVertically = false;
            this.verticalPhase = false;
            this.verticalHold = false;
            this.speedX = 0;
            this.speedY = 0;
            this.state = 0;
         }
      }

      this.x += this.speedX;
      this.y += this.speedY;

      // Right and bottom clamps run before the left and top ones, so on a stage smaller than 240
      // by 320 the box ends at 0.
      if (this.x + this.width >= this.maxX) {
         this.x = this.maxX - this.width;
      }
      if (this.x <= 0) {
         this.x = 0;
      }
      if (this.y + this.height > this.maxY) {
         this.y = this.maxY - this.height;
      }
      if (this.y < 0) {
         this.y = 0;
      }
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setSpeedX(int speed) {
      // Stores only the magnitude, and update picks the sign from the direction or the target's
      // side.
      this.speedXMagnitude = Math.abs(speed);
   }

   public final void setDirection(int facing) {
      if (facing == 0) {
         this.direction = 2;
      }
      if (facing == 1) {
         this.direction = 3;
      }
   }

   public final void setSpeedY(int speed) {
      this.speedYMagnitude = Math.abs(speed);
   }

   /**
    * Restores position, size, bounds and direction like the constructor, but leaves speeds, shake
    * flags, counters and state untouched.
    */
   public final void reset(int x, int y) {
      this.x = x;
      this.y = y;
      this.direction = 3;
      this.width = 240;
      this.height = 320;
      this.minX = 0;
      this.minY = 0;
      this.maxY = GameScreen.stageHeight;
      this.maxX = GameScreen.stageWidth;
   }
}
