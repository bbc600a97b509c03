import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WallBallMidlet extends MIDlet {
	Game gameScreen;
	public static int launchCount = 0;
	
	protected void startApp() {
		// launchCount is static, so only the first startApp builds and starts a Game. Later
		// calls, such as a resume after pause, only redisplay gameScreen.
		if (launchCount == 0) {
			new Game(this, 0).start();
			launchCount++;
		} else {
			showGame();
		}
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	protected void quit() {
		try {
			destroyApp(true);
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
			gameScreen = null;
		} catch (MIDletStateChangeException e) {
		}
		notifyDestroyed();
	}
	
	public void createGame() {
		gameScreen = new Game(this);
	}
	
	public void showGame() {
		Display.getDisplay(this).setCurrent(gameScreen);
	}
	
	public void resetGame() {
		createGame();
	}
	
	public void resumeGame() {
		showGame();
	}
}
