/*
 * Sets up a Hero that starts in the death state, with its state timer at the spawn delay. Updating
 * and drawing are left to Hero.
 */
import javax.microedition.lcdui.Image;

public class Npc extends Hero {
   boolean isActive;

   public Npc(Image mainImage, Image extraImage, short[] bodyRegions, short[][] bodyFrames, short[][] bodySequences, short[] effectRegions, short[][] effectFrames, short[][] effectSequences, short[] shadowRegions, short[][] shadowFrames, short[][] shadowSequences, short[] hitRegions, short[][] hitFrames, short[][] hitSequences, short[] overlayRegions, short[][] overlayFrames, short[][] overlaySequences, int moveSpeed, int spawnDelay, int bounceBoost) {
      super(mainImage, extraImage, bodyRegions, bodyFrames, bodySequences, effectRegions, effectFrames, effectSequences, shadowRegions, shadowFrames, shadowSequences, hitRegions, hitFrames, hitSequences, overlayRegions, overlayFrames, overlaySequences);
      // -10240 is 40 units left of the origin, opposite the Chaser's start 40 units right.
      this.x = -10240;
      this.y = 25600;
      super.moveSpeed = moveSpeed;
      super.spawnDelay = spawnDelay;
      super.bounceBoost = bounceBoost;
      super.hitWidth = 24;
      super.hitHeight = 39;
      super.canGrab = false;
      // The timer is assigned after setState, so it ends at spawnDelay whatever setState does.
      super.setState(STATE_DEATH);
      super.stateTimer = super.spawnDelay;
      super.onLadder = true;
      super.projectedX = GameUtils.normalize(this.x, this.y);
      super.projectedY = this.y >> 8;
   }
}
