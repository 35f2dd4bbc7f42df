import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

/**
 * Runs AirHockeyMidlet in MicroEmulator in-process, as the host starts it, and drives its canvas
 * with the key codes the large device sends.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, CANCEL = -7;

	static final String LARGE = "org/microemu/device/large/device.xml";

	static HockeyGameCanvas canvas;

	/**
	 * Ends the game loop of an earlier start, then starts the MIDlet with the given host options
	 * and waits for its canvas.
	 */
	static HockeyGameCanvas start(String... options) {
		if (canvas != null) {
			set("gameThread", null);
			sleep(100);
		}
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "AirHockeyMidlet";
		Headless.main(args);
		until(() -> current() instanceof HockeyGameCanvas, 5000);
		canvas = (HockeyGameCanvas) current();
		return canvas;
	}

	/**
	 * Starts on the large device and waits through the logo and the splash for the main menu.
	 */
	static HockeyGameCanvas startToMenu(String... options) {
		String[] args = new String[options.length + 2];
		args[0] = "--device";
		args[1] = LARGE;
		System.arraycopy(options, 0, args, 2, options.length);
		start(args);
		until(() -> num("screenState") == 2, 10000);
		return canvas;
	}

	/**
	 * From the main menu: the item, its mode screen, then the match.
	 */
	static void startMatch(int item) {
		menu(item);
		press(FIRE);
		until(() -> num("screenState") == 5, 1000);
		press(FIRE);
		if (item == 1) {
			until(() -> num("screenState") == 6, 1000);
			press(FIRE);
		}
		until(() -> num("screenState") == 3 && num("gameRunning") == 1, 1000);
	}

	/**
	 * Slides the main menu right to the item.
	 */
	static void menu(int item) {
		while (num("menuSelection") != item) {
			press(RIGHT);
			until(() -> num("menuScrollUp") == 0, 1000);
		}
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Object current() {
		return display() == null ? null : display().getCurrent();
	}

	/**
	 * Presses and releases each key in turn, after the game loop has taken its press.
	 */
	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			hold(keys[i]);
			canvas.keyReleased(keys[i]);
		}
	}

	static void hold(int key) {
		canvas.keyPressed(key);
		until(() -> num("lastKeyAction") == 0, 1000);
	}

	/**
	 * Pauses the match, writes the fields (name, value pairs) while nothing moves, and resumes.
	 */
	static void setUp(Object... fields) {
		press(CANCEL);
		until(() -> num("gameRunning") == 0, 1000);
		for (int i = 0; i < fields.length; i += 2) {
			set((String) fields[i], fields[i + 1]);
		}
		press(FIRE);
	}

	/**
	 * Sends the puck from just below the computer's goal mouth into it, with the computer frozen
	 * aside, and waits for the goal. It saves waiting for the players to score.
	 */
	static void playerScores() {
		setUp("puckX", 120, "puckY", 75, "puckAngle", 270, "speed", 10, "maxSpeed", 10, "aiX", 200, "aiY", 100,
				"powerUpType", 3, "powerUpOwner", 2, "powerUpTimer", 0);
		until(() -> num("aiStatus") == 5, 1000);
	}

	/**
	 * Sends the puck from just above the player's goal mouth into it, past the player's mallet
	 * made invisible, and waits for the goal.
	 */
	static void aiScores() {
		setUp("puckX", 120, "puckY", 285, "puckAngle", 90, "speed", 10, "maxSpeed", 10,
				"powerUpType", 4, "powerUpOwner", 1, "powerUpTimer", 0);
		until(() -> num("playerStatus") == 5, 1000);
	}

	/**
	 * Waits for the result overlay to take FIRE, and presses it.
	 */
	static void continueAfterResult() {
		until(() -> num("overlayState") == 1, 5000);
		until(() -> num("tickCount") > 30, 3000);
		press(FIRE);
	}

	/**
	 * Waits up to timeout ms for the condition, and fails the test when it does not come.
	 */
	static void until(BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A private field of the canvas as a number (booleans as 0 or 1).
	 */
	static int num(String name) {
		Object value = get(canvas, name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return ((Number) value).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner == null ? HockeyGameCanvas.class : owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) {
		try {
			Field field = field(HockeyGameCanvas.class, name);
			if (field.getType() == byte.class) {
				value = Byte.valueOf(((Number) value).byteValue());
			}
			field.set(canvas, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The index in soundFiles of the sound selected last.
	 */
	static int sound() {
		return ((Integer) get(get(canvas, "soundPlayer"), "index")).intValue();
	}

	/**
	 * Whether the sound player's current MMAPI Player has been started.
	 */
	static boolean soundStarted() {
		Player player = (Player) get(get(canvas, "soundPlayer"), "player");
		return player != null && player.getState() == Player.STARTED;
	}

	/**
	 * The colour of a pixel of what the host shows, as 0xRRGGBB, or -1 before the first paint.
	 */
	static int pixel(int x, int y) {
		MutableImage image = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
		if (image == null) {
			return -1;
		}
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
