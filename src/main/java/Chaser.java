/*
 * Steers a Hero toward a target point given in the same fixed-point units as x and y, where a
 * right shift by 8 gives whole units. Each steer call picks a walk state and a direction code from
 * the offset to the target, stores the target's projected coordinates, and then passes the
 * direction to Hero.update with the player, items and banner. The direction field keeps its last
 * value between calls, so update still receives it after the chaser has stopped. render only
 * delegates to Hero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Chaser extends Hero {
   byte direction;
   int targetScreenX;
   int targetScreenY;

   public Chaser(Image mainImage, Image extraImage, short[] bodyRegions, short[][] bodyFrames, short[][] bodySequences, short[] effectRegions, short[][] effectFrames, short[][] effectSequences, short[] shadowRegions, short[][] shadowFrames, short[][] shadowSequences, short[] hitRegions, short[][] hitFrames, short[][] hitSequences, short[] overlayRegions, short[][] overlayFrames, short[][] overlaySequences, int moveSpeed, int spawnDelay, int bounceBoost) {
      super(mainImage, extraImage, bodyRegions, bodyFrames, bodySequences, effectRegions, effectFrames, effectSequences, shadowRegions, shadowFrames, shadowSequences, hitRegions, hitFrames, hitSequences, overlayRegions, overlayFrames, overlaySequences);
      // Starts 40 units right (10240 >> 8) and 100 units down (25600 >> 8). action is set directly
      // rather than through setState, and the state timer starts at the spawn delay.
      this.x = 10240;
      this.y = 25600;
      super.moveSpeed = moveSpeed;
      super.spawnDelay = spawnDelay;
      super.bounceBoost = bounceBoost;
      super.hitWidth = 24;
      super.hitHeight = 39;
      super.canGrab = true;
      super.action = 0;
      super.stateTimer = super.spawnDelay;
      super.onLadder = false;
      super.projectedX = GameUtils.normalize(this.x, this.y);
      super.projectedY = this.y >> 8;
   }

   public void steer(Player2 player, ActorSprite[] items, int[] target, LaunchSprite banner) {
      // Steering runs only while the character is controllable and not attacking, pushing,
      // guarding, hurt, climbing, in a cutscene or talking. In those states the current state and
      // direction are left for update.
      if (super.action != STATE_ATTACK_RIGHT && super.action != STATE_ATTACK_LEFT && super.action != STATE_PUSH && super.action != STATE_GUARD && super.action != STATE_HURT && super.action != STATE_CLIMB && super.action != STATE_CUTSCENE && super.action != STATE_TALK && super.canControl) {
         // 2048 is 8 whole units, and inside that band on an axis the chaser counts as arrived. x
         // is settled before y, so it lines up horizontally first.
         if (this.x < target[0] - 2048) {
            // Only walk and stand states are switched here, so any other allowed state keeps
            // running while the direction still changes.
            if (super.action == STATE_WALK_LEFT || super.action == STATE_WALK_UP || super.action == STATE_WALK_DOWN || super.action == STATE_WALK_RIGHT || super.action == STATE_STAND) {
               super.setState(STATE_WALK_RIGHT);
            }

            this.direction = 1;
         } else if (this.x > target[0] + 2048) {
            if (super.action == STATE_WALK_LEFT || super.action == STATE_WALK_UP || super.action == STATE_WALK_DOWN || super.action == STATE_WALK_RIGHT || super.action == STATE_STAND) {
               super.setState(STATE_WALK_LEFT);
            }

            this.direction = -1;
         } else if (this.y < target[1] - 2048) {
            if (super.action == STATE_WALK_LEFT || super.action == STATE_WALK_UP || super.action == STATE_WALK_DOWN || super.action == STATE_WALK_RIGHT || super.action == STATE_STAND) {
               super.setState(STATE_WALK_DOWN);
            }

            this.direction = -2;
         } else if (this.y > target[1] + 2048) {
            if (super.action == STATE_WALK_LEFT || super.action == STATE_WALK_UP || super.action == STATE_WALK_DOWN || super.action == STATE_WALK_RIGHT || super.action == STATE_STAND) {
               super.setState(STATE_WALK_UP);
            }

            this.direction = 2;
         } else if (super.action == STATE_WALK_LEFT || super.action == STATE_WALK_UP || super.action == STATE_WALK_DOWN || super.action == STATE_WALK_RIGHT) {
            super.setState(STATE_STAND);
         }
      }

      // The target's projection is refreshed on every call, even when steering was skipped.
      this.targetScreenX = GameUtils.normalize(target[0], target[1]);
      this.targetScreenY = target[1] >> 8;
      super.update(this.direction, player, items, banner);
   }

   public void render(Graphics graphics, int offsetX, int offsetY) {
      super.render(graphics, offsetX, offsetY);
   }
}
