/*
 * Keeps a fixed pool of 20 floating damage numbers in parallel arrays indexed by slot. spawn
 * claims the first free slot. setCamera runs once per frame and also raises each active number 6
 * pixels, freeing the slot once the rise reaches lifeTime. draw paints the active slots from one
 * sprite whose frames 0 to 9 are the digits, right-aligned on the spawn x. When every slot is
 * busy, spawn drops the number.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HurtNumbers {
   private Vector resourcePaths;
   private Actor digitSprite;
   private int[] startX;
   private int[] startY;
   private int cameraX;
   private int cameraY;
   /**
    * Slot state is 0 for free, 1 for showing and 2 for expiring. setCamera clears a 2 back to 0 in
    * the same call that sets it.
    */
   private int[] active;
   /**
    * With a step of 6 the rise goes 6, 12, ..., 78, then reaches 84 on the 14th call, which frees
    * the slot.
    */
   private int lifeTime = 80;
   private int[] values;
   private int[] riseOffset;

   public HurtNumbers() {
      this.initSlots();
      this.resourcePaths = new Vector();
      this.resourcePaths.addElement("/hurt_num/hurt_num.anu");
      this.resourcePaths.addElement("/hurt_num/0.png");
      this.resourcePaths.addElement("/hurt_num/1.png");
      this.resourcePaths.addElement("/hurt_num/2.png");
      this.resourcePaths.addElement("/hurt_num/3.png");
      this.resourcePaths.addElement("/hurt_num/4.png");
      this.resourcePaths.addElement("/hurt_num/5.png");
      this.resourcePaths.addElement("/hurt_num/6.png");
      this.resourcePaths.addElement("/hurt_num/7.png");
      this.resourcePaths.addElement("/hurt_num/8.png");
      this.resourcePaths.addElement("/hurt_num/9.png");
      // Starts off screen, and draw repositions it before every paint.
      this.digitSprite = new Actor(GameScreen.imageLoader.loadSprite(this.resourcePaths), -100, -100);
      this.digitSprite.setSequence(0);
   }

   private void initSlots() {
      this.active = new int[20];
      this.startX = new int[20];
      this.startY = new int[20];
      this.riseOffset = new int[20];
      this.values = new int[20];
      for(int i = 0; i < 20; ++i) {
         this.startX[i] = 0;
         this.startY[i] = 0;
         this.active[i] = 0;
         this.riseOffset[i] = 0;
      }
   }

   /**
    * Must run once per frame for numbers to rise and expire. Without it, spawned numbers stay in
    * place and keep their slots.
    */
   public final void setCamera(int camX, int camY) {
      this.cameraX = camX;
      this.cameraY = camY;
      // Update floating offsets
      for(int i = 0; i < 20; ++i) {
         if(this.active[i] == 1) {
            riseOffset[i] += 6;
         } else {
            riseOffset[i] = 0;
         }
      }
      // Auto-deactivate after lifetime
      for(int i = 0; i < 20; ++i) {
         if(riseOffset[i] >= lifeTime) {
            active[i] = 2;
         }
         if(active[i] == 2) {
            active[i] = 0;
            riseOffset[i] = 0;
         }
      }

   }

   public final void draw(Graphics g) {
      // Draw each number slot with its floating offset
      for(int i = 0; i < 20; ++i) {
         if(active[i] == 1) {
            int x = startX[i] - cameraX;
            int y = startY[i] - cameraY - riseOffset[i];

            // Values below 0 or above 999 draw nothing but still hold their slot until they
            // expire.
            if(values[i] >= 0 && values[i] < 10) {
               digitSprite.setX(x);
               digitSprite.setY(y);
               digitSprite.setFrame(values[i]);
               digitSprite.paint(g);
            }

            if(values[i] >= 10 && values[i] <= 99) {
               // Digits are placed 13 pixels apart leftward from x: 47 paints 4 at x - 13 and 7 at
               // x.
               int tens = values[i] / 10;
               int ones = values[i] - tens * 10;

               digitSprite.setX(x - 13);
               digitSprite.setY(y);
               digitSprite.setFrame(tens);
               digitSprite.paint(g);

               digitSprite.setX(x);
               digitSprite.setY(y);
               digitSprite.setFrame(ones);
               digitSprite.paint(g);
            }

            if(values[i] >= 100 && values[i] <= 999) {
               // 305 splits into 3, 0 and 5, painted at x - 26, x - 13 and x.
               int hundreds = values[i] / 100;
               int tens = (values[i] - hundreds * 100) / 10;
               int ones = values[i] - hundreds * 100 - tens * 10;

               digitSprite.setX(x - 26);
               digitSprite.setY(y);
               digitSprite.setFrame(hundreds);
               digitSprite.paint(g);

               digitSprite.setX(x - 13);
               digitSprite.setY(y);
               digitSprite.setFrame(tens);
               digitSprite.paint(g);

               digitSprite.setX(x);
               digitSprite.setY(y);
               digitSprite.setFrame(ones);
               digitSprite.paint(g);
            }
         }
      }
   }

   /**
    * x and y are map coordinates, and draw subtracts the camera. riseOffset needs no reset here
    * because setCamera zeroes it for every inactive slot.
    */
   public final void spawn(int x, int y, int value) {
      for(int slot = 0; slot < 20; ++slot) {
         if(this.active[slot] == 0) {
            this.active[slot] = 1;
            this.startX[slot] = x;
            this.startY[slot] = y;
            this.values[slot] = value;
            return;
         }
      }

   }
}
