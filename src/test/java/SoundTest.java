import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: music and effects go through MMAPI only while Sound is On, which it is not at first.
 */
public class SoundTest {

	@Test
	public void soundPlaysOnlyWhileItIsOn() {
		Phone.start("--device", Phone.LARGE);
		Phone.until(() -> Phone.num("screenState") == 1, 3000);
		assertEquals(0, Phone.sound()); // splash music, held back
		assertFalse(Phone.soundStarted());
		Phone.until(() -> Phone.num("screenState") == 2, 4000);

		Phone.menu(2);
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.soundStarted());
		Phone.press(Phone.FIRE);
		assertFalse(Phone.soundStarted());
		Phone.press(Phone.CANCEL);

		Phone.startMatch(0);
		Phone.aiScores();
		assertEquals(3, Phone.sound()); // goal effect, held back
		assertFalse(Phone.soundStarted());
		Phone.until(() -> Phone.num("playerStatus") < 2 && Phone.num("gameRunning") == 1, 4000);

		Phone.press(Phone.CANCEL, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Sound on
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE); // Resume
		Phone.aiScores();
		assertEquals(3, Phone.sound());
		assertTrue(Phone.soundStarted());
	}
}
