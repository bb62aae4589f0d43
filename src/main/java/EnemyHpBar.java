/*
 * Draws an enemy health bar that hangs above its owner by painting one sprite twice: sequence 0 as
 * the frame, then sequence 1 clipped to a strip 3 pixels high and displayWidth wide. update must
 * run each frame before draw, because it stores the camera and places the bar. setHealth only sets
 * targetWidth, and update steps displayWidth down toward it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EnemyHpBar {
   private int barX;
   private int barY;
   private int innerX;
   private int innerY;
   private Actor sprite;
   private Vector resourcePaths = new Vector();
   private int yOffset;
   private int cameraX;
   private int cameraY;
   private int displayWidth = 46;
   /**
    * 46 is the full fill width, and update only ever decrements displayWidth.
    */
   private int targetWidth = 46;
   private boolean hidden = false;

   public EnemyHpBar(int yOffset) {
      this.yOffset = yOffset;
      this.resourcePaths.addElement("/enmey_blood.anu");
      this.resourcePaths.addElement("/enmey_blood.png");
      this.sprite = new Actor(GameScreen.imageLoader.loadSprite(this.resourcePaths), 0, 0 - yOffset);
      this.sprite.setSequence(0);
      this.sprite.setLoopFrame(0);
   }

   public final void update(int camX, int camY, int ownerX, int ownerY) {
      this.cameraX = camX;
      this.cameraY = camY;
      // Step the displayed width down by one while it differs from the target
      if(this.displayWidth != this.targetWidth && this.displayWidth > 0) {
         --this.displayWidth;
      }

      this.barX = ownerX;
      // The bar sits 30 pixels plus yOffset above the owner's y.
      this.barY = ownerY - this.yOffset - 30;
      this.innerX = this.barX + 2;
      this.innerY = this.barY + 2;
      this.sprite.setX(this.barX - camX);
      this.sprite.setY(this.barY - camY);
      this.sprite.advance();
   }

   public final void draw(Graphics g) {
      if(!this.hidden) {
         g.setClip(0, 0, 240, 320);
         this.sprite.setSequence(0);
         this.sprite.paint(g);
         // Clipping to displayWidth reveals only that much of the fill, so at 23 half of the
         // 46-pixel fill shows.
         g.setClip(this.innerX - this.cameraX, this.innerY - this.cameraY, this.displayWidth, 3);
         this.sprite.setSequence(1);
         this.sprite.paint(g);
         g.setClip(0, 0, 240, 320);
      }
   }

   public final void setHealth(int maxHealth, int health) {
      // Width comes from health on a 1000-point scale in steps of 5: 600 gives 60 and then 30, and
      // 999 gives 99 and then 45. Exactly 1000 is forced to the full 46 instead of 50.
      this.targetWidth = health * 100 / 1000;
      this.targetWidth = this.targetWidth / 10 * 5;
      if(1000 == health) {
         this.targetWidth = 46;
      }

      if(health < 0) {
         this.targetWidth = 0;
      }

   }

   public final void hide() {
      this.hidden = true;
   }

   /**
    * This nulls sprite, so update and draw must not be called afterwards.
    */
   public final void dispose() {
      try {
         this.sprite.release();
         this.sprite = null;
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("error in clean resource at enmey_blood");
      }
   }
}
