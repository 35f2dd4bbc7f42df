import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Job 13: a canvas not 240 px wide shows only a message, and keys and play wait.
 */
public class LandscapeTest {

	@Test
	public void otherWidthsShowTheMessageAndWait() {
		Phone.start("--resizableDevice", "320", "240");
		Phone.sleep(300);
		int dark = 0;
		for (int y = 10; y < 70; y++) {
			for (int x = 40; x < 320; x++) {
				dark += Phone.pixel(x, y) < 0x404040 ? 1 : 0;
			}
		}
		assertTrue("message text", dark > 100);
		assertEquals(0xffffff, Phone.pixel(300, 190));
		int ticks = Phone.num("tickCount");
		Phone.press(Phone.FIRE);
		Phone.sleep(300);
		assertEquals(ticks, Phone.num("tickCount"));
		assertEquals(0, Phone.num("screenState"));

		// The user turns the phone back, as MicroEmulator's Resize does.
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		Phone.display().sizeChanged();
		Phone.until(() -> Phone.num("screenState") == 2, 8000);
	}
}
