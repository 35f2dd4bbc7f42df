import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 1: logo, splash with its loading bar, then the main menu.
 */
public class LaunchTest {

	@Test
	public void logoAndSplashLeadToTheMainMenu() {
		Phone.start("--device", Phone.LARGE);
		Phone.until(() -> Phone.pixel(120, 160) == 0xe5855b, 2000); // logoNext
		Phone.until(() -> Phone.num("screenState") == 1, 3000);
		Phone.until(() -> Phone.pixel(120, 100) == 0x7f1300, 2000); // splash
		Phone.until(() -> Phone.num("screenState") == 2, 4000);
		Phone.until(() -> Phone.pixel(120, 247) == 0x001f7f, 2000); // menu label
		assertEquals(0, Phone.num("menuSelection"));
	}
}
