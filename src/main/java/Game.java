/*
 * Runs the whole game screen: the constructor reads the save record into 47 ints and builds the
 * menu, and start() shows the canvas, plays the title tune and starts a thread that calls update,
 * repaint and serviceRepaints about every 50 ms until exiting is set. keyPressed only latches a
 * code, and update consumes it once per tick. update sends that code to the menu while menuActive
 * is set, and otherwise to the match once isLoaded is true. A match is begun by startMatch or
 * loadMatch and waits for key 5. It ends in endMatch, which writes the ranking and unlock state
 * back to the record store. The static flags menuActive, titleActive, fading and musicEnabled are
 * shared with the menu object, and updateMenu reads them again after menu.update to see what the
 * menu decided.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game screen. It loads the save record and the menu, runs the loop thread, turns keys into
 * the codes the menu and heroes use (UP 2, DOWN -2, LEFT -1, RIGHT 1, confirm 5, back 6) and plays
 * the match: the human's Npc against the AI's Chaser, hitting the ball against the wall.
 */
public class Game extends GameCanvas implements Runnable {
    /**
     * Soft keys map to this code, and keyPressed never lets it into heldKey.
     */
    static final byte KEY_BACK = 6;
    // 每个角色的 {moveSpeed, bounceBoost, spawnDelay}
    static final int[][] CHARACTERS = {{3, 0, 20}, {3, 1, 25}, {4, 0, 15}, {3, 2, 20}, {4, 1, 10}};
    // 方向键（key + 2）对应的行走状态，同 Chaser.steer
    static final byte[] WALK_STATES = {2, 3, 0, 4, 1};
    // 电脑角色的位置，球不在飞行时电脑回到这里
    static final int[] HOME_B = {10240, 25600};

    static boolean menuActive; // 菜单在屏幕上并接收按键
    static boolean titleActive; // 没有进行中的比赛
    /**
     * Set by the menu when the match menu's continue is chosen, and read once menuActive drops to
     * tell continue from restart.
     */
    static boolean fading;
    /**
     * Loaded from saveData[0] == 80, and startMusic does nothing else but stop the tune while this
     * is false.
     */
    static boolean musicEnabled;
    static int stage; // 已解锁的最高关卡
    /**
     * Layout: [0] music flag, [1] stage, then nine ranking rows of five ints starting at 2, 7,
     * ..., 42, holding three name chars, games played and wins.
     */
    static int[] saveData;
    static int bgRows = 25;
    static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Static and checked once per loop pass, so the thread finishes its current tick before
     * stopping.
     */
    static boolean exiting;
    /**
     * Set by hideNotify and cleared by the next update, so it can open the match menu at most once
     * per hide.
     */
    static boolean pausedByHide;
    static boolean firstRun;
    /**
     * One static player for the whole app, so stopMusic can be static and any new tune replaces
     * the old one.
     */
    static Player music;

    WallBallMidlet midlet;
    GameCanvas2 menu;
    Image[] images;
    Image menuImage;
    Image iconImage;
    Image backImage;
    Image arrowImage;
    short[] pageData;
    short[][] pageRows;
    short[][] pageSprites;
    Npc playerA; // 玩家角色
    Chaser playerB; // 电脑角色
    Player2 ball; // 球
    LaunchSprite banner; // 道具提示
    ImageSprite camera; // 地图
    AnimatedSprite hudSpriteA;
    AnimatedSprite hudSpriteB;
    AnimatedSprite hudSpriteC;
    AnimatedSprite scoreSpriteA;
    AnimatedSprite scoreSpriteB;
    ActorSprite[] items = new ActorSprite[3]; // 场上的道具
    /**
     * The AI's steering target: the predicted landing point while the ball flies, otherwise
     * HOME_B.
     */
    int[] ballPosition;
    /**
     * This is the CHARACTERS row itself, not a copy.
     */
    int[] statsA;
    int[] statsB;
    int level; // 对手 0..4
    int character; // 玩家角色 0..3
    /**
     * Points for the human and the AI; the first side to reach 5 ends the match.
     */
    int pointsA;
    int pointsB;
    /**
     * Serve charge, counted one per tick while the tossed ball is up; the matching barHeight is
     * twice this value, in pixels.
     */
    int gaugeA;
    int gaugeB;
    int barHeightA;
    int barHeightB;
    int bombTimer; // 炸弹倒计时
    int frameCount; // 电脑发球前等待的帧数
    int scrollX;
    int scrollY;
    int sideOffset;
    int dataBlock;
    /**
     * update ignores match input and paint shows loadingText until this turns true.
     */
    boolean isLoaded;
    /**
     * Stays false after loading until key 5 is pressed, so the start screen holds the match.
     */
    boolean loadingDone;
    /**
     * Remembers that hideNotify stopped a playing tune, so showNotify restarts only in that case.
     */
    boolean musicPaused;
    boolean drawEnabled;
    boolean skipFrame;
    boolean hidden;
    boolean firstLoad = true; // 第一次加载比赛资源前为真
    boolean story; // 剧情模式，否则为对战
    boolean turnB; // 轮到电脑击球；球等待发球时由玩家发球
    Hero bombTarget;
    String loadingText = "";
    int loadingX;
    Font loadingFont = smallFont;
    /**
     * update copies and clears this each tick, so one press acts exactly once.
     */
    byte key; // 本帧按下的键
    /**
     * Cleared by any key release, and set to 0 by an unmapped key press.
     */
    byte heldKey; // 按住的方向键

    public Game(WallBallMidlet midlet) {
        this(midlet, 0);
    }

    /**
     * level is the opponent index (0..4) and also selects statsB.
     */
    public Game(WallBallMidlet midlet, int level) {
        this.midlet = midlet;
        this.level = level;
        AnimatedSprite.useDirectDraw = isNokia;
        // Reads the record, or null when none exists yet; the null case is filled with defaults
        // below.
        byte[] record = GameUtils.loadRecord("save");
        saveData = GameUtils.bytesToInts(record, 47);
        if (record == null) {
            // 新存档：音乐开，排行榜各行为空
            saveData[0] = 80;
            // j runs 2, 7, ..., 42, so all nine ranking rows start with -1 as their first name
            // char.
            for (int j = 2; j < 47; j += 5) {
                saveData[j] = -1;
            }
        }
        // 80 is the value that means music on.
        musicEnabled = saveData[0] == 80;
        stage = saveData[1];
        images = readImages("/menu", 0);
        menuImage = images[0];
        iconImage = images[2];
        // The menu gets the first menu image, images[1] and the rows of data pages 60, 61 and 62.
        menu = new GameCanvas2(menuImage, images[1], readShortRows("/Data", 60)[0], readShortRows("/Data", 61), readShortRows("/Data", 62));
        menuActive = true;
        titleActive = true;
    }

    /**
     * The screen is registered and shown before the loop thread starts, so the first update
     * already has a visible canvas.
     */
    public void start() {
        midlet.gameScreen = this;
        midlet.showGame();
        startMusic(0);
        new Thread(this).start();
    }

    void quit() {
        exiting = true;
        stopMusic();
        midlet.quit();
    }

    /**
     * Keeps a fixed tick of about 50 ms: 30 ms of work gives a 20 ms sleep, and work over 50 ms
     * gives no sleep at all.
     */
    public void run() {
        while (!exiting) {
            long begin = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            sleepMillis(50 - (System.currentTimeMillis() - begin));
        }
    }

    /**
     * Zero or negative waits are skipped, and an interrupt just ends the sleep early.
     */
    void sleepMillis(long millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }
        } catch (InterruptedException e) {
        }
    }

    // MIDP-2 不可用时菜单不绘制
    static boolean checkVersion() {
        String profiles = System.getProperty("microedition.profiles");
        return profiles == null || profiles.indexOf("MIDP-2") < 0;
    }

    /**
     * x becomes the horizontal centre that drawLines uses for each line.
     */
    static void showLoadingText(Game game, String text, int x, Font font) {
        game.loadingText = text;
        game.loadingX = x;
        game.loadingFont = font;
    }

    /**
     * Number keys are checked before game actions, so keypad 2/8/4/6/5 win over whatever action
     * the device gives them. Soft key codes -6 and -7 become back, and anything unmapped becomes
     * 0.
     */
    byte toKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -7:
                return KEY_BACK; // 左右软键为返回
            case KEY_NUM2:
                return 2;
            case KEY_NUM8:
                return -2;
            case KEY_NUM4:
                return -1;
            case KEY_NUM6:
                return 1;
            case KEY_NUM5:
                return 5;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case DOWN:
                return -2;
            case LEFT:
                return -1;
            case RIGHT:
                return 1;
            case FIRE:
                return 5;
        }
        return 0;
    }

    /**
     * Confirm and back act for one tick only, while a direction (or 0) is also stored as the held
     * direction for walking.
     */
    protected void keyPressed(int keyCode) {
        key = toKey(keyCode);
        if (key != 5 && key != KEY_BACK) {
            heldKey = key;
        }
    }

    /**
     * Any release stops walking, even the release of a key other than the held one.
     */
    protected void keyReleased(int keyCode) {
        heldKey = 0;
    }

    /**
     * If nothing is playing, musicPaused stays false and showNotify will not start a tune.
     */
    protected void hideNotify() {
        pausedByHide = true;
        if (music != null) {
            stopMusic();
            musicPaused = true;
        }
    }

    /**
     * stopMusic closed the old player, so the tune starts over: the title tune (0) with no match,
     * the match tune (1) otherwise.
     */
    protected void showNotify() {
        if (musicPaused) {
            musicPaused = false;
            startMusic(titleActive ? 0 : 1);
        }
    }

    /**
     * Plays "/<n>.mid" looping forever (-1). Any failure while creating or starting it leaves
     * music null, so the game carries on silently.
     */
    void startMusic(int n) {
        stopMusic();
        if (musicEnabled) {
            try {
                music = Manager.createPlayer(getClass().getResourceAsStream("/" + n + ".mid"), "audio/midi");
                music.setLoopCount(-1);
                music.start();
            } catch (Exception e) {
                music = null;
            }
        }
    }

    /**
     * close still runs when stop throws, and the field is cleared so the next start makes a new
     * player.
     */
    static void stopMusic() {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {
            }
            music.close();
            music = null;
        }
    }

    /**
     * A key pressed while this tick runs is kept for the next tick, because key is cleared before
     * any work.
     */
    void update() {
        byte k = key;
        key = 0;
        // 比赛中隐藏屏幕时打开比赛菜单
        if (pausedByHide && !titleActive && !menuActive && isLoaded) {
            openPauseMenu();
        }
        pausedByHide = false;
        if (menuActive) {
            updateMenu(k);
        } else if (!titleActive && isLoaded) {
            if (k == KEY_BACK) {
                openPauseMenu();
            } else {
                updateMatch(k);
            }
        }
    }

    void updateMenu(byte k) {
        // Back is handled here and then zeroed, so menu.update never sees it. On the main menu
        // (-1) and the match menu (-2) back does nothing.
        if (k == KEY_BACK) {
            // 物品说明文字页回到列表，比赛中打开的物品列表回到比赛菜单，其余页面回到主菜单
            if (menu.state == 3 && menu.itemPage == 1) {
                menu.itemPage = 0;
            } else if (menu.state == 3 && !titleActive) {
                openPauseMenu();
            } else if (menu.state != -1 && menu.state != -2) {
                menu.reset();
            }
            k = 0;
        }
        // menu.update may flip musicEnabled, and comparing before and after starts or stops the
        // tune for the current screen.
        boolean musicWasEnabled = musicEnabled;
        menu.update(k);
        if (musicWasEnabled != musicEnabled) {
            if (musicEnabled) {
                startMusic(titleActive ? 0 : 1);
            } else {
                stopMusic();
            }
        }
        if (!menuActive) {
            // 比赛菜单：继续设置了 fading，重新开始则重新加载比赛
            if (!fading) {
                loadMatch();
            }
        } else if (menu.state == 1) {
            startMatch(false, GameUtils.randomRange(0, 3), GameUtils.randomRange(0, stage));
        } else if (menu.state == 0 && menu.finished) {
            startMatch(true, 0, menu.menuIndex);
        } else if (menu.state == 6) {
            quit();
        } else if (menu.state == -1 && !titleActive) {
            // 从比赛菜单回到主菜单：放弃比赛
            titleActive = true;
            startMusic(0);
        }
    }

    /**
     * reset comes first so it cannot undo the match-menu state, the entry count and the scroll set
     * after it.
     */
    void openPauseMenu() {
        menu.reset();
        menu.state = -2;
        menu.menuMax = 4;
        menu.scrollX = -240;
        menuActive = true;
    }

    /**
     * The opponent is stored in level, which loadMatch and endMatch then use.
     */
    void startMatch(boolean story, int character, int opponent) {
        this.story = story;
        this.character = character;
        level = opponent;
        loadMatch();
    }

    /**
     * Both flags are cleared before the loader starts, so update moves to the match branch and
     * then waits for isLoaded.
     */
    void loadMatch() {
        statsA = CHARACTERS[character];
        statsB = CHARACTERS[level];
        menuActive = false;
        titleActive = false;
        new ResourceLoadThread(this, character, level).start();
    }

    void updateMatch(byte k) {
        // Key 5 starts play with turnB true, which means the human serves first.
        if (!loadingDone) {
            // 按5键开始：玩家角色站起
            if (k == 5) {
                loadingDone = true;
                playerA.setState(playerA.STATE_STAND);
                playerA.canGrab = true;
                playerA.isActive = true;
                turnB = true;
                placeBall();
                if (music == null) {
                    startMusic(1);
                }
            }
            return;
        }
        banner.update(k);
        // Only stand and walk states (up to STATE_WALK_RIGHT) are rewritten from the held key, so
        // falls and stings play out.
        if (playerA.action <= playerA.STATE_WALK_RIGHT && playerA.canControl) {
            playerA.setState(WALK_STATES[heldKey + 2]);
        }
        playerA.update(heldKey, ball, items, banner);
        // Items the human activated in its update are taken and credited to the human before the
        // AI moves.
        takeItems(playerA, playerB);
        // 电脑追向球的落点，球不在飞行时回到自己的位置
        ballPosition = ball.state == ball.jumpState ? GameUtils.computeArc(ball.jumpTimer, ball.verticalAccel, ball.gravity, ball.velocityX, ball.velocityY, ball.x, ball.y, ball.depth) : HOME_B;
        playerB.steer(ball, items, ballPosition, banner);
        takeItems(playerB, playerA);
        ball.update();
        ball.resolveCollisions();
        if (ball.state == ball.idleState) {
            // 发球：按5键抛球蓄力，再按5键或球落回时发球；电脑等待 spawnDelay 帧后同样发球
            boolean human = turnB;
            // The human presses 5, while the AI presses when frameCount first reaches its spawn
            // delay or once its charge reaches 8. After the AI's toss, frameCount is past the
            // delay, so with a delay of 20 the toss comes on tick 20 and the serve comes when
            // gaugeB hits 8, eight ticks later, unless the ball lands first.
            boolean press = human ? k == 5 : ++frameCount == statsB[2] || gaugeB >= 8;
            if (ball.running) {
                if (human) {
                    barHeightA = ++gaugeA << 1;
                } else {
                    barHeightB = ++gaugeB << 1;
                }
                // The ball is also served when it falls back to depth 0, whatever charge was built
                // by then.
                if (press || ball.depth <= 0) {
                    serveBall(human ? gaugeA : gaugeB);
                }
            } else if (press) {
                ball.running = true;
            }
        } else if (ball.state == ball.deadState) {
            // 球出界：最后击球的一方得分并发下一球
            if (turnB) {
                pointsA++;
            } else {
                pointsB++;
            }
            if (pointsA >= 5 || pointsB >= 5) {
                // Returns at once, so no item update runs on the final tick.
                endMatch(pointsA >= 5);
                return;
            }
            placeBall();
        } else if ((turnB ? playerB : playerA).tryGrab(ball)) {
            turnB = !turnB;
            // 大铁球：击打次数用完后恢复普通球
            if (ball.animation == 2 && --ball.jumpCount <= 0) {
                ball.animation = 0;
            }
        }
        updateItems();
    }

    // 发球方的球在其一侧等待
    void placeBall() {
        ball.reset();
        ball.x = turnB ? -8960 : 8960;
        ball.visible = true;
        frameCount = 0;
        gaugeA = 0;
        gaugeB = 0;
        barHeightA = 0;
        barHeightB = 0;
    }

    /**
     * Worked case: gauge 4 gives velocityY -(3 + 1) << 8 = -1024, and velocityX is ±256 or ±512
     * (the sign is applied before the shift), positive when turnB is true. depth is clamped
     * because a serve can fire after the ball has dropped below 0.
     */
    void serveBall(int gauge) {
        ball.running = false;
        ball.state = ball.jumpState;
        ball.depth = Math.max(ball.depth, 0);
        ball.jumpTimer = 0;
        ball.velocityX = (turnB ? 1 : -1) * GameUtils.randomRange(1, 2) << 8;
        ball.velocityY = -((3 + gauge / 4) << 8);
        ball.verticalAccel = 3 << 8;
    }

    /**
     * The scan checks rows 2..37 and stops on 42 when no name matches. Row 42 is then overwritten
     * unless it already holds the name, so a new name takes the last row with zero counts before
     * played (and wins on a win) go up. The rows are then sorted.
     */
    void endMatch(boolean won) {
        // 排行榜：找到输入名字所在的行，新名字放入第9行（42）再排序
        int row = 2;
        while (row < 42 && !isName(row)) {
            row += 5;
        }
        if (!isName(row)) {
            saveData[row] = menu.nameChar0;
            saveData[row + 1] = menu.nameChar1;
            saveData[row + 2] = menu.nameChar2;
            saveData[row + 3] = 0;
            saveData[row + 4] = 0;
        }
        saveData[row + 3]++;
        if (won) {
            saveData[row + 4]++;
        }
        GameUtils.sortRows(saveData);
        // 剧情模式赢下最高已解锁关卡时解锁下一关
        if (story && won && level == stage && stage < 4) {
            saveData[1] = ++stage;
        }
        // The record is written after every match, lost ones too.
        GameUtils.saveRecord(GameUtils.intsToBytes(saveData), "save");
        // A story win below level 4 loads the next opponent straight away; every other ending
        // shows the ranking page (state 5) on the title.
        if (story && won && level < 4) {
            level++;
            loadMatch();
        } else {
            menu.reset();
            menu.state = 5;
            menuActive = true;
            titleActive = true;
            startMusic(0);
        }
    }

    boolean isName(int row) {
        return saveData[row] == menu.nameChar0 && saveData[row + 1] == menu.nameChar1 && saveData[row + 2] == menu.nameChar2;
    }

    void updateItems() {
        // 炸弹倒计时结束：对手跌倒，龟壳可防
        if (bombTimer > 0 && --bombTimer == 0 && !bombTarget.showHitSprite) {
            fall(bombTarget);
        }
        // 球在场上时不时在空位放一个道具，9 为走进场的箱子（12）
        if (ball.state == ball.jumpState && GameUtils.randomRange(0, 60) == 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    int type = GameUtils.randomRange(1, 9);
                    items[i] = new ActorSprite(backImage, pageData, pageRows, pageSprites, (byte) (type == 9 ? 12 : type), GameUtils.randomRange(-60, 60) << 8, GameUtils.randomRange(20, 150) << 8, 0);
                    if (type == 9) {
                        items[i].x = -17920;
                        items[i].direction = 1;
                        items[i].velocityX = 512;
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].update();
            }
        }
    }

    // 角色在自己的 update 里拾取道具（active），在这里移除并生效
    void takeItems(Hero taker, Hero opponent) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].active) {
                items[i] = null;
                int kind = taker.lastItem == 12 ? GameUtils.randomRange(1, 8) : taker.lastItem;
                if (banner.ready) {
                    banner.launch((byte) kind);
                }
                switch (kind) {
                    case 1: // 防蜂头罩
                        taker.showShadow = true;
                        break;
                    case 2: // 蜂窝
                        if (!opponent.showShadow) {
                            opponent.setState(opponent.STATE_CLIMB);
                        }
                        break;
                    case 3: // 龟壳
                        taker.showHitSprite = true;
                        break;
                    case 4: // 跑鞋
                        taker.hasShoes = true;
                        break;
                    case 5: // 大铁球
                        ball.animation = 2;
                        ball.jumpCount = 5;
                        break;
                    case 6: // 香蕉皮
                        fall(taker);
                        break;
                    case 7: // 换位光环
                        // Only x and y are swapped; every other hero field stays with its owner.
                        int x = taker.x;
                        int y = taker.y;
                        taker.x = opponent.x;
                        taker.y = opponent.y;
                        opponent.x = x;
                        opponent.y = y;
                        break;
                    case 8: // 回合炸弹
                        bombTarget = opponent;
                        bombTimer = 100;
                        break;
                }
            }
        }
    }

    /**
     * pendingReset is set before the state change so the hero knows this fall should be reset.
     */
    void fall(Hero hero) {
        hero.pendingReset = true;
        hero.setState(hero.STATE_DEATH);
    }

    /**
     * Clears to black every frame, then draws one of loading text, the start screen or the match,
     * with the menu painted last on top.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!titleActive) {
            if (!isLoaded) {
                drawLines(g, loadingText, 140);
            } else if (!loadingDone) {
                scoreSpriteA.drawCurrentFrame(g, 60, 150);
                scoreSpriteB.drawCurrentFrame(g, 180, 150);
                drawLines(g, "按5键开始", 250);
            } else {
                paintMatch(g);
            }
        }
        if (menuActive) {
            menu.render(g);
        }
    }

    /**
     * '^' splits lines, and the '^' appended here makes sure the last piece is drawn. For example
     * "A^B" draws A at y and B one font height lower, each centred on loadingX.
     */
    void drawLines(Graphics g, String text, int y) {
        g.setColor(255, 255, 255);
        g.setFont(loadingFont);
        int from = 0;
        int to;
        text += '^';
        while ((to = text.indexOf('^', from)) >= 0) {
            g.drawString(text.substring(from, to), loadingX, y, Graphics.HCENTER | Graphics.TOP);
            from = to + 1;
            y += loadingFont.getHeight();
        }
    }

    /**
     * Drawn back to front: map, items, heroes, ball, the arrow over the human, banner, then the
     * HUD.
     */
    void paintMatch(Graphics g) {
        camera.draw(g);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].paint(g, scrollX, scrollY);
            }
        }
        playerA.render(g, scrollX, scrollY);
        playerB.render(g, scrollX, scrollY);
        ball.draw(g, scrollX, scrollY);
        g.drawImage(arrowImage, playerA.projectedX + scrollX + 120, playerA.projectedY + scrollY + 154 - 56, Graphics.HCENTER | Graphics.BOTTOM);
        banner.paint(g);
        // 比分与蓄力槽
        hudSpriteA.drawFrame(g, 10, 10, pointsA);
        hudSpriteB.drawFrame(g, 190, 10, pointsB);
        hudSpriteC.drawFrame(g, 10, 30, 6);
        hudSpriteC.drawFrame(g, 220, 30, 6);
        g.setColor(255, 255, 255);
        // The bars grow upward from y 72, so gauge 4 gives height 8, filled from 64 to 72.
        g.fillRect(10, 72 - barHeightA, 10, barHeightA);
        g.fillRect(220, 72 - barHeightB, 10, barHeightB);
    }
}
