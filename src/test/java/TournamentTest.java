import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The tournament: seven matches in a row, each introduced as "MATCH n" (matchIndex + 1).
 */
public class TournamentTest {

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(1);
	}

	/**
	 * Wins the match, from 6 goals to 0 that stand for the minutes before the last goal.
	 */
	private static void win() {
		Phone.setUp("playerScore", 6, "aiScore", 0);
		Phone.playerScores();
		Phone.continueAfterResult();
	}

	private static void lose() {
		Phone.setUp("playerScore", 0, "aiScore", 6);
		Phone.aiScores();
		Phone.continueAfterResult();
	}

	private static void nextMatch(int index) {
		assertEquals(6, Phone.num("screenState"));
		assertEquals(index, Phone.num("matchIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.num("screenState"));
	}

	/**
	 * Job 6: a win leads to the next match, the seventh win to the championship; play again
	 * starts it over.
	 */
	@Test
	public void winsLeadOnToTheChampionship() {
		assertEquals(0, Phone.num("matchIndex"));
		win();
		nextMatch(1);
		// The five matches between stand for many minutes of play.
		Phone.set("matchIndex", 6);
		win();
		assertEquals(3, Phone.num("overlayState"));
		Phone.press(Phone.FIRE);
		assertEquals(2, Phone.num("overlayState"));
		// Play again starts the tournament over: one win leads to MATCH 2.
		Phone.press(Phone.OK);
		win();
		nextMatch(1);
	}

	/**
	 * A lost match, and Tournament from the menu, start the tournament over at match 1.
	 */
	@Test
	public void aLossOrTheMenuStartsItOver() {
		win();
		nextMatch(1);
		lose();
		assertEquals(2, Phone.num("overlayState"));
		Phone.press(Phone.OK);
		win();
		nextMatch(1);

		Phone.press(Phone.CANCEL, Phone.UP, Phone.UP, Phone.FIRE, Phone.OK);
		assertEquals(2, Phone.num("screenState"));
		Phone.startMatch(1);
		assertEquals(0, Phone.num("matchIndex"));
	}
}
