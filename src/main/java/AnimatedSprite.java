/*
 * Draws animation frames by copying rectangles out of one image, each possibly flipped or rotated.
 * regionData holds four values per region (srcX, srcY, width, height), each frameRegions row holds
 * four values per part of a frame (region, transform, offsetX, offsetY), and frameSequences lists
 * frame numbers per animation. setSequence and nextFrame move the current position,
 * drawCurrentFrame turns it into a frame for drawFrame, and drawTransformed draws each part
 * through Nokia DirectGraphics or MIDP drawRegion, as the static useDirectDraw flag decides.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    short[] regionData;
    short[][] frameRegions;
    short[][] frameSequences;
    int sequenceIndex;
    int frameIndex;
    Image image;
    /**
     * Shared by all sprites and not set in this class.
     */
    static boolean useDirectDraw;
    int reserved;
    static DirectGraphics directGraphics;

    public AnimatedSprite(final Image image, final short[] regionData, final short[][] frameRegions, final short[][] frameSequences) {
        this.setData(image, regionData, frameRegions, frameSequences);
    }

    /**
     * Keeps the caller's arrays and image by reference, so sprites built from the same arrays
     * share them.
     */
    public void setData(final Image image, final short[] regionData, final short[][] frameRegions, final short[][] frameSequences) {
        this.image = image;
        this.regionData = regionData;
        this.frameRegions = frameRegions;
        this.frameSequences = frameSequences;

        // 帧序列为空时使用只含第0帧的默认序列
        if (this.frameSequences == null || this.frameSequences.length == 0) {
            this.frameSequences = new short[][]{{0}};
        }

        this.setSequence(0);
    }

    void drawCurrentFrame(final Graphics graphics, final int x, final int y) {
        // A frameIndex of -1, left by setSequence, stands for the first frame and is turned into 0
        // before indexing.
        if (this.frameSequences[this.sequenceIndex].length == 0) {
            return;
        }
        if (this.frameIndex == -1) {
            this.frameIndex = 0;
        }
        this.drawFrame(graphics, x, y, this.frameSequences[this.sequenceIndex][this.frameIndex]);
    }

    void drawFrame(final Graphics graphics, final int x, final int y, final int frame) {
        // A row of 8 shorts gives 2 parts; values past a multiple of four are ignored.
        final int partCount = this.frameRegions[frame].length >> 2;
        for (int i = 0; i < partCount; ++i) {
            final int base = i << 2;
            final short region = this.frameRegions[frame][base];
            // A negative value keeps only its low byte, so -56 reads as 200 and that region's
            // values start at regionData[800]; the same rule applies to each of the four region
            // values below.
            final int regionOffset = ((region < 0) ? (region & 0xFF) : region) << 2;
            final short transform = this.frameRegions[frame][base + 1];
            final short offsetX = this.frameRegions[frame][base + 2];
            final short offsetY = this.frameRegions[frame][base + 3];
            int srcX = this.regionData[regionOffset];
            if (srcX < 0) {
                srcX &= 0xFF;
            }
            int srcY = this.regionData[regionOffset + 1];
            if (srcY < 0) {
                srcY &= 0xFF;
            }
            int width = this.regionData[regionOffset + 2];
            if (width < 0) {
                width &= 0xFF;
            }
            int height = this.regionData[regionOffset + 3];
            if (height < 0) {
                height &= 0xFF;
            }
            this.drawTransformed(graphics, this.image, offsetX + x, offsetY + y, srcX, srcY, width, height, transform);
        }
    }

    void nextFrame() {
        if (this.sequenceIndex < 0 || this.sequenceIndex >= this.frameSequences.length || this.frameSequences[this.sequenceIndex].length == 0) {
            return;
        }
        // The last frame, or a -1 position, wraps to 0, so a three-frame sequence runs 0, 1, 2, 0.
        this.frameIndex = ((this.frameIndex == this.frameSequences[this.sequenceIndex].length - 1 || this.frameIndex < 0) ? 0 : (this.frameIndex + 1));
    }

    void setSequence(final int sequenceIndex) {
        // An invalid index keeps the old sequence. A frame index that still fits the new sequence
        // is kept, so switching animations keeps the position; otherwise -1 restarts at frame 0.
        if (sequenceIndex >= this.frameSequences.length || sequenceIndex < 0) {
            return;
        }
        this.sequenceIndex = sequenceIndex;
        if (this.frameIndex > this.frameSequences[this.sequenceIndex].length - 1) {
            this.frameIndex = -1;
        }
    }

    void drawTransformed(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int transform) {
        // Starting from the full 240x320 clip makes each clipRect below intersect with it rather
        // than with a clip left by an earlier part.
        graphics.setClip(0, 0, 240, 320);
        if (AnimatedSprite.useDirectDraw) {
            AnimatedSprite.directGraphics = DirectUtils.getDirectGraphics(graphics);
            if (transform == 0) {
                // The whole image is drawn offset so the region lands at (x, y) and the clip hides
                // the rest. Flipped cases offset by the image size: for transform 2 the image goes
                // to x + srcX - imageWidth, so source columns srcX to srcX + width - 1 land on x -
                // width to x - 1, inside the clip.
                graphics.clipRect(x, y, width, height);
                AnimatedSprite.directGraphics.drawImage(image, x - srcX, y - srcY, 0, 0);
            } else if (transform == 1) {
                graphics.clipRect(x, y - height, width, height);
                AnimatedSprite.directGraphics.drawImage(image, x - srcX, y + srcY - image.getHeight(), 0, 16384);
            } else if (transform == 2) {
                graphics.clipRect(x - width, y, width, height);
                AnimatedSprite.directGraphics.drawImage(image, x + srcX - image.getWidth(), y - srcY, 0, 8192);
            } else if (transform == 3) {
                graphics.clipRect(x - width, y - height, width, height);
                AnimatedSprite.directGraphics.drawImage(image, x + srcX - image.getWidth(), y + srcY - image.getHeight(), 0, 180);
            } else if (transform == 4) {
                graphics.clipRect(x, y, height, width);
                AnimatedSprite.directGraphics.drawImage(image, x - srcY, y - srcX, 0, 16474);
            } else if (transform == 5) {
                graphics.clipRect(x - height, y, height, width);
                AnimatedSprite.directGraphics.drawImage(image, x + srcY - image.getHeight(), y - srcX, 0, 270);
            } else if (transform == 6) {
                graphics.clipRect(x, y - width, height, width);
                AnimatedSprite.directGraphics.drawImage(image, x - srcY, y + srcX - image.getWidth(), 0, 90);
            } else if (transform == 7) {
                graphics.clipRect(x - height, y - width, height, width);
                AnimatedSprite.directGraphics.drawImage(image, x + srcY - image.getHeight(), y + srcX - image.getWidth(), 0, 16654);
            }
        } else {
            if (transform == 0) {
                this.drawUntransformed(graphics, image, x, y, srcX, srcY, width, height);
                return;
            }
            // The anchor puts the same corner of the region at (x, y) as the direct branch's clip
            // does: transform 1 uses 36, bottom and left, so the region lies above y like
            // clipRect(x, y - height, ...).
            int anchor = 0;
            if (transform == 1) {
                anchor = 36;
            } else if (transform == 2) {
                anchor = 24;
            } else if (transform == 3) {
                anchor = 40;
            } else if (transform == 4) {
                anchor = 20;
            } else if (transform == 5) {
                anchor = 24;
            } else if (transform == 6) {
                anchor = 36;
            } else if (transform == 7) {
                anchor = 40;
            }
            graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    void drawUntransformed(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
        // Anchor 20 is top and left. The clip is reset here because drawTransformed returns before
        // reaching its own reset.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }
}
