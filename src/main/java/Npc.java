import javax.microedition.lcdui.Image;

/**
 * Hero that waits at x -40, y 100 pixels, starting in state 10 on the ladder.
 */
public class Npc extends Hero {
   boolean isActive;

   public Npc(Image mainImage, Image extraImage, short[] firstFrames, short[][] firstSequences, short[][] firstTimings, short[] secondFrames, short[][] secondSequences, short[][] secondTimings, short[] thirdFrames, short[][] thirdSequences, short[][] thirdTimings, short[] fourthFrames, short[][] fourthSequences, short[][] fourthTimings, short[] fifthFrames, short[][] fifthSequences, short[][] fifthTimings, int moveSpeed, int spawnDelay, int levelRank) {
      super(mainImage, extraImage, firstFrames, firstSequences, firstTimings, secondFrames, secondSequences, secondTimings, thirdFrames, thirdSequences, thirdTimings, fourthFrames, fourthSequences, fourthTimings, fifthFrames, fifthSequences, fifthTimings);
      this.x = -10240;
      this.y = 25600;
      super.moveSpeed = moveSpeed;
      super.spawnDelay = spawnDelay;
      super.bounceBoost = levelRank;
      super.hitWidth = 24;
      super.hitHeight = 39;
      super.canGrab = false;
      super.setState(STATE_DEATH);
      // Set after setState, so the timer holds spawnDelay whatever setState left there.
      super.stateTimer = super.spawnDelay;
      super.onLadder = true;
      // Projected now so a draw before the first update uses the spawn spot.
      super.projectedX = GameUtils.normalize(this.x, this.y);
      super.projectedY = this.y >> 8;
   }
}
