import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet that the host starts: it shows the one game canvas
 */
public final class AirHockeyMidlet extends MIDlet {

	/**
	 * The game canvas, created on the first start only
	 */
	private HockeyGameCanvas canvas;

	/**
	 * Creates the canvas on the first call and makes it current. Later calls resume the same game.
	 */
	protected void startApp() {
		if (canvas == null) {
			canvas = new HockeyGameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * The canvas pauses itself when it is hidden.
	 */
	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the MIDlet. The canvas calls it from exitGame.
	 */
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
