import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The computer opponent: it follows the puck, strikes, draws back, and scores.
 */
public class ComputerTest {

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(0);
	}

	/**
	 * Job 4: a puck resting in the computer's half draws a strike straight at the player's goal;
	 * the computer then draws back and the shot scores past the player's mallet, made invisible.
	 */
	@Test
	public void theComputerStrikesDrawsBackAndScores() {
		Phone.setUp("puckX", 120, "puckY", 140, "speed", 0, "maxSpeed", 0, "aiX", 120, "aiY", 80, "shotDecided", false,
				"powerUpType", 4, "powerUpOwner", 1, "powerUpTimer", 0);
		Phone.until(() -> Phone.num("aiStatus") == 3, 1000);
		Phone.until(() -> Phone.num("aiStatus") == 4, 1000);
		assertEquals(90, Phone.num("puckAngle"));
		assertEquals(0, Phone.num("straightShot"));
		Phone.until(() -> Phone.num("aiScore") == 1, 3000);
		assertEquals(0, Phone.num("playerScore"));
	}

	/**
	 * Following a puck in the middle third of the table, the computer circles it toward the
	 * bearing 270, above the puck. Its decision to follow is held (shotDecided) while the puck
	 * slides right along the line from the computer, which by itself keeps the bearing at 180.
	 */
	@Test
	public void theComputerCirclesAboveAPuckInTheMiddle() {
		Phone.setUp("puckX", 100, "puckY", 141, "puckAngle", 0, "speed", 2, "maxSpeed", 2, "aiStatus", 1, "aiX", 40,
				"aiY", 141, "shotDecided", true, "shotFrames", 0);
		Phone.until(() -> Phone.num("aiAngle") >= 190, 1000);
		assertEquals(1, Phone.num("aiStatus"));
	}

	/**
	 * Drawing back from straight above a resting puck, the computer heads for (110,80), beside
	 * its home, as the player's mallet heads beside its own from straight below.
	 */
	@Test
	public void theComputerDrawsBackBesideItsHomeFromAbove() {
		Phone.setUp("puckX", 120, "puckY", 130, "speed", 0, "maxSpeed", 0, "aiStatus", 1, "aiX", 120, "aiY", 100,
				"shotDecided", true, "shotFrames", 0);
		Phone.until(() -> Phone.num("aiStatus") == 4, 1000);
		assertEquals(110, Phone.num("aiAnchorX"));
		assertEquals(80, Phone.num("aiAnchorY"));
	}
}
