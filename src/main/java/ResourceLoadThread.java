/*
 * Rebuilds a match on a background thread. The constructor clears game.isLoaded at once. run()
 * then resets scores, flags and the reusable ball, banner, camera and menu. loadGameResources
 * reads the person, map and shared images plus /Data blocks, and builds both players, the camera,
 * the banner and the HUD and score sprites; only after that does isLoaded become true. Shared
 * assets (atlases, background, arrow, page data, HUD and score sprites, ball) are built only while
 * game.firstLoad is set, and launch data only while game.banner is null, so later loads reuse
 * them. All results are written straight into the Game instance, which callers poll through
 * isLoaded.
 */
import javax.microedition.lcdui.Image;

class ResourceLoadThread extends Thread {

    /**
     * Also picks the /person image; only 0-3 map to a data offset in run().
     */
    int personIndexA; // 选择的角色1
    /**
     * Also picks the /person and /map images; 0-4 map to a data offset in run().
     */
    int personIndexB; // 选择的角色2
    private final Game game;

    public ResourceLoadThread(Game game, int personIndexA, int personIndexB) {
        this.game = game;
        this.personIndexA = personIndexA;
        this.personIndexB = personIndexB;
        // Cleared on the caller's thread before start(), so anyone polling isLoaded cannot see the
        // previous load's true value in the gap before run() begins.
        game.isLoaded = false; // 已装载标志为假
    }

    public void run() {
        game.sleepMillis(160);
        // 停止播放音乐
        Game.stopMusic();
        /*** 初始化相关变量 ***/
        game.barHeightA = 0;
        game.pointsA = 0;
        game.barHeightB = 0;
        game.pointsB = 0;
        game.gaugeA = 0;
        game.gaugeB = 0;
        game.bombTimer = 0;

        // 重置游戏元素状态
        if (game.ball != null) {
            game.ball.reset();
        }
        if (game.banner != null) {
            game.banner.reset();
        }
        if (game.camera != null) {
            game.camera.reset();
        }
        if (game.menu != null) {
            game.menu.reset();
        }
        Game.menuActive = false;

        game.ballPosition = new int[]{10240, 25600}; // 球位置
        Game.exiting = false;  // 退出标志为假
        Game.pausedByHide = false;  // 隐藏暂停标志为假
        game.musicPaused = false; // 音乐停止标志为假
        game.drawEnabled = true; // 允许画屏标志为真
        game.skipFrame = false; // 跳帧标志为假
        game.loadingDone = false; // 加载结束标志为假
        Game.firstRun = true; // 第一次运行标志为真
        game.scrollX = 0; // 屏幕x坐标为0
        game.sideOffset = 0; // 屏幕边线位置为0
        game.frameCount = 0; // 桢计数器1清0
        game.scrollY = 0; // 屏幕y坐标为0
        // While hidden is set these references survive for now; either way loadGameResources
        // reassigns playerA, playerB and camera, and it clears hidden at the end.
        if (!game.hidden) {  // 未隐藏时释放角色与照相机对象
            game.playerA = null; // 角色1 对象置空
            game.playerB = null; // 角色2 对象置空
            game.camera = null; // 照相机 对象置空
        }
        // Every item slot is emptied so that no item from the previous match survives into the new
        // one.
        for (int j = 0; j < game.items.length; j++) {
            if (game.items[j] != null) {
                game.items[j] = null;
            }
        }

        System.gc(); // 强制调用垃圾收集器
        /*** 选择的角色1 相关参数初始化 ***/
        switch (personIndexA) {
            case 0:
                dataOffsetA = 0;
                break;
            case 1:
                dataOffsetA = 4;
                break;
            case 2:
                dataOffsetA = 8;
                break;
            case 3:
                dataOffsetA = 12;
                break;
        }
        /*** 选择的角色2 相关参数初始化 ***/
        switch (personIndexB) {
            case 0:
                dataOffsetB = 0;
                break;
            case 1:
                dataOffsetB = 4;
                break;
            case 2:
                dataOffsetB = 8;
                break;
            case 3:
                dataOffsetB = 12;
                break;
            case 4:
                dataOffsetB = 16;
                break;
        }

        // isLoaded turns true only after loadGameResources returns normally, so a poller waits
        // until both players, the camera and the sprites exist.
        loadGameResources(); // 加载游戏各资源

        game.isLoaded = true; // 置装本完毕标志为真
    }

    // 装载各种游戏资源
    public void loadGameResources() {
        System.out.println("初始化游戏资源");
        // The previous screens' images are dropped before the large reads below, so the garbage
        // collector can reclaim them first.
        if (game.images != null) {   // 尽早释放前几屏使用图片及数据资源
            System.out.println("释放前几屏使用图片及数据资源");
            game.images = null;
            game.iconImage = null;
        }
        Game.showLoadingText(game, "按5键开始蓄力^再次按下发球", 120, Game.smallFont);

        Image imageA = null; // 图像选择的角色1
        Image imageB = null; // 图像选择的角色2
        short[] hudRegionData = null;
        short[][] hudFrameRegions = null;
        short[][] hudFrameSequences = null;
        short[] launchRegionData = null;
        short[][] launchFrameRegions = null;
        short[][] launchFrameSequences = null;
        short[] scoreRegionData = null;
        short[][] scoreFrameRegions = null;
        short[][] scoreFrameSequences = null;
        Image atlasA = null; // 精灵图片
        Image atlasB = null; // 精灵图片
        Image mapImage = null; // 照相机 地图图片
        /*** 开始载入图片 ***/
        for (int i = 0; i < 10; i++) {
            System.gc();
        }
        // readImages returns an array and only its first image is used; the character index
        // selects which /person image is read.
        imageA = GameCanvas.readImages("/person", personIndexA)[0]; // 读取person图片
        for (int i = 0; i < 10; i++) {
            System.gc();
        }
        imageB = GameCanvas.readImages("/person", personIndexB)[0]; // 读取person图片
        GameCanvas.readResourceBytes("", -1);
        for (int i = 0; i < 10; i++) {
            System.gc();
        }

        game.sleepMillis(80);

        // firstLoad is cleared after the first full load (see below). As a result, the shared
        // atlases, background and arrow are read only once, and later loads reuse game.backImage.
        if (game.firstLoad) {
            // atlasA and atlasB are locals, so they are null on later loads; each use of them
            // below sits inside a firstLoad or banner-null branch.
            atlasA = GameCanvas.readImages("/game", 0)[0]; // 精灵
            game.backImage = GameCanvas.readImages("/game", 1)[0]; // 背景图像
            atlasB = GameCanvas.readImages("/game", 2)[0]; // 精灵
            game.arrowImage = GameCanvas.readImages("/game", 3)[0];
        }
        GameCanvas.readResourceBytes("", -1);
        for (int i = 0; i < 10; i++) {
            System.gc();
        }

        game.sleepMillis(80);
        // The map image follows the second character's index, not the first.
        mapImage = GameCanvas.readImages("/map", personIndexB)[0]; // 读取照相机地图图片
        GameCanvas.readResourceBytes("", -1);
        for (int i = 0; i < 10; i++) {
            System.gc();
        }
        /*** 图片载入完毕，开始添加资源 ***/

        game.sleepMillis(80);
        GameCanvas.readResourceBytes("", -1);

        game.sleepMillis(80);
        // Each character block supplies three consecutive /Data entries at block * 3 + 0, 1 and 2:
        // a region table (only its first row is kept), frame regions and frame sequences, the
        // triple that AnimatedSprite.setData takes; block 5 reads entries 15 to 17. Both branches
        // below fill the same 24 locals from the same entries and differ only in read order, lower
        // offset first: with A at 8 and B at 0, blocks 0-3 are read before 8-11.
        short[] regionDataA0;
        short[][] frameRegionsA0;
        short[][] frameSequencesA0;
        short[] regionDataA1;
        short[][] frameRegionsA1;
        short[][] frameSequencesA1;
        short[] regionDataA2;
        short[][] frameRegionsA2;
        short[][] frameSequencesA2;
        short[] regionDataA3;
        short[][] frameRegionsA3;
        short[][] frameSequencesA3;
        short[] regionDataB0;
        short[][] frameRegionsB0;
        short[][] frameSequencesB0;
        short[] regionDataB1;
        short[][] frameRegionsB1;
        short[][] frameSequencesB1;
        short[] regionDataB2;
        short[][] frameRegionsB2;
        short[][] frameSequencesB2;
        short[] regionDataB3;
        short[][] frameRegionsB3;
        short[][] frameSequencesB3;
        // 按数据偏移从小到大的顺序读取两个角色的资源
        if (dataOffsetA <= dataOffsetB) {
            /*** 添加选择的角色1 资源 ***/
            regionDataA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 0)[0];
            frameRegionsA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 1);
            frameSequencesA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 2);

            regionDataA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 0)[0];
            frameRegionsA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 1);
            frameSequencesA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 2);

            regionDataA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 0)[0];
            frameRegionsA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 1);
            frameSequencesA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 2);

            regionDataA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 0)[0];
            frameRegionsA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 1);
            frameSequencesA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 2);

            /*** 添加选择的角色2 资源 ***/
            regionDataB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 0)[0];
            frameRegionsB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 1);
            frameSequencesB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 2);

            regionDataB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 0)[0];
            frameRegionsB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 1);
            frameSequencesB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 2);

            regionDataB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 0)[0];
            frameRegionsB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 1);
            frameSequencesB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 2);

            regionDataB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 0)[0];
            frameRegionsB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 1);
            frameSequencesB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 2);
            game.sleepMillis(80);
        } else {
            /*** 添加选择的角色2 资源 ***/
            regionDataB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 0)[0];
            frameRegionsB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 1);
            frameSequencesB0 = GameCanvas.readShortRows("/Data", dataOffsetB * 3 + 2);

            regionDataB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 0)[0];
            frameRegionsB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 1);
            frameSequencesB1 = GameCanvas.readShortRows("/Data", (dataOffsetB + 1) * 3 + 2);

            regionDataB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 0)[0];
            frameRegionsB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 1);
            frameSequencesB2 = GameCanvas.readShortRows("/Data", (dataOffsetB + 2) * 3 + 2);

            regionDataB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 0)[0];
            frameRegionsB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 1);
            frameSequencesB3 = GameCanvas.readShortRows("/Data", (dataOffsetB + 3) * 3 + 2);

            /*** 添加选择的角色1 资源 ***/
            regionDataA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 0)[0];
            frameRegionsA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 1);
            frameSequencesA0 = GameCanvas.readShortRows("/Data", dataOffsetA * 3 + 2);

            regionDataA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 0)[0];
            frameRegionsA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 1);
            frameSequencesA1 = GameCanvas.readShortRows("/Data", (dataOffsetA + 1) * 3 + 2);

            regionDataA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 0)[0];
            frameRegionsA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 1);
            frameSequencesA2 = GameCanvas.readShortRows("/Data", (dataOffsetA + 2) * 3 + 2);

            regionDataA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 0)[0];
            frameRegionsA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 1);
            frameSequencesA3 = GameCanvas.readShortRows("/Data", (dataOffsetA + 3) * 3 + 2);
            game.sleepMillis(80);

        }
        for (int i = 0; i < 10; i++) {
            System.gc();
        }
        /*** 添加不同层通用的资源 ***/
        game.dataBlock = 22;
        // dataBlock holds the index of the block being read (22, 21, 23, then 24), so its value
        // after loading is 24. Block 22 maps to entries 66-68.
        if (game.firstLoad) {
            // pageData, pageRows and pageSprites stay on game and are handed to both players and
            // to the ball, so they are read once and shared.
            game.pageData = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 0)[0]; // 读取/Data
            game.pageRows = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 1);
            game.pageSprites = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 2);

            game.dataBlock = 21;  // 添加不同层各自的精灵Sprite图片地址和索引
            // Block 21 feeds the three HUD sprites built below.
            hudRegionData = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 0)[0];
            hudFrameRegions = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 1);
            hudFrameSequences = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 2);

            for (int i = 0; i < 10; i++) {
                System.gc();
            }
        }

        // Launch data is read only while banner is null. On later loads the existing banner is
        // reset in run() instead.
        if (game.banner == null) {
            game.dataBlock = 23;
            launchRegionData = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 0)[0]; // 读取/Data
            launchFrameRegions = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 1);
            launchFrameSequences = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 2);

            for (int i = 0; i < 10; i++) {
                System.gc();
            }
        }

        game.dataBlock = 24;  // 添加不同层各自的精灵Sprite图片地址和索引
        if (game.firstLoad) {
            // Block 24 feeds the two score sprites, which draw from game.menuImage rather than
            // from an atlas.
            scoreRegionData = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 0)[0];
            scoreFrameRegions = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 1);
            scoreFrameSequences = GameCanvas.readShortRows("/Data", game.dataBlock * 3 + 2);
            for (int i = 0; i < 10; i++) {
                System.gc();
            }
        }

        /*** 所有资 添加完毕 ***/

        game.sleepMillis(80);
        /*** 添加角色 ***/
        game.playerA = new Npc(imageA, game.backImage, regionDataA0, frameRegionsA0, frameSequencesA0, game.pageData, game.pageRows, game.pageSprites, regionDataA3, frameRegionsA3, frameSequencesA3, regionDataA1, frameRegionsA1, frameSequencesA1, regionDataA2, frameRegionsA2, frameSequencesA2, game.statsA[0], game.statsA[2], game.statsA[1]);

        game.sleepMillis(80);

        // Blocks are passed in the order 0, 3, 1, 2, and stats in the order 0, 2, 1,
        // matching the playerA call above.
        game.playerB = new Chaser(imageB, game.backImage, regionDataB0, frameRegionsB0, frameSequencesB0, game.pageData, game.pageRows, game.pageSprites, regionDataB3, frameRegionsB3, frameSequencesB3, regionDataB1, frameRegionsB1, frameSequencesB1, regionDataB2, frameRegionsB2, frameSequencesB2, game.statsB[0], game.statsB[2], game.statsB[1]);
        /*** 角色添加完毕 ***/
        for (int i = 0; i < 10; i++) {
            System.gc();
        }

        game.sleepMillis(80);
        /*** 继续 添加地图、界面 ***/
        game.camera = new ImageSprite(mapImage);
        // Built only when no banner survives from an earlier load; atlasB and the launch tables
        // were read under the same condition above.
        if (game.banner == null) {
            game.banner = new LaunchSprite(atlasB, launchRegionData, launchFrameRegions, launchFrameSequences);
        }
        if (game.firstLoad) {
            // The ball survives between loads and is created only the first time.
            if (game.ball == null) {
                game.ball = new Player2(game.backImage, game.pageData, game.pageRows, game.pageSprites);
            }
            // The three HUD sprites share the same arrays and image, since AnimatedSprite keeps
            // references, but each has its own sequence and frame position.
            game.hudSpriteA = new AnimatedSprite(atlasA, hudRegionData, hudFrameRegions, hudFrameSequences);
            game.hudSpriteB = new AnimatedSprite(atlasA, hudRegionData, hudFrameRegions, hudFrameSequences);
            game.hudSpriteC = new AnimatedSprite(atlasA, hudRegionData, hudFrameRegions, hudFrameSequences);
            game.scoreSpriteA = new AnimatedSprite(game.menuImage, scoreRegionData, scoreFrameRegions, scoreFrameSequences);
            game.scoreSpriteB = new AnimatedSprite(game.menuImage, scoreRegionData, scoreFrameRegions, scoreFrameSequences);
            // The score sprites keep their own reference to the menu image, so clearing the game
            // field does not release it while they exist.
            game.menuImage = null;
            /*** 界面添加完毕，释放不必要图片与数据 ***/
            for (int i = 0; i < 10; i++) {
                System.gc();
            }
            game.startMusic(1); // 播放音乐
            // Cleared only after all one-time objects exist, so every later load skips the
            // firstLoad branches and reuses them.
            game.firstLoad = false; // 音乐开始为假
        }
        /*** 继续 添加胜利、关卡指示动画 ***/
        switch (game.character) {
            // The sequence is 3 + 4 * character. A value outside 0-3 keeps the current sequence.
            case 0:
                game.scoreSpriteA.setSequence(3);
                break;
            case 1:
                game.scoreSpriteA.setSequence(7);
                break;
            case 2:
                game.scoreSpriteA.setSequence(11);
                break;
            case 3:
                game.scoreSpriteA.setSequence(15);
                break;
        }
        // Level selects sequence 2 + 4 * level for 0-4; for example, level 3 gives 14. Other
        // values keep the current sequence, and setSequence ignores an index past the sprite's
        // sequence count.
        switch (game.level) {
            case 0:
                game.scoreSpriteB.setSequence(2);
                break;
            case 1:
                game.scoreSpriteB.setSequence(6);
                break;
            case 2:
                game.scoreSpriteB.setSequence(10);
                break;
            case 3:
                game.scoreSpriteB.setSequence(14);
                break;
            case 4:
                game.scoreSpriteB.setSequence(18);
                break;
        }

        // With hidden cleared, the next run() releases playerA, playerB and camera before loading.
        game.hidden = false; // 隐藏标志为假
        System.out.println("加载完毕");
    }

    /**
     * Index of the first of the four /Data blocks for each character; run() sets it before
     * loadGameResources reads those blocks.
     */
    int dataOffsetA;
    int dataOffsetB;
}
