import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu, and the screens it opens that lead back to it: help, about and exit.
 */
public class MenuTest {

	@Before
	public void start() {
		Phone.startToMenu();
	}

	/**
	 * Job 2: RIGHT and LEFT slide through the six items and wrap around; FIRE opens the item
	 * shown and Back returns to it.
	 */
	@Test
	public void itemsWrapAroundAndFireOpensTheOneShown() {
		for (int i = 1; i <= 6; i++) {
			Phone.press(Phone.RIGHT);
			Phone.until(() -> Phone.num("menuScrollUp") == 0, 1000);
			assertEquals(i % 6, Phone.num("menuSelection"));
		}
		Phone.press(Phone.LEFT);
		Phone.until(() -> Phone.num("menuScrollDown") == 0, 1000);
		assertEquals(5, Phone.num("menuSelection"));

		// Settings, Help, About and Exit are sub-screens 4, 3, 2 and 5 of the menu.
		int[] subScreens = {4, 3, 2, 5};
		for (int item = 2; item <= 5; item++) {
			Phone.menu(item);
			Phone.press(Phone.FIRE);
			assertEquals(subScreens[item - 2], Phone.num("subScreenState"));
			Phone.press(Phone.CANCEL);
			assertEquals(0, Phone.num("subScreenState"));
			assertEquals(item, Phone.num("menuSelection"));
		}
		Phone.menu(0);
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.num("screenState"));
		assertEquals(0, Phone.num("tournamentMode"));
	}

	/**
	 * Job 9: eight help pages, turned with LEFT and RIGHT, that stop at both ends.
	 */
	@Test
	public void helpTurnsEightPagesAndStopsAtTheEnds() {
		Phone.menu(3);
		Phone.press(Phone.FIRE, Phone.LEFT);
		assertEquals(0, Phone.num("powerUpIndex"));
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(7, Phone.num("powerUpIndex"));
		// the last page shows the fifth power-up's image
		Phone.until(() -> Phone.pixel(120, 225) == 0x00e539, 1000);
		Phone.press(Phone.LEFT);
		Phone.until(() -> Phone.pixel(120, 225) == 0x5be569, 1000);
		Phone.press(Phone.CANCEL);
		assertEquals(0, Phone.num("subScreenState"));
	}

	/**
	 * Job 10: About shows the studio's logo; Back returns to the menu.
	 */
	@Test
	public void aboutShowsTheLogo() {
		Phone.menu(4);
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.pixel(120, 240) == 0x7f6033, 1000);
		Phone.press(Phone.CANCEL);
		Phone.until(() -> Phone.pixel(120, 247) == 0x001f7f, 1000);
	}

	/**
	 * Job 11: Exit asks first: Cancel returns to the menu, OK ends the MIDlet.
	 */
	@Test
	public void exitAsksThenOkEndsTheMidlet() {
		Phone.press(Phone.LEFT);
		Phone.until(() -> Phone.num("menuScrollDown") == 0, 1000);
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.pixel(10, 310) == 0x7f0039, 1000); // OK
		Phone.press(Phone.CANCEL);
		assertEquals(0, Phone.num("subScreenState"));
		Phone.press(Phone.FIRE, Phone.OK);
		Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof AirHockeyMidlet), 2000);
		assertFalse(Phone.current() instanceof HockeyGameCanvas);
		assertTrue(Phone.get(Phone.canvas, "gameThread") == null);
	}
}
