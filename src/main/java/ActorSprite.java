/*
 * Holds one scripted actor on top of Entity's position fields. update converts the fixed-point x
 * and y into projectedX and projectedY, then, depending on action, either stores a fixed frame
 * number in mode or selects an animation sequence, and finally advances the sprite. paint draws at
 * the projected position, so it relies on update having run first. Action 12 is the only moving
 * case: it walks along direction until it passes targetPos, plays sequence 1, then switches to
 * sequence 2 and raises finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色实体类
public class ActorSprite extends Entity {
    // 绘制的精灵图像
    AnimatedSprite sprite;
    boolean active;
    // 动作是否完成
    boolean finished = false;
    // 动作方向
    byte direction;
    // 动作目标位置
    int targetPos;
    int counter;
    
    /**
     * For type 12 only y is placed: x keeps its inherited value and startX becomes the stop point.
     * Because direction starts at 0, the actor does not move until direction is set elsewhere.
     */
    public ActorSprite(Image img, short[] regionData, short[][] frameRegions,
            short[][] frameSequences, byte type, int startX, int startY, int startAction) {
        action = type;
        // paint halves the 16 by 16 box to centre the frame, so hitWidth >> 1 adds 8 pixels.
        hitWidth = 16;
        hitHeight = 16;
        // 类型12向目标位置移动，起始x作为目标位置
        if (type == 12) {
            active = false;
            targetPos = startX;
            y = startY;
        } else {
            x = startX;
            y = startY;
        }
        sprite = new AnimatedSprite(img, regionData, frameRegions, frameSequences);
    }
    
    // 绘制
    public void paint(Graphics g, int offsetX, int offsetY) {
        // Actions 0, 5, 8, 9 and 12 draw whatever frame the current sequence is on, and the others
        // draw the fixed frame that update stored in mode; any other action draws nothing.
        // Example: projectedX 10 and offsetX 0 give a screen x of 10 + 8 + 0 + 120 = 138.
        switch (action) {
            case 0:
                sprite.drawCurrentFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154);
                break;
            case 1:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 2:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 3:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 4:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 5:
                sprite.drawCurrentFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154);
                break;
            case 6:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 7:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 8:
                sprite.drawCurrentFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154);
                break;
            case 9:
                sprite.drawCurrentFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154);
                break;
            case 10:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 11:
                sprite.drawFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154, mode);
                break;
            case 12:
                sprite.drawCurrentFrame(g, projectedX + (hitWidth >> 1) + offsetX + 120,
                        projectedY + (hitHeight >> 1) + offsetY + 154);
                break;
        }
    }
    
    // 更新预设动作
    public void update() {
        // 计算绘制位置
        projectedX = GameUtils.normalize(x, y);
        projectedY = y >> 8;
        
        // Each fixed-frame action rewrites mode on every update, and actions 5, 8 and 9 reselect
        // their sequence every tick, so a change of action takes effect on the next update.
        switch (action) {
            case 1:
                mode = 73;
                break;
            case 2:
                mode = 15;
                break;
            case 3:
                mode = 17;
                break;
            case 4:
                mode = 66;
                break;
            case 5:
                sprite.setSequence(3);
                break;
            case 6:
                mode = 58;
                break;
            case 7:
                mode = 57;
                break;
            case 8:
                sprite.setSequence(10);
                break;
            case 9:
                sprite.setSequence(12);
                break;
            case 10:
                mode = 93;
                break;
            case 11:
                mode = 94;
                break;
            case 12:
                // Directions 1 and -1 move along x, and 2 and -2 move along y, with 2 moving
                // toward smaller y; 0 leaves the position unchanged.
                switch (direction) {
                    case -2:
                        y += velocityY;
                        break;
                    case -1:
                        x += -velocityX;
                        break;
                    case 1:
                        x += velocityX;
                        break;
                    case 2:
                        y += -velocityY;
                        break;
                }
                
                // 序列1播放完毕后切换到序列2并标记完成
                if (sprite.sequenceIndex == 1 && sprite.frameIndex >= sprite.frameSequences[sprite.sequenceIndex].length - 1) {
                    sprite.setSequence(2);
                    finished = true;
                } else {
                    // 移动中
                    if (direction != 0) {
                        sprite.setSequence(0);
                    }

                    // The stop test allows overshoot rather than requiring equality: with x =
                    // 1000, targetPos 990 and velocityX 15, the next step reaches 985 and the
                    // actor stops there, 5 units past the target.
                    if (direction == -1) {
                        if (x <= targetPos) {
                            direction = 0;
                            sprite.setSequence(1);
                            // frameIndex is set to -1 just before the nextFrame call that ends
                            // update, the same way launch in LaunchSprite primes a new sequence.
                            sprite.frameIndex = -1;
                        }
                    } else if (direction == 1 && x >= targetPos) {
                        direction = 0;
                        sprite.setSequence(1);
                        sprite.frameIndex = -1;
                    }
                }
                break;
        }
        
        // This runs for every action, including those drawn with a fixed mode frame.
        sprite.nextFrame();
    }
}
