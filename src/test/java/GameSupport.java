import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WallBallMidlet once in MicroEmulator (headless, in this JVM) and stops Game's loop thread,
 * so that each test drives Game.update itself, one tick a call.
 */
class GameSupport {
    static WallBallMidlet midlet;
    static Game game;
    static Object shown; // the screen on show once the MIDlet started

    static Game game() {
        if (game == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "WallBallMidlet"});
            midlet = (WallBallMidlet) MIDletBridge.getCurrentMIDlet();
            game = midlet.gameScreen;
            Game.exiting = true;
            sleep(300);
            shown = Display.getDisplay(midlet).getCurrent();
        }
        return game;
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.update();
        game.keyReleased(keyCode);
    }

    static void key5() {
        press(Canvas.KEY_NUM5);
    }

    static void back() {
        press(-6);
    }

    static void down(int times) {
        for (int i = 0; i < times; i++) {
            press(game.getKeyCode(Canvas.DOWN));
        }
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.update();
        }
    }

    /** Ticks until the condition holds; the loader thread gets time between ticks. */
    static void tickUntil(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            game.update();
            sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The main menu, waiting for keys. */
    static void mainMenu() {
        game();
        game.menu.reset();
        Game.menuActive = true;
        Game.titleActive = true;
        tickUntil(() -> game.menu.mode == 1);
    }

    /** Confirms main menu entry n and waits until its screen takes keys. */
    static void enter(int entry) {
        mainMenu();
        down(entry);
        key5();
        tickUntil(() -> game.menu.mode == 1 && game.menu.state != -1 || !Game.menuActive);
    }

    /** A battle, loaded and begun with key 5: the human serves. Random draws repeat run to run. */
    static void battle() {
        GameUtils.random = new Random(1);
        enter(1);
        tickUntil(() -> game.isLoaded);
        key5();
    }

    /** Sends the ball down onto the hero, low and 8 px right of its centre, where it is hit. */
    static void ballOnto(Hero hero) {
        game.ball.state = 1;
        game.ball.x = hero.x + 2048;
        game.ball.y = hero.y - 300;
        game.ball.velocityX = 0;
        game.ball.velocityY = 512;
        game.ball.verticalAccel = 0;
        game.ball.depth = 2000;
    }

    /** The ball flies near the wall, far from both heroes: they may walk. */
    static void ballAtTheWall() {
        game.ball.state = 1;
        game.ball.y = 5000;
        game.ball.velocityY = 0;
    }
}
