/**
 * Bare holder for position, motion, hit size, projection and state values.
 */
public class Entity {
   int x;
   int y;
   int depth;
   int velocityX;
   int velocityY;
   int hitWidth;
   int hitHeight;
   int projectedX;
   int projectedY;
   byte action;
   byte mode;
}
