/*
 * Counts hits in a running combo and draws the count as up to three digit images followed by a
 * sequence 1 image. increment is called per hit and restarts a 100-tick hold. update advances that
 * hold each tick and zeroes the count once it expires. draw reads the count to pick digit frames
 * and positions, while updateSprite only advances the animation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AttackCounter {
   private Actor sprite;
   private Vector resourcePaths = new Vector();
   private int attackCount;
   /**
    * Highest count reached so far; update raises it and this class never resets it.
    */
   private int maxAttackCount;
   private int holdTimer;
   private boolean showing = false;

   public AttackCounter() {
      this.resourcePaths.removeAllElements();
      this.resourcePaths.addElement("/attack_num/attack_num.anu");
      this.resourcePaths.addElement("/attack_num/0.png");
      this.resourcePaths.addElement("/attack_num/1.png");
      this.resourcePaths.addElement("/attack_num/2.png");
      this.resourcePaths.addElement("/attack_num/3.png");
      this.resourcePaths.addElement("/attack_num/4.png");
      this.resourcePaths.addElement("/attack_num/5.png");
      this.resourcePaths.addElement("/attack_num/6.png");
      this.resourcePaths.addElement("/attack_num/7.png");
      this.resourcePaths.addElement("/attack_num/8.png");
      this.resourcePaths.addElement("/attack_num/9.png");
      this.resourcePaths.addElement("/attack_num/door.png");
      // Starts off screen at -100, -100, and draw sets the position of everything it paints. In
      // sequence 0 the frame index is the digit value.
      this.sprite = new Actor(GameScreen.imageLoader.loadSprite(this.resourcePaths), -100, -100);
      this.sprite.setSequence(0);
   }

   public final void update() {
      // Taken before the reset below, so a combo's peak survives after its count is zeroed.
      if (this.attackCount > this.maxAttackCount) {
         this.maxAttackCount = this.attackCount;
      }

      // The combo counter stays visible for 100 ticks after the last hit, then resets.
      if (this.showing) {
         ++this.holdTimer;
         if (this.holdTimer == 100) {
            this.showing = false;
            this.holdTimer = 0;
         }
      }

      // Also runs on the tick the hold reaches 100, so the count drops to 0 at once and draw
      // paints nothing.
      if (!this.showing) {
         this.holdTimer = 0;
         this.attackCount = 0;
      }
   }

   public final void updateSprite() {
      this.sprite.advance();
   }

   public final void draw(Graphics g) {
      // Digits are right-aligned with the last one at x 160 and the sequence 1 image at 180, and
      // each extra digit starts 20 further left. Counts above 999 paint nothing.
      if (this.attackCount != 0) {
         int leadDigit;
         if (this.attackCount > 0 && this.attackCount < 10) {
            this.sprite.setSequence(0);
            this.sprite.setX(160);
            this.sprite.setY(60);
            this.sprite.setFrame(this.attackCount);
            this.sprite.paint(g);
            this.sprite.setSequence(1);
            this.sprite.setX(180);
            this.sprite.setY(60);
            this.sprite.paint(g);
         }

         int nextDigit;
           if (attackCount >= 10 && attackCount <= 99) {
               // For 47: lead digit 4, next digit 47 - 40 = 7.
               leadDigit = attackCount / 10;
               nextDigit = attackCount - leadDigit * 10;
               this.sprite.setSequence(0);
               this.sprite.setX(140);
               this.sprite.setFrame(leadDigit);
               this.sprite.paint(g);
               this.sprite.setX(160);
               this.sprite.setSequence(0);
               this.sprite.setFrame(nextDigit);
               this.sprite.paint(g);
               this.sprite.setSequence(1);
               this.sprite.setX(180);
               this.sprite.setY(60);
               this.sprite.paint(g);
           }

         if (this.attackCount >= 100 && this.attackCount <= 999) {
            // For 352: lead 3, next (352 - 300) / 10 = 5, last 352 - 300 - 50 = 2.
            leadDigit = this.attackCount / 100;
            nextDigit = (this.attackCount - leadDigit * 100) / 10;
            int lastDigit = this.attackCount - leadDigit * 100 - nextDigit * 10;
            this.sprite.setSequence(0);
            this.sprite.setFrame(leadDigit);
            this.sprite.setX(120);
            this.sprite.setY(60);
            this.sprite.paint(g);
            this.sprite.setSequence(0);
            this.sprite.setFrame(nextDigit);
            this.sprite.setX(140);
            this.sprite.setY(60);
            this.sprite.paint(g);
            this.sprite.setSequence(0);
            this.sprite.setFrame(lastDigit);
            this.sprite.setX(160);
            this.sprite.setY(60);
            this.sprite.paint(g);
            this.sprite.setSequence(1);
            this.sprite.setX(180);
            this.sprite.setY(60);
            this.sprite.paint(g);
         }

      }
   }

   /**
    * Every hit keeps the counter visible and restarts the hold timer.
    */
   public final void increment() {
      // The count has no upper bound here; past 999 nothing is drawn, though update still records
      // the value as the maximum.
      ++this.attackCount;
      this.showing = true;
      this.holdTimer = 0;
   }
}
