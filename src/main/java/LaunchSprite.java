/*
 * Drives one projectile that launch sends rightward from its current x (0 after reset or a return)
 * at y 224 until x reaches 120, where update swaps in a landing animation. Most kinds then count
 * stopped updates and hide after more than 12, while kinds 6, 7, 9 and 10 wait for update to
 * receive input 5 and paint a tap prompt meanwhile. ready, moving and visible are the state
 * callers see: launch clears ready, and reset or a return sets it again. A shadow sprite built
 * from the same data is drawn under the projectile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 弹体
public class LaunchSprite extends Entity {
    // 绘制的精灵图像
    AnimatedSprite sprite;
    // 绘制精灵阴影的精灵图像
    AnimatedSprite shadowSprite;
    // 是否可见
    boolean visible;
    // 是否回撤
    boolean returning;
    // 动画是否已播放完毕
    boolean reachedEnd;
    // 是否准备好再次出击
    boolean ready;
    // 是否移动中
    boolean moving;
    // 类型1、2、4、5时置位
    boolean charged;
    // 移动步数
    int stepCount;
    // 移动方向
    byte moveDir;
    // 弹体类型
    byte kind;
    // 预设动画
    final byte animation0 = 0,  animation1 = 1,  animation2 = 2,  animation3 = 3,
            animation4 = 4,  animation5 = 5,  animation6 = 6,  animation7 = 7,
            animation8 = 8,  animation9 = 9,  animation10 = 10,  animation11 = 11;

    /**
     * Both sprites share the image and the tables, and reset then leaves the projectile hidden and
     * ready.
     */
    public LaunchSprite(Image img, short[] regionData, short[][] frameRegions, short[][] frameSequences) {
        sprite = new AnimatedSprite(img, regionData, frameRegions, frameSequences);
        shadowSprite = new AnimatedSprite(img, regionData, frameRegions, frameSequences);
        reset();
    }
    
    // 重置属性
    public void reset() {
        charged = false;
        reachedEnd = false;
        visible = false;
        returning = false;
        moving = false;
        ready = true;
        stepCount = 0;
        moveDir = 0;
        kind = 0;
        x = 0;
        y = 0;
        velocityX = 0;
        velocityY = 0;
    }
    
    // 装填并发射
    public void launch(byte type) {
        // charged is set only here and cleared only by reset and the timeout return, so kinds 6,
        // 7, 9 and 10 never hold it and launch itself never clears it.
        if (type == 1 || type == 2 || type == 4 || type == 5) {
            charged = true;
        }
        ready = false;
        returning = false;
        moving = true;
        visible = true;
        // With moveDir 1, x grows by 15 per update, so starting from x 0 it reaches 120 on the 8th
        // update.
        velocityX = 15;
        kind = type;
        moveDir = 1;
        y = 224;
        // The frame index is primed before the sequence is chosen below; kinds above 11 keep
        // whatever sequence was last set.
        sprite.frameIndex = -1;
        
        // 按弹体类型选择飞行动画
        switch (kind) {
            case 0:
                sprite.setSequence(animation0);
                break;
            case 1:
                sprite.setSequence(animation2);
                break;
            case 2:
                sprite.setSequence(animation3);
                break;
            case 3:
                sprite.setSequence(5);
                break;
            case 4:
                sprite.setSequence(animation7);
                break;
            case 5:
                sprite.setSequence(animation9);
                break;
            case 6:
                sprite.setSequence(11);
                break;
            case 7:
                sprite.setSequence(13);
                break;
            case 8:
                sprite.setSequence(15);
                break;
            case 9:
                sprite.setSequence(16);
                break;
            case 10:
                sprite.setSequence(18);
                break;
            case 11:
                sprite.setSequence(20);
                break;
        }
    }
    
    // 更新动作
    public void update(int input) {
        // launch only ever sets moveDir 1; the other cases follow ActorSprite's convention, with 2
        // moving toward smaller y.
        switch (moveDir) {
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
        
        // 到达x>=120后停止
        if (x >= 120) {
            velocityX = 0;
            velocityY = 0;
            moveDir = 0;
            
            // 切换到到达后的动画
            switch (kind) {
                // The landing sequence is reselected on every update, and kind 8 reuses its flight
                // sequence 15.
                case 0:
                    sprite.setSequence(1);
                    break;
                case 1:
                    sprite.setSequence(2);
                    break;
                case 2:
                    sprite.setSequence(4);
                    break;
                case 3:
                    sprite.setSequence(6);
                    break;
                case 4:
                    sprite.setSequence(8);
                    break;
                case 5:
                    sprite.setSequence(10);
                    break;
                case 6:
                    sprite.setSequence(12);
                    // Kinds 6 and 10 latch reachedEnd when their last frame is reached, and from
                    // then on pin the frame at 7 or 10 on each update until input 5 clears the
                    // latch.
                    if (sprite.frameIndex >= sprite.frameSequences[sprite.sequenceIndex].length - 1) {
                        reachedEnd = true;
                    }
                    if (reachedEnd) {
                        sprite.frameIndex = 7;
                    }
                    break;
                case 7:
                    sprite.setSequence(14);
                    break;
                case 8:
                    sprite.setSequence(15);
                    break;
                case 9:
                    sprite.setSequence(17);
                    break;
                case 10:
                    sprite.setSequence(19);
                    if (sprite.frameIndex >= sprite.frameSequences[sprite.sequenceIndex].length - 1) {
                        reachedEnd = true;
                    }
                    if (reachedEnd) {
                        sprite.frameIndex = 10;
                    }
                    break;
            }
            
            // Counts updates spent at the stop point, starting with the arrival update itself.
            stepCount++;
            if (kind == 7) {
                // 输入为5时返回
                if (input == 5) {
                    ready = true;
                    moving = false;
                    visible = false;
                    returning = true;
                    stepCount = 0;
                    x = 0;
                }
            } else if (kind == 9) {
                // 输入为5时返回
                if (input == 5) {
                    ready = true;
                    moving = false;
                    visible = false;
                    returning = true;
                    stepCount = 0;
                    x = 0;
                }
            } else if (kind == 10) {
                // 输入为5时返回
                if (input == 5) {
                    ready = true;
                    moving = false;
                    visible = false;
                    returning = true;
                    stepCount = 0;
                    x = 0;
                    reachedEnd = false;
                }
            } else if (kind == 6) {
                // 输入为5时返回
                if (input == 5) {
                    ready = true;
                    moving = false;
                    visible = false;
                    returning = true;
                    stepCount = 0;
                    x = 0;
                    reachedEnd = false;
                }
            } else if (stepCount > 12) {
                // 其他弹体 - 超过12步后返回
                ready = true;
                moving = false;
                visible = false;
                charged = false;
                stepCount = 0;
                x = 0;
            }
        }
        
        sprite.nextFrame();
    }
    
    // 绘制
    public void paint(Graphics g) {
        // The projectile is drawn at raw x and y, without the normalize projection that actors
        // use.
        if (visible) {
            if (kind != 10) {
                // 绘制阴影
                shadowSprite.drawFrame(g, x, y, 0);
            }
            
            sprite.drawCurrentFrame(g, x, y);
            
            // 部分弹体到达后显示点击提示
            if ((kind == 7 || kind == 9 || kind == 10 || kind == 6) && x >= 120) {
                // Four copies offset by one pixel in blue, then one in yellow on top, give the
                // "tap the screen" prompt an outline. Anchor 33 is HCENTER | BOTTOM, which centres
                // the text with its bottom 40 pixels above y.
                g.setColor(0, 0, 255);
                g.drawString("点击屏幕", x - 1, y - 40, 33);
                g.drawString("点击屏幕", x + 1, y - 40, 33);
                g.drawString("点击屏幕", x, y - 1 - 40, 33);
                g.drawString("点击屏幕", x, y + 1 - 40, 33);
                g.setColor(255, 255, 0);
                g.drawString("点击屏幕", x, y - 40, 33);
            }
        }
    }
}
