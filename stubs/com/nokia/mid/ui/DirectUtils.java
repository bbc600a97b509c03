package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. It holds only
 * the member that AnimatedSprite calls.
 */
public class DirectUtils {
   public static DirectGraphics getDirectGraphics(Graphics graphics) {
      return new DirectGraphics(graphics);
   }
}
