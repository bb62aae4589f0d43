import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the current hit combo as up to three digit images followed by a fixed trailing image, and
 * resets the combo after a pause in hits.
 */
public final class AttackCounter {
   private Actor sprite;
   private Vector resourcePaths = new Vector();
   private int attackCount;
   private int maxAttackCount;
   private int holdTimer;
   private boolean showing = false;

   public AttackCounter() {
      AttackCounter self = this;
      this.resourcePaths.removeAllElements();
      // Order matters: the animation file comes first, then the digit images so that digit N sits
      // at index N, then the trailing image.
      self.resourcePaths.addElement("/attack_num/attack_num.anu");
      self.resourcePaths.addElement("/attack_num/0.png");
      self.resourcePaths.addElement("/attack_num/1.png");
      self.resourcePaths.addElement("/attack_num/2.png");
      self.resourcePaths.addElement("/attack_num/3.png");
      self.resourcePaths.addElement("/attack_num/4.png");
      self.resourcePaths.addElement("/attack_num/5.png");
      self.resourcePaths.addElement("/attack_num/6.png");
      self.resourcePaths.addElement("/attack_num/7.png");
      self.resourcePaths.addElement("/attack_num/8.png");
      self.resourcePaths.addElement("/attack_num/9.png");
      this.resourcePaths.addElement("/attack_num/door.png");
      this.sprite = new Actor(GameScreen.imageLoader.loadSprite(this.resourcePaths), -100, -100);
      this.sprite.setSequence(0);
   }

   public final void update() {
      // Records the highest combo reached before the count can be cleared below.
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

      // Runs on the tick the hold expires as well, so the count is zeroed on that same update.
      if (!this.showing) {
         this.holdTimer = 0;
         this.attackCount = 0;
      }
   }

   public final void updateSprite() {
      this.sprite.advance();
   }

   public final void draw(Graphics g) {
      AttackCounter self = this;
      if (this.attackCount != 0) {
         int leadDigit;
         // Only one branch runs for a given count. Counts of 1000 or more draw nothing, and so do
         // negative counts.
         if (self.attackCount > 0 && self.attackCount < 10) {
            self.sprite.setSequence(0);
            self.sprite.setX(160);
            self.sprite.setY(60);
            // The frame index equals the digit, so frames 0 to 9 of sequence 0 are taken to be the
            // digit images.
            self.sprite.setFrame(self.attackCount);
            self.sprite.paint(g);
            self.sprite.setSequence(1);
            self.sprite.setX(180);
            self.sprite.setY(60);
            self.sprite.paint(g);
         }

         int nextDigit;
           if (attackCount >= 10 && attackCount <= 99) {
               // Example: 47 gives a lead digit of 4 and a next digit of 7, drawn at x 140 and
               // 160.
               leadDigit = attackCount / 10;
               nextDigit = attackCount - leadDigit * 10;
               self.sprite.setSequence(0);
               self.sprite.setX(140);
               self.sprite.setFrame(leadDigit);
               self.sprite.paint(g);
               self.sprite.setX(160);
               self.sprite.setSequence(0);
               self.sprite.setFrame(nextDigit);
               self.sprite.paint(g);
               self.sprite.setSequence(1);
               self.sprite.setX(180);
               self.sprite.setY(60);
               self.sprite.paint(g);
           }

         if (self.attackCount >= 100 && self.attackCount <= 999) {
            leadDigit = self.attackCount / 100;
            // Example: 538 gives 5, then (538 - 500) / 10 = 3, then 538 - 500 - 30 = 8.
            nextDigit = (self.attackCount - leadDigit * 100) / 10;
            int lastDigit = self.attackCount - leadDigit * 100 - nextDigit * 10;
            self.sprite.setSequence(0);
            self.sprite.setFrame(leadDigit);
            self.sprite.setX(120);
            self.sprite.setY(60);
            self.sprite.paint(g);
            self.sprite.setSequence(0);
            self.sprite.setFrame(nextDigit);
            self.sprite.setX(140);
            self.sprite.setY(60);
            self.sprite.paint(g);
            self.sprite.setSequence(0);
            self.sprite.setFrame(lastDigit);
            self.sprite.setX(160);
            self.sprite.setY(60);
            self.sprite.paint(g);
            // Sequence 1 always goes at x 180, just right of the last digit, whatever the digit
            // count.
            self.sprite.setSequence(1);
            self.sprite.setX(180);
            self.sprite.setY(60);
            self.sprite.paint(g);
         }

      }
   }

   /**
    * Every hit keeps the counter visible and restarts the hold timer.
    */
   public final void increment() {
      ++this.attackCount;
      this.showing = true;
      this.holdTimer = 0;
   }
}
