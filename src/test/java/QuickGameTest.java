import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A quick game against the computer, played to seven goals.
 */
public class QuickGameTest {

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(0);
	}

	/**
	 * Job 3: the mallet moves by itself, FIRE strikes, goals count and show the goal text, seven
	 * wins, and OK on the play-again prompt starts a new match.
	 */
	@Test
	public void aMatchIsPlayedToSevenAndAgain() {
		int x = Phone.num("playerX"), y = Phone.num("playerY");
		Phone.until(() -> Phone.num("playerX") != x || Phone.num("playerY") != y, 1000);

		Phone.hold(Phone.FIRE);
		assertEquals(3, Phone.num("playerStatus"));
		Phone.until(() -> Phone.num("playerStatus") != 3, 2000);
		Phone.canvas.keyReleased(Phone.FIRE);

		// Play on, striking now and then, until somebody scores.
		long end = System.currentTimeMillis() + 60000;
		while (Phone.num("playerScore") + Phone.num("aiScore") == 0) {
			assertTrue("no goal in a minute", System.currentTimeMillis() < end);
			Phone.hold(Phone.FIRE);
			Phone.sleep(300);
			Phone.canvas.keyReleased(Phone.FIRE);
			Phone.sleep(700);
		}
		Phone.until(() -> Phone.pixel(120, 145) == 0x42337f, 1000); // goal text
		Phone.until(() -> Phone.num("playerStatus") != 5 && Phone.num("gameRunning") == 1, 3000);

		// Six goals each stand for the minutes a match takes.
		Phone.setUp("playerScore", 6, "aiScore", 6);
		Phone.playerScores();
		Phone.until(() -> Phone.num("overlayState") == 1, 3000);
		assertEquals(7, Phone.num("playerScore"));
		assertEquals(4, Phone.sound()); // win music
		Phone.until(() -> Phone.pixel(120, 145) == 0x0b00e5, 1000); // result text

		Phone.continueAfterResult();
		assertEquals(2, Phone.num("overlayState"));
		Phone.until(() -> Phone.pixel(120, 145) == 0x5b69e5, 1000); // play-again prompt
		Phone.press(Phone.OK);
		assertEquals(0, Phone.num("overlayState"));
		assertEquals(0, Phone.num("playerScore") + Phone.num("aiScore"));
		assertEquals(1, Phone.num("gameRunning"));
	}

	/**
	 * The match ends only at seven; the result ignores FIRE for 30 ticks; Cancel on the prompt
	 * goes to the menu.
	 */
	@Test
	public void onlySevenEndsTheMatch() {
		// Five and six goals stand for the minutes before them.
		Phone.setUp("playerScore", 5, "aiScore", 6);
		Phone.playerScores();
		Phone.until(() -> Phone.num("playerStatus") == 0 || Phone.num("playerStatus") == 1, 4000);
		assertEquals(0, Phone.num("overlayState"));
		assertEquals(6, Phone.num("playerScore"));

		Phone.aiScores();
		Phone.until(() -> Phone.num("overlayState") == 1, 3000);
		assertEquals(5, Phone.sound()); // lose music
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.num("overlayState"));
		Phone.continueAfterResult();
		assertEquals(2, Phone.num("overlayState"));
		Phone.press(Phone.CANCEL);
		assertEquals(2, Phone.num("screenState"));
	}
}
