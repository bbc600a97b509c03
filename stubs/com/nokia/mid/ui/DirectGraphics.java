package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the member that AnimatedSprite calls and draws through MIDP's Graphics.drawRegion.
 */
public class DirectGraphics {
   private final Graphics graphics;
   // MIDP transforms by quarter turns clockwise, plain and after a mirror.
   private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
   private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * manipulation adds 8192 for a horizontal flip, 16384 for a vertical flip and a rotation of
    * 90, 180 or 270 degrees counter-clockwise; flips apply first.
    */
   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      boolean flipH = (manipulation & 8192) != 0;
      boolean flipV = (manipulation & 16384) != 0;
      // A vertical flip is a horizontal one followed by half a turn.
      int turns = (4 - (manipulation & 8191) / 90 % 4 + (flipV ? 2 : 0)) % 4;
      int transform = flipH != flipV ? MIRRORED[turns] : PLAIN[turns];
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }
}
