import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Power-up spots, who gets the effect, how long it lasts and the hint that describes it.
 */
public class PowerUpTest {

	private static final int[] COLOURS = {0x50e500, 0x427f33, 0x067f00, 0x5be569, 0x00e539};

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(0);
	}

	/**
	 * Once the spawn timer has run out, sends the puck up through the middle band, unless play
	 * has put a spot on the table already.
	 */
	private static void crossTheMiddle() {
		Phone.until(() -> Phone.num("powerUpTimer") > 128 || Phone.num("powerUpActive") == 1, 20000);
		if (Phone.num("powerUpActive") == 0) {
			Phone.setUp("puckX", 120, "puckY", 200, "puckAngle", 270, "speed", 8, "maxSpeed", 8);
		}
	}

	private static int coming() {
		return ((int[]) Phone.get(Phone.canvas, "powerUpOrder"))[Phone.num("powerUpIndex")];
	}

	/**
	 * Job 5: a spot appears when the puck crosses the middle; the puck taking it starts the
	 * effect, whose name blinks at the top for 128 ticks.
	 */
	@Test
	public void aSpotAppearsAndItsEffectRunsFor128Ticks() {
		crossTheMiddle();
		Phone.until(() -> Phone.num("powerUpActive") == 1, 1000);
		int type = coming();
		int[] spot = ((int[][]) Phone.get(null, "powerUpSpots"))[Phone.num("powerUpCount")];
		Phone.until(() -> Phone.pixel(spot[0], spot[1]) == COLOURS[type - 1], 1000);

		Phone.setUp("puckX", spot[0], "puckY", spot[1], "speed", 0, "maxSpeed", 0);
		Phone.until(() -> Phone.num("powerUpType") != 0, 1000);
		long taken = System.currentTimeMillis();
		assertEquals(type, Phone.num("powerUpType"));
		// The puck rests in the player's half, where nobody strikes it, while the effect runs.
		Phone.setUp("puckX", 120, "puckY", 230);
		Phone.until(() -> Phone.pixel(120, 20) == 0xa05be5, 1000); // the name
		Phone.until(() -> Phone.pixel(120, 20) == 0x7f3333, 1000); // and blinks
		Phone.until(() -> Phone.num("powerUpType") == 0, 8000);
		assertTrue(System.currentTimeMillis() - taken > 4500);
		assertEquals(0, Phone.num("powerUpOwner"));
	}

	/**
	 * With hints on (LEFT or RIGHT on the pause menu's fourth item), a new spot pauses play to
	 * describe it; FIRE goes on after 20 ticks.
	 */
	@Test
	public void hintsPausePlayUntilFire() {
		Phone.press(Phone.CANCEL);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.num("hintsEnabled"));
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);

		crossTheMiddle();
		Phone.until(() -> Phone.num("showingHelp") == 1, 1000);
		assertEquals(0, Phone.num("gameRunning"));
		int type = coming();
		Phone.until(() -> Phone.pixel(120, 170) == COLOURS[type - 1], 1000);
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.num("showingHelp"));
		Phone.until(() -> Phone.num("menuSelection") > 20, 2000);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.num("showingHelp"));
		assertEquals(1, Phone.num("gameRunning"));
	}

	/**
	 * The side that touched the puck last gets OPEN on its opponent's goal and CLOSE on its own.
	 * The spot is written on the table here; spawning is the test above.
	 */
	@Test
	public void theLastTouchDecidesWhoseGoalChanges() {
		take(true, 1);
		assertEquals(2, Phone.num("powerUpOwner"));
		Phone.until(() -> Phone.num("aiGoalMin") == 74 && Phone.num("aiGoalMax") == 166, 1000);

		take(true, 2);
		assertEquals(1, Phone.num("powerUpOwner"));
		Phone.until(() -> Phone.num("playerGoalMin") == 186 && Phone.num("playerGoalMax") == 186, 1000);

		take(false, 1);
		assertEquals(1, Phone.num("powerUpOwner"));
		Phone.until(() -> Phone.num("playerGoalMin") == 52 && Phone.num("playerGoalMax") == 186, 1000);
	}

	private static void take(boolean playerLast, int type) {
		Phone.setUp("powerUpOrder", new int[] {type, type, type, type, type}, "powerUpActive", true, "powerUpCount", 0,
				"powerUpType", 0, "powerUpOwner", 0, "straightShot", playerLast, "puckX", 60, "puckY", 75,
				"speed", 0, "maxSpeed", 0);
		Phone.until(() -> Phone.num("powerUpType") == type, 1000);
	}
}
