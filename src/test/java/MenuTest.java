/*
 * JUnit tests that drive the game's menu through simulated key presses and check the resulting
 * menu fields, the persisted "save" record and the key-code mapping. They share static Game fields
 * such as musicEnabled, stage and saveData across tests, so tests that change them set them back
 * before finishing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends GameSupport {

    @Test
    public void startShowsTheMainMenu() {
        game();
        assertSame(game, shown);
    }

    @Test
    public void nameInputLeadsToStageSelect() {
        enter(0);
        // Entry 0 first opens name entry, recorded as state -3.
        assertEquals(-3, game.menu.state);
        game.menu.nameChar0 = 0;
        press(game.getKeyCode(Canvas.UP));
        // Pressing UP on character 0 wraps it round to 26.
        assertEquals(26, game.menu.nameChar0);
        press(game.getKeyCode(Canvas.LEFT));
        assertEquals(2, game.menu.nameCursor);
        key5();
        // Confirming does not switch screens at once, so frames are ticked until mode becomes 1,
        // where the selectable count equals the stored stage.
        tickUntil(() -> game.menu.mode == 1);
        assertEquals(0, game.menu.state);
        assertEquals(Game.stage, game.menu.menuMax);
        back();
        assertEquals(-1, game.menu.state);
    }

    @Test
    public void musicToggleIsSavedAndSurvivesARestart() throws Exception {
        boolean before = Game.musicEnabled;
        mainMenu();
        down(2);
        key5();
        // Toggling music leaves the main menu showing (state -1).
        assertEquals("toggled in place", -1, game.menu.state);
        assertEquals(!before, Game.musicEnabled);
        // A fresh Game reloads the save record, so the flipped value surviving here shows it was
        // written; the second toggle below restores the starting value for later tests.
        new Game(midlet);
        assertEquals(!before, Game.musicEnabled);
        mainMenu();
        down(2);
        key5();
        assertEquals(before, Game.musicEnabled);
    }

    @Test
    public void itemHelpListThenTextAndBack() {
        enter(3);
        assertEquals(3, game.menu.state);
        assertEquals(2, game.menu.menuMax);
        down(1);
        key5();
        assertEquals(1, game.menu.itemPage);
        back();
        assertEquals(3, game.menu.state);
        assertEquals(0, game.menu.itemPage);
        back();
        assertEquals(-1, game.menu.state);
    }

    @Test
    public void creditsAndRankingGoBackToTheMainMenu() {
        // Entries 4 and 5 each open a screen whose state equals the entry number.
        for (int entry = 4; entry <= 5; entry++) {
            enter(entry);
            assertEquals(entry, game.menu.state);
            back();
            assertEquals(-1, game.menu.state);
            assertTrue(Game.menuActive);
        }
    }

    @Test
    public void exitQuitsTheMidlet() {
        WallBallMidlet quitting = midlet;
        enter(6);
        assertTrue(Game.exiting);
        assertNull(quitting.gameScreen);
        Game.exiting = true;
    }

    @Test
    public void battleEntryStartsAMatch() {
        enter(1);
        // Starting a battle clears both the menu and the title flags.
        assertFalse(Game.menuActive || Game.titleActive);
        tickUntil(() -> game.isLoaded);
        assertTrue(game.level >= 0 && game.level <= Game.stage);
        assertFalse(game.story);
    }

    @Test
    public void newSaveDataHasMusicOnAndEmptyRanking() throws Exception {
        game();
        // With the "save" store deleted, the constructor has to build default save data.
        RecordStore.deleteRecordStore("save");
        new Game(midlet);
        assertEquals(80, Game.saveData[0]);
        assertTrue(Game.musicEnabled);
        assertEquals(0, Game.stage);
        // Indices 2, 7, ..., 42 are the first ints of nine ranking slots, each -1 when empty.
        for (int j = 2; j < 47; j += 5) {
            assertEquals(-1, Game.saveData[j]);
        }
        // saveData[1] is the stored stage: writing 3 and reloading gives Game.stage 3, then 0 is
        // written back and reloaded.
        Game.saveData[1] = 3;
        GameUtils.saveRecord(GameUtils.intsToBytes(Game.saveData), "save");
        new Game(midlet);
        assertEquals(3, Game.stage);
        Game.saveData[1] = 0;
        GameUtils.saveRecord(GameUtils.intsToBytes(Game.saveData), "save");
        new Game(midlet);
    }

    @Test
    public void keysMapToTheMenuCodes() {
        game();
        assertEquals(2, game.toKey(game.getKeyCode(Canvas.UP)));
        assertEquals(-2, game.toKey(game.getKeyCode(Canvas.DOWN)));
        assertEquals(-1, game.toKey(game.getKeyCode(Canvas.LEFT)));
        assertEquals(1, game.toKey(game.getKeyCode(Canvas.RIGHT)));
        assertEquals(5, game.toKey(game.getKeyCode(Canvas.FIRE)));
        assertEquals(5, game.toKey(Canvas.KEY_NUM5));
        assertEquals(2, game.toKey(Canvas.KEY_NUM2));
        assertEquals(-1, game.toKey(Canvas.KEY_NUM4));
        assertEquals(Game.KEY_BACK, game.toKey(-6));
        assertEquals(Game.KEY_BACK, game.toKey(-7));
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        assertEquals(1, game.heldKey);
        game.keyPressed(Canvas.KEY_NUM5);
        // heldKey tracks only directions, so confirm leaves it at 1 and releasing RIGHT clears it
        // to 0.
        assertEquals("confirm does not steer", 1, game.heldKey);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        assertEquals(0, game.heldKey);
        game.key = 0;
    }
}
