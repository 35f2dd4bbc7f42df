import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

/**
 * Runs AirHockeyMidlet in MicroEmulator in-process, as the host starts it, and drives it with
 * the key codes the large device sends.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, CANCEL = -7;

	static final String LARGE = "org/microemu/device/large/device.xml";

	static HockeyGameCanvas canvas;

	/**
	 * Starts the MIDlet with the given host options and waits for its canvas.
	 */
	static HockeyGameCanvas start(String... options) {
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "AirHockeyMidlet";
		Headless.main(args);
		until(() -> display() != null && display().getCurrent() instanceof HockeyGameCanvas, 5000);
		canvas = (HockeyGameCanvas) display().getCurrent();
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

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/**
	 * Presses and releases a key, then waits until the game loop has taken it.
	 */
	static void press(int key) {
		hold(key);
		release(key);
	}

	static void hold(int key) {
		display().keyPressed(key);
		until(() -> num("lastKeyAction") == 0, 2000);
	}

	static void release(int key) {
		display().keyReleased(key);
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
		Object value = get(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return ((Number) value).intValue();
	}

	static Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) {
		try {
			Field field = field(name);
			if (field.getType() == byte.class) {
				value = Byte.valueOf(((Number) value).byteValue());
			}
			field.set(canvas, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) {
		try {
			Field field = HockeyGameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The colour of a pixel of what the host shows, as 0xRRGGBB.
	 */
	static int pixel(int x, int y) {
		MutableImage image = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
