/*
 * Runs the menu screens of a MIDP game: a scrolling background, a main menu, a result menu,
 * three-letter name entry, stage select, item help pages, credits and a ranking table. update(key)
 * is called with a key code and moves a two-level state machine. mode picks the phase: 0 plays an
 * intro sequence, 1 takes input, and 2 waits for an outro sequence to end and then acts. state
 * picks the screen. render(graphics) draws from the same fields, mostly as numbered frames from
 * one shared sprite sheet, while wrapText and drawWrappedText lay out the longer help and credits
 * texts. Leaving these screens is signalled through finished and static flags in Game.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas2 {
    /**
     * mainSprite draws the screen frames, and its current sequence reaching its last frame is what
     * moves mode on; labelSprite only draws the animated highlight over the selected entry.
     */
    AnimatedSprite mainSprite;
    AnimatedSprite labelSprite;
    /**
     * Both slots get the same background image in the constructor; render draws them at bgY1 and
     * bgY2 so two copies tile the screen vertically.
     */
    Image[] images;
    /**
     * reset puts centerX and centerY at 120 and 160; almost every position in render is an offset
     * from them.
     */
    int centerX;
    int centerY;
    /**
     * Horizontal offset of the background, 0 at rest; the result-menu exits slide it down to -240
     * and the result-screen intro brings it back to 0.
     */
    int scrollX;
    /**
     * bgY1 and bgY2 always stay 320 apart, so one copy sits directly above the other while both
     * move down.
     */
    int bgY1;
    int bgY2;
    /**
     * menuIndex is the selected entry and menuMax the highest allowed index; update wraps past
     * either end. menuMax is 6 in the main menu, 2 in the items screen and Game.stage in stage
     * select.
     */
    byte menuIndex;
    byte menuMax;
    /**
     * These name the values state takes; render and update compare state with the same numbers
     * written as literals. Negative values are menu screens, and 1, 4, 5 and 6 equal the main-menu
     * entry that leads there.
     */
    final byte stateNameInput = -3;
    final byte stateResult = -2;
    final byte stateMenu = -1;
    final byte stateStageSelect = 0;
    final byte stateMusic = 2;
    final byte stateItems = 3;
    final byte stateCredits = 4;
    final byte stateRanking = 5;
    final byte stateExit = 6;
    final byte stateBattle = 1;
    /**
     * 0 plays an intro sequence, 1 handles input and 2 waits for an outro sequence; the phase
     * constants below hold the same three values.
     */
    byte mode;
    final byte phaseLoad = 0;
    final byte phasePlay = 1;
    final byte phaseEnd = 2;
    byte state;
    /**
     * 0 shows the item list, 1 shows the help text for the selected item.
     */
    byte itemPage;
    /**
     * finished is set when the stage-select outro ends; sceneDone makes the result-screen sprite
     * visible once its slide-in is done; gameOver is only ever cleared in this class.
     */
    boolean finished;
    boolean sceneDone;
    boolean gameOver;
    /**
     * Letter codes 0 to 26 for the three name boxes; code n is drawn as frame 11 + n and 26 is
     * left as an empty box.
     */
    int nameChar0;
    int nameChar1;
    int nameChar2;
    /**
     * Which name box is being edited, kept in 0..2 by update.
     */
    int nameCursor;
    /**
     * These equal the +40 and -40 added to centerX and centerY for the main sprite in render.
     */
    final int offsetX = 40;
    final int offsetY = -40;
    /**
     * textX - 10 = 230 is the wrap width, and textX by textY (240 by 275) is the clip size for
     * wrapped text.
     */
    private int textX = 240;
    private int textY = 275;
    /**
     * Help texts for the three item pages, picked by menuIndex; each '^' is a forced line break
     * for wrapText.
     */
    String[] texts = new String[]{"\u89c1\u8fc7\u8fd9\u79cd\u58c1\u7403\u7684\u6253\u6cd5\u4e48\uff1f\u6ce2\u677f\u7cd6\u3001\u5c0f\u732b\u722a\u751a\u81f3\u662f\u5927\u94c1\u9505\u4f5c\u4e3a\u62cd\u5b50\uff0c\u5c0f\u5c0f\u7684\u58c1\u7403\u5ffd\u800c\u53d8\u6210\u70b8\u5f39\uff0c\u5ffd\u800c\u53d8\u6210\u94c1\u7403\uff0c\u5ffd\u800c\u7adf\u6210\u4e86\u610f\u5ff5\u805a\u96c6\u7684\u95ea\u7535\u706b\u9556\u3002\u75af\u72c2\u5728\u4e8e\u8fd8\u8981\u5728\u6253\u7403\u8fc7\u7a0b\u4e2d\u5fcd\u53d7\u8702\u8707\u3001\u5824\u9632\u81ea\u5df1\u9053\u5177\u88ab\u5077\uff0c\u751a\u81f3\u662f\u79fb\u884c\u6362\u4f4d\u5927\u6cd5\u3002", "5\u952e\u53d1\u7403^2\u30014\u30016\u30018\u952e\u6216^\u65b9\u5411\u952e\u63a7\u5236\u89d2\u8272\u79fb\u52a8", "\u7bb1\u5b50\uff1a\u968f\u673a\u5f97\u5230\u9053\u5177^\u9632\u8702\u5934\u7f69\uff1a\u9632\u6b62\u88ab\u8702\u8707^\u8702\u7a9d\uff1a\u5bf9\u65b9\u6301\u7eed\u51cf\u8840^\u9f9f\u58f3\uff1a\u51cf\u901f\u3002\u53ef\u9632\u7206\u70b8^\u8dd1\u978b\uff1a\u52a0\u901f^\u9999\u8549\u76ae\uff1a\u8e29\u5230\u540e\u8dcc\u5012^\u5927\u94c1\u7403\uff1a\u6bcf\u6b21\u51fb\u6253\u51cf\u4f53\u529b\u503c^\u6362\u4f4d\u5149\u73af\uff1a\u4e0e\u5bf9\u624b\u4e92\u6362\u4f4d\u7f6e^\u56de\u5408\u70b8\u5f39\uff1a\u5b9a\u65f6\u52300\u65f6\u7206\u70b8"};
    /**
     * Same '^' line-break format as texts, laid out on the credits screen.
     */
    String creditsText = "发行商:^Example Publisher^客服电话：^000-00000000^客服邮箱：^help@publisher.example^更多精彩请访问:^http://www.publisher.example^开发:^Example Studio^非常感谢您的使用!";
    static Font font;
    /**
     * Holds wrapped lines as (start, length) pairs; 200 shorts fit 100 lines before wrapText grows
     * it.
     */
    private short[] wrapIndices = new short[200];
    /**
     * Layout state shared by wrapText and drawWrappedText: wrapTop is a pixel offset added to the
     * first line's y, wrapStartLine is the first line drawn, wrapCount is the number of shorts
     * used (twice the line count) and wrapFont measures and draws the text.
     */
    private String wrapText;
    private int wrapTop;
    private int wrapStartLine;
    private int wrapCount;
    private Font wrapFont;

    /**
     * Both sprites share one image and the same region and sequence tables but keep their own
     * frame positions, so they animate independently; reset then sets up the main-menu intro.
     */
    public GameCanvas2(Image image, Image backgroundImage, short[] regionData, short[][] frameRegions, short[][] frameSequences) {
        images = new Image[2];
        images[0] = backgroundImage;
        images[1] = backgroundImage;
        mainSprite = new AnimatedSprite(image, regionData, frameRegions, frameSequences);
        labelSprite = new AnimatedSprite(image, regionData, frameRegions, frameSequences);
        reset();
    }

    static {
        // Font constants 0, 0 and 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
    }

    /**
     * Returns to the main menu in mode 0 with the background at rest and the main sprite on
     * sequence 1. The center is 15 * 8 = 120 and 20 * 8 = 160.
     */
    public void reset() {
        centerX = 15 * 8;
        centerY = 20 * 8;
        scrollX = 0;
        bgY1 = 0;
        // -320 stacks the second background copy directly above the first.
        bgY2 = -320;
        menuIndex = 0;
        menuMax = 6;
        state = -1;
        itemPage = 0;
        nameCursor = 0;
        finished = false;
        sceneDone = false;
        gameOver = false;
        mode = 0;
        // -1 is below any valid index, so the "frameIndex >= last index" checks in update stay
        // false until the sprite has advanced.
        mainSprite.frameIndex = -1;
        mainSprite.setSequence(1);
        labelSprite.frameIndex = -1;
    }

    /**
     * Draws the background and then the screen for the current mode and state; besides drawing it
     * only sets labelSprite's sequence.
     */
    public void render(Graphics graphics) {
        int i;
        // When Game.checkVersion() returns true nothing is drawn, not even the background.
        if (Game.checkVersion()) {
            return;
        }
        // Each of Game.bgRows rows is drawn 13 pixels below the previous one, for example row 3 at
        // bgY1 + 39.
        for (i = 0; i < Game.bgRows; ++i) {
            graphics.drawImage(images[0], scrollX, bgY1 + i * 13, 0);
            graphics.drawImage(images[1], scrollX, bgY2 + i * 13, 0);
        }
        switch (mode) {
            // With reset's center the intro frame is drawn at (160, 120); on the result screen it
            // stays hidden until update sets sceneDone after the slide-in.
            case 0: {
                if (state == -2) {
                    if (sceneDone) {
                        mainSprite.drawCurrentFrame(graphics, centerX + 40, centerY - 40);
                    }
                    break;
                }
                mainSprite.drawCurrentFrame(graphics, centerX + 40, centerY - 40);
                break;
            }
            case 1: {
                // Set on every frame in mode 1; update advances labelSprite with nextFrame.
                labelSprite.setSequence(10);
                switch (state) {
                    // The prompt is drawn four times, one pixel left, right, up and down, in blue,
                    // then once in yellow on top, which gives an outlined text.
                    case -3: {
                        graphics.setColor(0,0,255);
                        graphics.drawString("请输入名字 ：", 9, centerY - 100, 0);
                        graphics.drawString("请输入名字 ：", 11, centerY - 100, 0);
                        graphics.drawString("请输入名字 ：", 10, centerY - 100 - 1, 0);
                        graphics.drawString("请输入名字 ：", 10, centerY - 100 + 1, 0);
                        graphics.setColor(255, 255, 0);
                        graphics.drawString("请输入名字 ：", 10, centerY - 100, 0);
                        // Three 15 by 20 boxes 30 pixels apart, one per name letter.
                        graphics.drawRect(centerX - 30, centerY - 50, 15, 20);
                        graphics.drawRect(centerX, centerY - 50, 15, 20);
                        graphics.drawRect(centerX + 30, centerY - 50, 15, 20);
                        if (nameChar0 != 26) {
                            mainSprite.drawFrame(graphics, centerX - 30 + 4, centerY - 50 + 5, 11 + nameChar0);
                        }
                        if (nameChar1 != 26) {
                            mainSprite.drawFrame(graphics, centerX + 4, centerY - 50 + 5, 11 + nameChar1);
                        }
                        if (nameChar2 != 26) {
                            mainSprite.drawFrame(graphics, centerX + 30 + 4, centerY - 50 + 5, 11 + nameChar2);
                        }
                        // Frames 104 and 105 mark the box under the cursor from below and above;
                        // with nameCursor 2 they sit at x = centerX + 37.
                        mainSprite.drawFrame(graphics, centerX - 30 + 30 * nameCursor + 7, centerY - 50 + 25, 104);
                        mainSprite.drawFrame(graphics, centerX - 30 + 30 * nameCursor + 7, centerY - 50 - 15, 105);
                        mainSprite.drawFrame(graphics, 0, 320, 128);
                        break;
                    }
                    case -2: {
                        // Each result entry draws its own panel and label frames; the highlight
                        // moves 24 pixels per entry, from -82 at entry 0 to +14 at entry 4.
                        switch (menuIndex) {
                            case 0: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 117);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 76);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 82);
                                break;
                            }
                            case 1: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 118);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 77);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 58);
                                break;
                            }
                            case 2: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 119);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 78);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 34);
                                break;
                            }
                            case 3: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 131);
                                // Entry 3 shows frame 132 or 133 depending on whether music is on.
                                if (Game.musicEnabled) {
                                    mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 132);
                                } else {
                                    mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 133);
                                }
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 10);
                                break;
                            }
                            case 4: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 130);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 134);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 + 14);
                                break;
                            }
                        }
                        mainSprite.drawFrame(graphics, 0, 320, 128);
                        break;
                    }
                    case -1: {
                        // Seven main-menu entries; the highlight sits at -82 + 24 * menuIndex, so
                        // entry 6 lands at +62.
                        switch (menuIndex) {
                            case 0: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 111);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 69);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 82);
                                break;
                            }
                            case 1: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 112);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 135);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 58);
                                break;
                            }
                            case 2: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 113);
                                // The music entry shows frame 70 when music is on and 71 when it
                                // is off.
                                if (Game.musicEnabled) {
                                    mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 70);
                                } else {
                                    mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 71);
                                }
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 34);
                                break;
                            }
                            case 3: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 114);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 72);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 10);
                                break;
                            }
                            case 4: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 115);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 73);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 + 14);
                                break;
                            }
                            case 5: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 116);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 74);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 + 38);
                                break;
                            }
                            case 6: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 136);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 75);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 + 62);
                                break;
                            }
                        }
                        mainSprite.drawFrame(graphics, 0, 320, 128);
                        break;
                    }
                    case 0: {
                        switch (menuIndex) {
                            case 0: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 121);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 80);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 82);
                                // Frame 127 is added only while Game.stage is 0.
                                if (Game.stage == 0) {
                                    mainSprite.drawFrame(graphics, centerX + 40 - 61, centerY - 40 - 55, 127);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 122);
                                mainSprite.drawFrame(graphics, centerX + 40, centerY - 40, 81);
                                labelSprite.drawCurrentFrame(graphics, centerX + 40 - 71, centerY - 40 - 58);
                                break;
                            }
                        }
                        mainSprite.drawFrame(graphics, 0, 320, 128);
                        break;
                    }
                    case 3: {
                        // itemPage 0 is the item list. itemPage 1 shows texts[menuIndex], so
                        // menuIndex must stay within 0..2 here (menuMax is 2 in this state).
                        switch (itemPage) {
                            case 0: {
                                mainSprite.drawFrame(graphics, centerX, centerY, 96);
                                switch (menuIndex) {
                                    case 0: {
                                        mainSprite.drawFrame(graphics, centerX, centerY, 97);
                                        break;
                                    }
                                    case 1: {
                                        mainSprite.drawFrame(graphics, centerX, centerY, 98);
                                        break;
                                    }
                                    case 2: {
                                        mainSprite.drawFrame(graphics, centerX, centerY, 99);
                                        break;
                                    }
                                }
                                // Frame 128 at (0, 320) appears on the item list as on the menus
                                // and name entry.
                                mainSprite.drawFrame(graphics, 0, 320, 128);
                                break;
                            }
                            case 1: {
                                // The text is wrapped to 230 pixels with Game.smallFont and drawn
                                // twice: gray 0x808080 one pixel to the right as a shadow, then
                                // white 0xFFFFFF on top, both clipped to 240 by 275 from y = 45.
                                this.wrapText(this.texts[menuIndex], this.textX - 10, Game.smallFont);
                                this.drawWrappedText(graphics, 11, 45, this.textX, this.textY, 8421504);
                                this.drawWrappedText(graphics, 10, 45, this.textX, this.textY, 16777215);
                                switch (menuIndex) {
                                    case 0: {
                                        // These pictures are drawn while the clip left by
                                        // drawWrappedText is still in place.
                                        mainSprite.drawFrame(graphics, centerX, centerY - 50, 100);
                                        break;
                                    }
                                    case 1: {
                                        mainSprite.drawFrame(graphics, centerX, centerY - 50, 101);
                                        break;
                                    }
                                    case 2: {
                                        mainSprite.drawFrame(graphics, centerX, centerY - 50, 102);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Same two-pass shadow layout as the item text, starting higher at y = 25.
                        this.wrapText(this.creditsText, this.textX - 10, Game.smallFont);
                        this.drawWrappedText(graphics, 11, 25, this.textX, this.textY, 8421504);
                        this.drawWrappedText(graphics, 10, 25, this.textX, this.textY, 16777215);
                        break;
                    }
                    case 5: {
                        graphics.setColor(180, 180, 180);
                        graphics.fillRect(50, centerY - 70, 140, 140);
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(49, centerY - 71, 141, 141);
                        for (i = 0; i < 8; ++i) {
                            graphics.fillRect(50, centerY - 57 + i * 16, 141, 2);
                            mainSprite.drawFrame(graphics, 53, centerY - 53 + i * 16, i + 1);
                        }
                        for (i = 0; i < 4; ++i) {
                            graphics.fillRect(63 + 32 * i, centerY - 70, 2, 140);
                        }
                        graphics.setColor(0);
                        graphics.drawRect(48, centerY - 72, 143, 143);
                        mainSprite.drawFrame(graphics, centerX + 9, centerY - 9, 106);
                        // Top y of the first ranking row.
                        i = centerY - 52;
                        // each ranking entry takes 5 slots: three name letters, games played, games won
                        int j = 2;
                        // j takes 2, 7, ..., 37, which is 8 slots covering saveData[2..41]; slot
                        // row is (j - 2) / 5, so j = 12 is row 2, drawn 32 pixels below the first.
                        while (j < 42) {
                            // A first letter of -1 marks an empty slot, whose row stays blank.
                            if (Game.saveData[j] != -1) {
                                if (Game.saveData[j] != 26) {
                                    mainSprite.drawFrame(graphics, 69, i + (j - 2) / 5 * 16, 11 + Game.saveData[j]);
                                }
                                if (Game.saveData[j + 1] != 26) {
                                    mainSprite.drawFrame(graphics, 78, i + (j - 2) / 5 * 16, 11 + Game.saveData[j + 1]);
                                }
                                if (Game.saveData[j + 2] != 26) {
                                    mainSprite.drawFrame(graphics, 87, i + (j - 2) / 5 * 16, 11 + Game.saveData[j + 2]);
                                }
                                // Both counts are drawn as tens then units digit frames, so 7
                                // appears as 0 and 7.
                                mainSprite.drawFrame(graphics, 104, i + (j - 2) / 5 * 16, Game.saveData[j + 3] / 10);
                                mainSprite.drawFrame(graphics, 113, i + (j - 2) / 5 * 16, Game.saveData[j + 3] % 10);
                                mainSprite.drawFrame(graphics, 137, i + (j - 2) / 5 * 16, Game.saveData[j + 4] / 10);
                                mainSprite.drawFrame(graphics, 146, i + (j - 2) / 5 * 16, Game.saveData[j + 4] % 10);
                                // Win percentage by integer division, for example 9 won of 12
                                // played gives 900 / 12 = 75. Leading zeros are dropped: the
                                // hundreds digit only at 100, the tens digit only from 10, the
                                // units always; 100 draws 1, 0, 0.
                                int num = Game.saveData[j + 4] * 100 / Game.saveData[j + 3];
                                if (num / 100 != 0) {
                                    mainSprite.drawFrame(graphics, 160, i + (j - 2) / 5 * 16, num / 100);
                                }
                                if (num / 10 != 0 || num / 100 != 0) {
                                    mainSprite.drawFrame(graphics, 167, i + (j - 2) / 5 * 16, (num - num / 100 * 100) / 10);
                                }
                                mainSprite.drawFrame(graphics, 174, i + (j - 2) / 5 * 16, num - num / 100 * 100 - (num - num / 100 * 100) / 10 * 10);
                                // Frame 10 follows the percentage, 2 pixels higher than the
                                // digits.
                                mainSprite.drawFrame(graphics, 181, i - 2 + (j - 2) / 5 * 16, 10);
                            }
                            j += 5;
                        }
                        break;
                    }
                }
                // Frame 83 at (240, 320) is drawn on every mode-1 screen except the main and
                // result menus.
                if (state == -1 || state == -2) break;
                mainSprite.drawFrame(graphics, 240, 320, 83);
                break;
            }
            case 2: {
                // In mode 2 the outro sequence chosen by update is drawn at the main sprite
                // position.
                mainSprite.drawCurrentFrame(graphics, centerX + 40, centerY - 40);
            }
        }
    }

    /**
     * Advances one tick: scrolls the background, then runs the current mode's logic for key, then
     * advances the main sprite one frame.
     */
    public void update(byte key) {
        // From 0 and -320, after 64 calls bgY1 reaches 320 and the pair becomes -320 and 0; 64
        // calls later bgY2 reaches 320 and it becomes 0 and -320 again.
        bgY1 += 5;
        bgY2 += 5;
        if (bgY1 >= 320) {
            bgY1 = -320;
            bgY2 = 0;
        } else if (bgY2 >= 320) {
            bgY1 = 0;
            bgY2 = -320;
        }
        switch (mode) {
            case 0: {
                switch (state) {
                    case -2: {
                        // The background slides back 10 per call, for example from -240 through
                        // -230 to -10, and the next call snaps it to 0 and starts sequence 4.
                        if (scrollX < -10) {
                            scrollX += 10;
                            break;
                        }
                        scrollX = 0;
                        mainSprite.setSequence(4);
                        sceneDone = true;
                        // Once sequence 4 reaches its last frame, input is enabled and Game.fading
                        // is cleared.
                        if (mainSprite.frameIndex >= mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) {
                            mode = 1;
                            Game.fading = false;
                        }
                        break;
                    }
                    case -1: {
                        // The main-menu intro is kept on sequence 1.
                        mainSprite.setSequence(1);
                    }
                }
                // Any state other than the result screen leaves mode 0 once the current sequence
                // reaches its last frame.
                if (state == -2 || mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                mode = 1;
                break;
            }
            case 1: {
                // Advances the highlight animation drawn by render.
                labelSprite.nextFrame();
                if (state == -3) {
                    // 27 letter codes, 0 to 26, where 26 is the blank.
                    int maxChar = 26;
                    int minChar = 0;
                    switch (key) {
                        // Key -2 moves the current letter forward with 26 wrapping to 0, key 2
                        // moves it back with 0 wrapping to 26, and keys -1 and 1 move the cursor.
                        case -2: {
                            switch (nameCursor) {
                                case 0: {
                                    ++nameChar0;
                                    if (nameChar0 > maxChar) {
                                        nameChar0 = minChar;
                                    }
                                    break;
                                }
                                case 1: {
                                    ++nameChar1;
                                    if (nameChar1 > maxChar) {
                                        nameChar1 = minChar;
                                    }
                                    break;
                                }
                                case 2: {
                                    ++nameChar2;
                                    if (nameChar2 > maxChar) {
                                        nameChar2 = minChar;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case -1: {
                            --nameCursor;
                            break;
                        }
                        case 1: {
                            ++nameCursor;
                            break;
                        }
                        case 2: {
                            switch (nameCursor) {
                                case 0: {
                                    --nameChar0;
                                    if (nameChar0 >= minChar) break;
                                    nameChar0 = maxChar;
                                    break;
                                }
                                case 1: {
                                    --nameChar1;
                                    if (nameChar1 >= minChar) break;
                                    nameChar1 = maxChar;
                                    break;
                                }
                                case 2: {
                                    --nameChar2;
                                    if (nameChar2 >= minChar) break;
                                    nameChar2 = maxChar;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // The cursor wraps between the last box and the first box.
                    if (nameCursor > 2) {
                        nameCursor = 0;
                    } else if (nameCursor < 0) {
                        nameCursor = 2;
                    }
                } else {
                    // On other screens key -2 selects the next entry and key 2 the previous one.
                    switch (key) {
                        case -2: {
                            ++menuIndex;
                            break;
                        }
                        case 2: {
                            --menuIndex;
                        }
                    }
                }
                // With menuMax 6, stepping past 6 gives 0 and stepping below 0 gives 6.
                if (menuIndex > menuMax) {
                    menuIndex = 0;
                } else if (menuIndex < 0) {
                    menuIndex = menuMax;
                }
                // Key 5 confirms on the current screen. frameIndex is cleared first so that the
                // sequence chosen below is waited on from its start.
                if (key == 5) {
                    mainSprite.frameIndex = -1;
                    switch (state) {
                        case -3: {
                            // The name is kept and stage select plays its intro sequence 7 in mode
                            // 0; menuMax = Game.stage limits which stages can be picked.
                            mode = 0;
                            state = 0;
                            menuIndex = 0;
                            menuMax = (byte)Game.stage;
                            mainSprite.setSequence(7);
                            break;
                        }
                        case -2:
                        case -1: {
                            // Entry 2 (entry 3 in the result menu) toggles music in place without
                            // an outro. Every other entry plays sequence 2 and is handled in mode 2.
                            if (menuIndex != (state == -1 ? 2 : 3)) {
                                mode = 2;
                                mainSprite.setSequence(2);
                            }
                            switch (state == -1 ? menuIndex : menuIndex - 1) {
                                case 2: {
                                    // Music on stores 80 in saveData[0] and off stores -1; the
                                    // whole saveData array is converted to bytes and saved under
                                    // record "save" on each toggle.
                                    Game.musicEnabled = !Game.musicEnabled;
                                    if (Game.musicEnabled) {
                                        Game.saveData[0] = 80;
                                    } else {
                                        Game.saveData[0] = -1;
                                    }
                                    GameUtils.saveRecord(GameUtils.intsToBytes(Game.saveData), "save");
                                }
                            }
                            break;
                        }
                        case 0: {
                            // Stage select plays outro sequence 8; mode 2 then sets finished.
                            mode = 2;
                            mainSprite.setSequence(8);
                            break;
                        }
                        case 3: {
                            // Key 5 opens the text page for the selected item; on the text page it
                            // has no further effect here.
                            switch (itemPage) {
                                case 0: {
                                    itemPage = 1;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                switch (state) {
                    case -2: {
                        switch (menuIndex) {
                            case 0: {
                                // Result entry 0: after the outro ends, Game.fading is set,
                                // sequence 9 starts and the background slides left 10 per call.
                                // From 0 it takes 24 calls to reach -240, and the next call clears
                                // Game.menuActive, Game.titleActive and gameOver.
                                if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                                Game.fading = true;
                                menuIndex = 0;
                                mainSprite.setSequence(9);
                                if (scrollX > -240) {
                                    scrollX -= 10;
                                    break;
                                }
                                Game.menuActive = false;
                                Game.titleActive = false;
                                gameOver = false;
                                break;
                            }
                            case 1: {
                                // Result entry 1 works like entry 0 but leaves Game.fading and
                                // menuIndex unchanged.
                                if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                                mainSprite.setSequence(9);
                                if (scrollX > -240) {
                                    scrollX -= 10;
                                    break;
                                }
                                Game.menuActive = false;
                                Game.titleActive = false;
                                gameOver = false;
                                break;
                            }
                            case 2: {
                                // Result entry 2 returns to the main menu; reset() repeats these
                                // assignments and also restores the center, background positions
                                // and sequence 1.
                                if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                                mainSprite.frameIndex = -1;
                                mainSprite.setSequence(9);
                                mode = 0;
                                menuIndex = 0;
                                menuMax = 6;
                                state = -1;
                                itemPage = 0;
                                finished = false;
                                sceneDone = false;
                                gameOver = false;
                                this.reset();
                                break;
                            }
                            case 4: {
                                // Result entry 4 opens the items list directly in mode 1, with its
                                // three entries.
                                if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                                mainSprite.frameIndex = -1;
                                mainSprite.setSequence(9);
                                mode = 1;
                                state = 3;
                                menuMax = 2;
                                itemPage = 0;
                                menuIndex = 0;
                            }
                        }
                        break;
                    }
                    case -1: {
                        // After the main-menu outro, state becomes the chosen entry, so entries 1,
                        // 4, 5 and 6 map to the battle, credits, ranking and exit values. Entry 0
                        // goes to name entry first, and entry 3 opens the items list from its
                        // first entry.
                        if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                        mode = 1;
                        state = menuIndex;
                        switch (menuIndex) {
                            case 0: {
                                state = -3;
                                break;
                            }
                            case 3: {
                                menuIndex = 0;
                                menuMax = 2;
                            }
                        }
                        break;
                    }
                    case 0: {
                        // When the stage-select outro reaches its last frame, finished is set and
                        // nothing else changes here.
                        if (mainSprite.frameIndex < mainSprite.frameSequences[mainSprite.sequenceIndex].length - 1) break;
                        finished = true;
                        break;
                    }
                }
            }
        }
        // Runs after all the checks above, so they see the frame from before this advance.
        mainSprite.nextFrame();
    }

    // Splits the text into lines stored as (start, length) pairs; '^' forces a line break.
    private void wrapText(String p, int newTop, Font f) {
        // newTop is the maximum pixel width of a line. Results are kept in fields for
        // drawWrappedText, so wrapText must run before each drawWrappedText on a new text; an
        // empty string leaves wrapCount at 0, and then nothing is drawn.
        wrapFont = f;
        wrapText = p;
        short pos = 0;
        short len = 0;
        // lineEnd is the next '^' index, or -1 when none is left, which pos + len never equals.
        int lineEnd = p.indexOf('^');
        int length = p.length();
        int freeSlots = this.wrapIndices.length;
        wrapCount = 0;
        wrapStartLine = 0;
        wrapTop = 0;
        while (pos < length) {
            // When fewer than two slots are free, the array grows by 20 shorts (ten lines) and the
            // used entries are copied over.
            if (wrapCount + 1 + 1 >= freeSlots) {
                short[] newChars = new short[freeSlots + 20];
                System.arraycopy(this.wrapIndices, 0, newChars, 0, freeSlots);
                this.wrapIndices = newChars;
                freeSlots += 20;
            }
            // Checks run in order: forced break, width overflow, end of text. For "AB^CD" with a
            // wide limit this yields (0, 2) and (3, 2), and the '^' itself is skipped.
            if (pos + len == lineEnd) {
                this.wrapIndices[wrapCount++] = pos;
                this.wrapIndices[wrapCount++] = len;
                pos = (short)(lineEnd + 1);
                lineEnd = p.indexOf('^', pos);
                len = 0;
                continue;
            }
            // Once the next character makes the line too wide, the line keeps len - 1 characters
            // and the next line starts at the character that overflowed. If 20 characters measure
            // 228 pixels and 21 measure 236 against 230, the line gets 20.
            if (f.substringWidth(p, pos, len) > newTop) {
                this.wrapIndices[wrapCount++] = pos;
                this.wrapIndices[wrapCount++] = (short)(len - 1);
                pos = (short)(pos + (len - 1));
                len = 0;
                continue;
            }
            // The rest of the text up to its end becomes the final line.
            if (pos + len == length) {
                this.wrapIndices[wrapCount++] = pos;
                this.wrapIndices[wrapCount++] = len;
                break;
            }
            ++len;
        }
    }

    /**
     * Draws the lines stored by wrapText from wrapStartLine downward, one per font height plus one
     * pixel, each anchored top-left since anchor 0 means TOP|LEFT.
     */
    private void drawWrappedText(Graphics g, int x, int y, int width, int height, int color) {
        if (this.wrapCount <= 0) {
            return;
        }
        // With a font height of 14, lines are 15 pixels apart; a height of 275 gives maxLines 18,
        // and the loop draws up to 20 lines while pairs remain, leaving the clip to cut the
        // overflow.
        int h = this.wrapFont.getHeight() + 1;
        int index = this.wrapStartLine << 1;
        int drawX = x;
        int drawY = y + this.wrapTop + 2;
        int pairCount = this.wrapCount >> 1;
        int maxLines = height / h;
        g.setFont(this.wrapFont);
        // The clip stays set on g after return and limits any drawing that follows on the same
        // Graphics.
        g.setClip(x, y, width, height);
        g.setColor(color);
        // Each pass reads a start and then a length, moving index on by two.
        for (int i = 0; i++ <= maxLines + 1 && index < this.wrapCount; drawY += h) {
            g.drawSubstring(this.wrapText, this.wrapIndices[index++], this.wrapIndices[index++], drawX, drawY, 0);
        }
    }
}
