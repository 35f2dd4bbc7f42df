import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The pause menu: Resume, Restart, Sound, Menu, Exit.
 */
public class PauseMenuTest {

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(0);
	}

	/**
	 * Job 7: right soft, or the screen being hidden, pauses play; UP and DOWN choose with
	 * wrap-around; FIRE picks Resume or toggles Sound.
	 */
	@Test
	public void rightSoftOrHidingPausesPlay() {
		Phone.press(Phone.CANCEL);
		assertEquals(0, Phone.num("gameRunning"));
		Phone.until(() -> Phone.pixel(25, 152) == 0x7f3360, 1000); // Resume selected
		int x = Phone.num("puckX"), y = Phone.num("puckY");
		Phone.sleep(200);
		assertEquals(x, Phone.num("puckX"));
		assertEquals(y, Phone.num("puckY"));

		for (int i = 1; i <= 5; i++) {
			Phone.press(Phone.DOWN);
			assertEquals(i % 5, Phone.num("menuSelection"));
		}
		Phone.press(Phone.UP);
		assertEquals(4, Phone.num("menuSelection"));
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.num("gameRunning"));

		Phone.display().setCurrent(new Form("Call"));
		Phone.until(() -> Phone.num("gameRunning") == 0, 1000);
		Phone.display().setCurrent(Phone.canvas);
		Phone.until(() -> Phone.current() == Phone.canvas, 1000);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.canvas.settingsBytes[0]);
		assertEquals(0, Phone.num("gameRunning"));
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(1, Phone.num("gameRunning"));
	}

	/**
	 * Restart and Exit ask "Are you sure?": Cancel plays on, OK does it.
	 */
	@Test
	public void restartAndExitAskFirst() {
		// Two and three goals stand for the play before.
		Phone.setUp("playerScore", 2, "aiScore", 3);
		Phone.press(Phone.CANCEL, Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.num("confirmExit"));
		Phone.until(() -> Phone.pixel(10, 310) == 0x7f0039, 1000); // OK
		Phone.press(Phone.CANCEL);
		assertEquals(1, Phone.num("gameRunning"));
		assertEquals(5, Phone.num("playerScore") + Phone.num("aiScore"));

		Phone.press(Phone.CANCEL, Phone.DOWN, Phone.FIRE, Phone.OK);
		assertEquals(0, Phone.num("playerScore") + Phone.num("aiScore"));
		assertEquals(1, Phone.num("gameRunning"));

		Phone.press(Phone.CANCEL, Phone.UP, Phone.FIRE, Phone.OK);
		Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof AirHockeyMidlet), 2000);
		assertFalse(Phone.current() instanceof HockeyGameCanvas);
	}
}
