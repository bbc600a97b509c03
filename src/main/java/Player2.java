/*
 * Moves an object over a ground plane with a separate height axis. x and y are fixed-point ground
 * coordinates (a right shift by 8 gives whole units), and depth is the height. update advances the
 * object by state: idle with an optional short hop, a ballistic jumpState, and deadState, which
 * resets counters and returns to idle. resolveCollisions acts only in jumpState, where it clamps
 * the object at field edges and the ground and reports whether it bounced. draw paints a shadow
 * and a sprite lifted by the height, and also rewrites the hit and shadow sizes from the animation
 * field.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 extends Entity {
   AnimatedSprite bodySprite;
   AnimatedSprite tailSprite;
   int verticalAccel;
   int gravity;
   int jumpTimer;
   boolean bounced;
   boolean collided;
   boolean visible;
   boolean running;
   byte state;
   final byte idleState = 0;
   final byte jumpState = 1;
   final byte deadState = 2;
   int screenX;
   int screenY;
   byte shadowWidth;
   byte shadowHeight;
   int jumpCount;
   byte animation;
   int stepCounter;
   int frameParity;
   /**
    * During jumpState, startPath holds the segment covered by the last step, and endPath the
    * segment one velocity step further on, each as x0, y0, x1, y1.
    */
   int[] startPath = new int[]{0, 0, 0, 0};
   int[] endPath = new int[]{0, 0, 0, 0};

   public Player2(Image image, short[] regionData, short[][] frameRegions, short[][] frameSequences) {
      this.reset();
      this.bodySprite = new AnimatedSprite(image, regionData, frameRegions, frameSequences);
      // Both sprites share one image and frame data. The second stays on sequence 18 and is drawn
      // only in animation 2.
      this.tailSprite = new AnimatedSprite(image, regionData, frameRegions, frameSequences);
      this.tailSprite.setSequence(18);
   }

   public void reset() {
      // Starts 35 units left (-8960 >> 8), 100 units down, 12800 high. gravity is scaled by
      // jumpTimer >> 1 when the height is advanced.
      this.x = -8960;
      this.y = 25600;
      this.depth = 12800;
      this.gravity = -256;
      this.projectedX = 0;
      this.projectedY = 0;
      this.velocityX = 0;
      this.velocityY = 0;
      this.verticalAccel = 0;
      this.hitWidth = 8;
      this.hitHeight = 8;
      this.shadowWidth = 8;
      this.shadowHeight = 6;
      this.collided = false;
      this.visible = false;
      this.running = false;
      this.bounced = false;
      this.jumpCount = 5;
      this.state = idleState;
      this.stepCounter = 0;
      this.frameParity = 0;
      this.jumpTimer = 0;
   }

   public void draw(Graphics graphics, int offsetX, int offsetY) {
      graphics.setClip(0, 0, 240, 320);
      if (this.visible) {
         graphics.setColor(0, 0, 0);
         // Height lifts the sprite by 3 * (depth >> 10) pixels and shrinks the shadow by a tenth
         // of that. For example, depth 12800 gives 12, a 36-pixel lift, and an 8 by 6 shadow drawn
         // 5 by 3. The shadow uses hitHeight as left by the previous draw.
         graphics.fillArc(this.screenX + offsetX + 120 - (this.shadowWidth >> 1), this.screenY + offsetY + 154 - this.hitHeight - (this.shadowHeight >> 1) + 2, this.shadowWidth - 3 * (this.depth >> 10) / 10, this.shadowHeight - 3 * (this.depth >> 10) / 10, 0, 360);
         // Each animation rewrites hitWidth and hitHeight, so the hit size used elsewhere follows
         // the last drawn animation.
         switch(this.animation) {
         case 0:
            this.hitWidth = 8;
            this.hitHeight = 8;
            this.shadowWidth = 8;
            this.shadowHeight = 6;
            this.bodySprite.drawFrame(graphics, this.projectedX + offsetX + 120, this.projectedY + offsetY + 154 - this.hitHeight - 3 * (this.depth >> 10), 4);
            return;
         case 1:
            // Rising (depth growing in the last step) uses sequence 5; falling or level uses 6.
            if (this.verticalAccel + this.gravity * (this.jumpTimer >> 1) > 0) {
               this.bodySprite.setSequence(5);
            } else {
               this.bodySprite.setSequence(6);
            }

            this.hitWidth = 8;
            this.hitHeight = 8;
            this.shadowWidth = 8;
            this.shadowHeight = 6;
            this.bodySprite.drawCurrentFrame(graphics, this.projectedX + offsetX + 120, this.projectedY + offsetY + 154 - this.hitHeight - 3 * (this.depth >> 10));
            return;
         case 2:
            this.bodySprite.setSequence(3);
            this.hitWidth = 19;
            this.hitHeight = 19;
            this.shadowWidth = 16;
            this.shadowHeight = 12;
            this.bodySprite.drawCurrentFrame(graphics, this.projectedX + offsetX + 120, this.projectedY + offsetY + 154 - this.hitHeight - 3 * (this.depth >> 10));
            this.tailSprite.drawCurrentFrame(graphics, this.projectedX + offsetX + 120, this.projectedY + offsetY + 154 - this.hitHeight - 3 * (this.depth >> 10));
            return;
         case 3:
            this.hitWidth = 16;
            this.hitHeight = 16;
            this.shadowWidth = 16;
            this.shadowHeight = 12;
            this.bodySprite.drawFrame(graphics, this.projectedX + offsetX + 120, this.projectedY + offsetY + 154 - this.hitHeight - 3 * (this.depth >> 10), 57);
            return;
         default:
            return;
         }
      }
   }

   public void update() {
      ++this.frameParity;
      if (this.frameParity > 1) {
         this.frameParity = 0;
      }

      switch(this.state) {
      case idleState:
         // A running hop sets depth 10240, climbs 1024 per step for four steps, then drops 1024
         // per step, so depths run 11264, 12288, 13312, 14336, 13312, 12288, 11264. Clamping the
         // counter to 10 stops cases 0 and 4 from firing again, so depth keeps falling by 1024 on
         // every later step.
         if (this.running) {
            switch(this.stepCounter) {
            case 0:
               this.velocityX = 0;
               this.velocityY = 0;
               this.verticalAccel = 1024;
               this.depth = 10240;
               break;
            case 4:
               this.verticalAccel = -1024;
            }

            this.x += this.velocityX;
            this.y += this.velocityY;
            this.depth += this.verticalAccel;
            ++this.stepCounter;
            if (this.stepCounter > 6) {
               this.stepCounter = 10;
            }
         }

         this.projectedX = GameUtils.normalize(this.x, this.y);
         this.projectedY = this.y >> 8;
         this.screenX = this.projectedX;
         this.screenY = this.projectedY;
         break;
      case jumpState:
         ++this.jumpTimer;
         this.startPath[0] = this.x;
         this.startPath[1] = this.y;
         this.x += this.velocityX;
         this.y += this.velocityY;
         // With verticalAccel 1024, jumpTimer 1 adds 1024, 2 and 3 add 768, 4 and 5 add 512, and
         // the rise ends once jumpTimer >> 1 reaches 4.
         this.depth += this.verticalAccel + this.gravity * (this.jumpTimer >> 1);
         this.startPath[2] = this.x;
         this.startPath[3] = this.y;
         this.endPath[0] = this.x;
         this.endPath[1] = this.y;
         // Stepping forward and back records the look-ahead segment, so each update still moves x
         // and y by one velocity only.
         this.x += this.velocityX;
         this.y += this.velocityY;
         this.endPath[2] = this.x;
         this.endPath[3] = this.y;
         this.x -= this.velocityX;
         this.y -= this.velocityY;
         this.projectedX = GameUtils.normalize(this.x, this.y);
         this.projectedY = this.y >> 8;
         this.screenX = this.projectedX;
         this.screenY = this.projectedY;
         break;
      case deadState:
         // deadState lasts one update: counters return to their reset values and state goes back
         // to idle, while position and depth stay put.
         this.jumpTimer = 0;
         this.stepCounter = 0;
         this.jumpCount = 5;
         this.projectedX = GameUtils.normalize(this.x, this.y);
         this.projectedY = this.y >> 8;
         this.screenX = this.projectedX;
         this.screenY = this.projectedY;
         this.state = idleState;
      }

      this.bodySprite.nextFrame();
      this.tailSprite.nextFrame();
   }

   public boolean resolveCollisions() {
      switch(this.state) {
      case jumpState:
         // Checks run in order and the first match returns true. Velocity is flipped only when it
         // points into the boundary, so a repeated hit cannot flip it back.
         if (this.y + this.velocityY < 0 && this.x >= -17920 && this.x <= 17920) {
            this.y = 0;
            if (this.velocityY < 0) {
               this.velocityY = -this.velocityY;
            }

            this.collided = true;
            return true;
         }

         if (this.x + this.velocityX > 17408) {
            this.x = 17408;
            if (this.velocityX > 0) {
               this.velocityX = -this.velocityX;
            }

            this.collided = true;
            return true;
         }

         if (this.x + this.velocityX < -18432) {
            this.x = -18432;
            if (this.velocityX < 0) {
               this.velocityX = -this.velocityX;
            }

            this.collided = true;
            return true;
         }

         // When depth drops below verticalAccel while descending, the current vertical speed is
         // reversed into a new verticalAccel and the arc restarts. For example, verticalAccel 1024
         // at jumpTimer 10 gives speed -256, so the next arc starts at 256.
         if (this.depth < 0 + this.verticalAccel && this.verticalAccel + this.gravity * (this.jumpTimer >> 1) < 0) {
            this.depth = 0;
            this.verticalAccel = -(this.verticalAccel + this.gravity * (this.jumpTimer >> 1));
            this.jumpTimer = 0;
            this.collided = true;
            return true;
         }

         // Passing 160 units down (40960 >> 8) switches to deadState and returns false.
         if (this.y > 40960) {
            this.collided = false;
            this.state = deadState;
            System.out.println("DEATH");
            return false;
         }

         this.collided = false;
         break;
      case deadState:
         this.collided = false;
         break;
      default:
         break;
      }

      return false;
   }
}
