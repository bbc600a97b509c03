/*
 * Holds one image and a pixel offset, and draws the image top-anchored and horizontally centred at
 * x = 120 plus offsetX. reset zeroes both offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite {
   Image image;
   int offsetX;
   int offsetY;

   public ImageSprite(Image image) {
      this.image = image;
      this.reset();
   }

   public void reset() {
      this.offsetX = 0;
      this.offsetY = 0;
   }

   public void draw(Graphics graphics) {
      graphics.drawImage(this.image, 120 + this.offsetX, this.offsetY, 17);
   }
}
