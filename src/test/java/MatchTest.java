/*
 * Plays matches through Game.update, one tick per call, checking the menu paths into story and
 * battle, serving and charging, walking, returns and scoring. It also checks the fifth point,
 * which writes the ranking and the save record, story unlocking, each match-menu entry, and hiding
 * the screen. Tests begin from battle() (the human serves) or story(), and some set fields such as
 * points, turn or level directly to reach a case quickly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MatchTest extends GameSupport {

    /** The ball flies past the players' end on this tick. */
    static void ballOut() {
        // Places the flying ball past the human's end, at a depth of 20000, so this one tick ends
        // the rally.
        game.ball.state = 1;
        game.ball.x = 0;
        game.ball.y = 40900;
        game.ball.velocityX = 0;
        game.ball.velocityY = 512;
        game.ball.depth = 20000;
        game.update();
    }

    /** Name input, then stage select: confirms the first stage. */
    static void story() {
        // The first key 5 confirms the name page, and the second picks stage 0 once the stage page
        // takes keys.
        enter(0);
        key5();
        tickUntil(() -> game.menu.mode == 1);
        key5();
        tickUntil(() -> !Game.menuActive);
    }

    @Test
    public void storyStartsAtTheChosenLevelWithCharacterZero() {
        story();
        assertTrue(game.story);
        assertEquals(0, game.level);
        assertEquals(0, game.character);
        assertArrayEquals(Game.CHARACTERS[0], game.statsB);
        tickUntil(() -> game.isLoaded);
        assertFalse(game.loadingDone);
        key5();
        assertTrue(game.loadingDone && game.playerA.canGrab && game.playerA.isActive);
        assertEquals(game.playerA.STATE_STAND, game.playerA.action);
    }

    @Test
    public void humanTossesAndServesWithKey5() {
        battle();
        assertTrue(game.turnB);
        assertEquals(-8960, game.ball.x);
        key5();
        assertTrue(game.ball.running);
        // Four ticks of charge give gauge 4, so the serve leaves at -(3 + 4 / 4) << 8 and heads
        // right.
        ticks(4);
        assertEquals(4, game.gaugeA);
        key5();
        assertEquals(1, game.ball.state);
        assertEquals(-(4 << 8), game.ball.velocityY);
        assertTrue(game.ball.velocityX > 0);
    }

    @Test
    public void aiServesAfterItsDelay() {
        battle();
        game.turnB = false;
        game.placeBall();
        // placeBall zeroed frameCount, so the toss comes exactly on tick statsB[2].
        ticks(game.statsB[2] - 1);
        assertFalse(game.ball.running);
        ticks(1);
        assertTrue(game.ball.running);
        tickUntil(() -> game.ball.state == 1);
        assertTrue(game.ball.velocityX < 0);
    }

    @Test
    public void humanWalksWithTheHeldKey() {
        battle();
        ballAtTheWall();
        int x = game.playerA.x;
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        ticks(3);
        assertEquals(game.playerA.STATE_WALK_RIGHT, game.playerA.action);
        assertTrue(game.playerA.x > x);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        ticks(1);
        assertEquals(game.playerA.STATE_STAND, game.playerA.action);
    }

    @Test
    public void aHitPassesTheTurnAndAMissScoresForTheLastHitter() {
        battle();
        Chaser ai = game.playerB;
        ai.canControl = false;
        // The AI returns the ball, which gives it last hit; the miss then scores for it and puts
        // the next serve on its side.
        ballOnto(ai);
        game.update();
        assertFalse("the AI returned the ball", game.turnB);
        assertTrue(game.ball.velocityY < 0);
        ballOut();
        assertEquals(0, game.pointsA);
        assertEquals("the AI hit last", 1, game.pointsB);
        assertEquals("and serves next", 8960, game.ball.x);
        assertEquals(0, game.ball.state);
        ballOnto(game.playerA);
        game.update();
        assertTrue("the human returned the ball", game.turnB);
        // The human hit last, so the turn is the AI's and a second ball at the human is not
        // returned.
        ballOnto(game.playerA);
        game.update();
        assertTrue("not the human's turn: no hit", game.turnB);
    }

    @Test
    public void fifthPointEndsABattleIntoTheRanking() {
        battle();
        // Row 2 holds another name (7,7,7) with two games and no wins, and all the other rows are
        // empty. The name 1,2,3 is missing, so it lands in row 42 and the sort lifts it above row
        // 2.
        Game.saveData[2] = 7;
        Game.saveData[3] = 7;
        Game.saveData[4] = 7;
        Game.saveData[5] = 2;
        Game.saveData[6] = 0;
        game.menu.nameChar0 = 1;
        game.menu.nameChar1 = 2;
        game.menu.nameChar2 = 3;
        for (int j = 7; j < 47; j += 5) {
            Game.saveData[j] = -1;
        }
        game.pointsA = 4;
        ballOut();
        assertTrue(Game.menuActive && Game.titleActive);
        assertEquals(5, game.menu.state);
        assertArrayEquals("the new name's row sorts above the row with no wins", new int[]{1, 2, 3, 1, 1, 7, 7, 7, 2, 0}, java.util.Arrays.copyOfRange(Game.saveData, 2, 12));
        assertArrayEquals(Game.saveData, GameUtils.bytesToInts(GameUtils.loadRecord("save"), 47));
        // Now the name is found in row 2, so the loss adds a game and no win.
        battle();
        game.pointsB = 4;
        game.turnB = false;
        ballOut();
        assertArrayEquals("a loss counts as played", new int[]{1, 2, 3, 2, 1}, java.util.Arrays.copyOfRange(Game.saveData, 2, 7));
    }

    @Test
    public void storyWinAtTheTopLevelUnlocksAndLoadsTheNext() {
        Game.stage = 0;
        Game.saveData[1] = 0;
        story();
        tickUntil(() -> game.isLoaded);
        key5();
        game.pointsA = 4;
        ballOut();
        assertEquals(1, Game.stage);
        assertEquals(1, GameUtils.bytesToInts(GameUtils.loadRecord("save"), 47)[1]);
        assertEquals(1, game.level);
        assertFalse(Game.titleActive);
        tickUntil(() -> game.isLoaded);
        key5();
        // Level 0 is below stage 1, so this win unlocks nothing, but it still loads the next
        // level.
        game.level = 0;
        game.pointsA = 4;
        ballOut();
        assertEquals("a win below the top level unlocks nothing", 1, Game.stage);
        // At level 4 a story win stops advancing and shows the ranking.
        game.level = 4;
        tickUntil(() -> game.isLoaded);
        key5();
        game.pointsA = 4;
        ballOut();
        assertEquals("after the last level, the ranking", 5, game.menu.state);
        // Restores the locked stage in memory and in the record so later tests start from stage 0.
        Game.stage = 0;
        Game.saveData[1] = 0;
        GameUtils.saveRecord(GameUtils.intsToBytes(Game.saveData), "save");
    }

    /** Opens the match menu with back and confirms entry n once it takes keys. */
    static void matchMenu(int entry) {
        // Back opens the match menu on the same tick, before it is ready for keys.
        back();
        assertEquals(-2, game.menu.state);
        assertEquals(4, game.menu.menuMax);
        tickUntil(() -> game.menu.mode == 1);
        down(entry);
        key5();
    }

    @Test
    public void matchMenuContinuesOrRestarts() {
        battle();
        game.pointsA = 3;
        matchMenu(0);
        tickUntil(() -> !Game.menuActive);
        assertFalse(Game.titleActive);
        assertTrue(game.isLoaded);
        assertEquals(3, game.pointsA);
        // Restart goes through loadMatch again, after which the points read 0.
        matchMenu(1);
        tickUntil(() -> !Game.menuActive);
        tickUntil(() -> game.isLoaded);
        assertEquals("restarted", 0, game.pointsA);
    }

    @Test
    public void matchMenuReturnsToTheMainMenu() {
        battle();
        matchMenu(2);
        tickUntil(() -> Game.titleActive);
        assertEquals(-1, game.menu.state);
        assertTrue(Game.menuActive);
    }

    @Test
    public void matchMenuTogglesMusicAndOpensItemHelp() {
        battle();
        boolean music = Game.musicEnabled;
        matchMenu(3);
        assertEquals(!music, Game.musicEnabled);
        assertEquals(-2, game.menu.state);
        // The music entry toggles without leaving the match menu, so a second key 5 toggles back.
        key5();
        assertEquals(music, Game.musicEnabled);
        down(1);
        key5();
        tickUntil(() -> game.menu.state == 3);
        assertFalse(Game.titleActive);
        key5();
        assertEquals(1, game.menu.itemPage);
        // The first back leaves the item text page, and the second leaves the item list for the
        // match menu because a match is still on.
        back();
        back();
        assertTrue(Game.menuActive);
        assertEquals("back from the match's item help: the match menu", -2, game.menu.state);
        assertFalse(Game.titleActive);
    }

    @Test
    public void hidingTheScreenOpensTheMatchMenu() {
        battle();
        // A single update after the hide opens the match menu, and showNotify then restarts any
        // tune the hide stopped.
        game.hideNotify();
        game.update();
        assertTrue(Game.menuActive);
        assertEquals(-2, game.menu.state);
        game.showNotify();
    }
}
