/*
 * Checks each item effect by dropping an item sprite at a hero's feet and running one Game.update,
 * which lets the hero pick it up and Game.takeItems apply it. Every test starts a fresh seeded
 * battle through GameSupport, and a few then force turns, timers or hero states to reach the case
 * they check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest extends GameSupport {

    /** Puts an item of that type under the hero and ticks once: the hero takes it. */
    static void give(Hero hero, int type) {
        // The offset of -1024 and -2048 from the hero puts the item where that hero's update
        // activates it on this very tick.
        game.items[0] = new ActorSprite(game.backImage, game.pageData, game.pageRows, game.pageSprites, (byte) type, hero.x - 1024, hero.y - 2048, 0);
        game.update();
        assertNull("taken and removed", game.items[0]);
    }

    @Test
    public void helmetStopsTheBeehiveSting() {
        battle();
        give(game.playerA, 1);
        assertTrue(game.playerA.showShadow);
        assertEquals(1, game.banner.kind);
        give(game.playerB, 2);
        assertFalse(game.playerA.action == game.playerA.STATE_CLIMB);
        // A new battle in which the human has no hood, so the same hive does sting.
        battle();
        give(game.playerB, 2);
        assertEquals("stung", game.playerA.STATE_CLIMB, game.playerA.action);
    }

    @Test
    public void shellStopsTheBombAndTheBombFellsTheOpponent() {
        battle();
        give(game.playerA, 3);
        assertTrue(game.playerA.showHitSprite);
        // The take tick already counts the bomb down once, from 100 to 99, so 98 more ticks leave
        // it at 1 and the next tick sets it off.
        give(game.playerB, 8);
        ticks(100);
        assertEquals(0, game.bombTimer);
        assertFalse(game.playerA.action == game.playerA.STATE_DEATH);
        battle();
        give(game.playerB, 8);
        ticks(98);
        assertEquals(game.playerA.STATE_STAND, game.playerA.action);
        ticks(1);
        assertEquals("the bomb went off", game.playerA.STATE_DEATH, game.playerA.action);
    }

    @Test
    public void shoesSpeedUpAndShellSlowsDown() {
        battle();
        ballAtTheWall();
        give(game.playerA, 4);
        assertTrue(game.playerA.hasShoes);
        game.playerA.setState(game.playerA.STATE_WALK_RIGHT);
        game.playerA.update((byte) 0, game.ball, game.items, game.banner);
        // Shoes add one to the character's speed and the shell then takes one off, both in 8-bit
        // fixed point.
        assertEquals((game.statsA[0] + 1) << 8, game.playerA.velocityX);
        game.playerA.showHitSprite = true;
        game.playerA.update((byte) 0, game.ball, game.items, game.banner);
        assertEquals((game.statsA[0] - 1) << 8, game.playerA.velocityX);
    }

    @Test
    public void ironBallLastsForItsHits() {
        battle();
        give(game.playerA, 5);
        assertEquals(2, game.ball.animation);
        assertEquals(5, game.ball.jumpCount);
        Chaser ai = game.playerB;
        // With its control off the AI stays where ballOnto aims, so each tick is one hit, and the
        // fifth hit drops the iron ball.
        ai.canControl = false;
        for (int hit = 0; hit < 5; hit++) {
            assertEquals(2, game.ball.animation);
            game.turnB = true;
            ballOnto(ai);
            ai.setState(ai.STATE_STAND);
            game.update();
            assertFalse(game.turnB);
        }
        assertEquals(0, game.ball.animation);
    }

    @Test
    public void bananaFellsTheTakerWhoGetsUp() {
        battle();
        give(game.playerA, 6);
        assertEquals(game.playerA.STATE_DEATH, game.playerA.action);
        assertTrue(game.playerA.pendingReset);
        ticks(12);
        assertEquals(game.playerA.STATE_STAND, game.playerA.action);
    }

    @Test
    public void haloSwapsTheHeroes() {
        battle();
        int ax = game.playerA.x;
        int bx = game.playerB.x;
        give(game.playerA, 7);
        assertEquals(bx, game.playerA.x);
        assertEquals(ax, game.playerB.x);
    }

    @Test
    public void boxWalksInAndGivesAnItemOnceOpen() {
        battle();
        // Set up the same way updateItems spawns a box, but placed so it walks into the human.
        ActorSprite box = new ActorSprite(game.backImage, game.pageData, game.pageRows, game.pageSprites, (byte) 12, game.playerA.x - 1024, game.playerA.y - 2048, 0);
        box.x = -17920;
        box.direction = 1;
        box.velocityX = 512;
        game.items[0] = box;
        tickUntil(() -> game.items[0] == null);
        assertTrue(box.finished);
        assertTrue(game.banner.kind >= 1 && game.banner.kind <= 8);
    }

    @Test
    public void itemsAppearWhileTheBallIsInPlay() {
        battle();
        // The ball is kept flying each tick because items only spawn then, with up to 3000 tries
        // for a random draw.
        for (int i = 0; i < 3000 && game.items[0] == null; i++) {
            ballAtTheWall();
            game.update();
        }
        assertTrue(game.items[0] != null);
    }
}
