import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Walls, goal mouths and the strike, each set up with the match paused and then played by the
 * game. The player's mallet is set aside following the puck, so only the walls meet it.
 */
public class PhysicsTest {

	@Before
	public void start() {
		Phone.startToMenu();
		Phone.startMatch(0);
	}

	/**
	 * Sends the puck from (x, y) at the angle, with the computer frozen by a FREEZE power-up;
	 * more fields (name, value pairs) override these.
	 */
	private static void send(int x, int y, int angle, Object... more) {
		Object[] fields = {"puckX", x, "puckY", y, "puckAngle", angle, "speed", 8, "maxSpeed", 8,
				"playerStatus", 1, "playerX", 200, "playerY", 200, "powerUpType", 3, "powerUpOwner", 2, "powerUpTimer", 0};
		Object[] all = new Object[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		Phone.setUp(all);
	}

	private static void bounces(int angle) {
		Phone.until(() -> Phone.num("puckAngle") == angle, 1000);
		assertTrue(Phone.num("playerStatus") != 5);
	}

	@Test
	public void theWallsMirrorThePuck() {
		send(45, 240, 180);
		bounces(0);
		send(195, 240, 0);
		bounces(180);
		send(60, 70, 270); // beside the computer's goal mouth, computer frozen
		bounces(90);
		send(60, 285, 90); // beside the player's goal mouth
		bounces(270);
	}

	/**
	 * The player's goal mouth is x 80..152, 52..186 with OPEN and only 186 with CLOSE.
	 */
	@Test
	public void goalsCountInsideTheGoalRange() {
		send(60, 285, 90, "powerUpType", 1, "powerUpOwner", 1);
		Phone.until(() -> Phone.num("playerStatus") == 5, 1000);
		assertEquals(1, Phone.num("aiScore"));
		Phone.until(() -> Phone.num("playerStatus") < 2 && Phone.num("gameRunning") == 1, 4000);

		send(120, 285, 90, "powerUpType", 2, "powerUpOwner", 1);
		bounces(270);
		assertEquals(186, Phone.num("playerGoalMin"));

		send(150, 285, 90, "powerUpType", 0, "powerUpOwner", 0);
		Phone.until(() -> Phone.num("playerStatus") == 5, 1000);
		assertEquals(2, Phone.num("aiScore"));
	}

	private static int strike(int distance) {
		// The puck rests with the player's mallet below it at the distance; the computer is frozen.
		Phone.setUp("puckX", 120, "puckY", 200, "speed", 0, "maxSpeed", 0, "playerStatus", 2, "playerDistance", distance,
				"playerAngle", 90, "playerAngleMin", 90, "playerAngleMax", 90, "playerStrikePower", 0,
				"powerUpType", 3, "powerUpOwner", 2, "powerUpTimer", 0);
		Phone.hold(Phone.FIRE);
		Phone.until(() -> Phone.num("playerStatus") != 3, 1000);
		int maxSpeed = Phone.num("maxSpeed");
		Phone.canvas.keyReleased(Phone.FIRE);
		return maxSpeed;
	}

	/**
	 * The shot's speed is 4 plus the charge built while FIRE is held (4 a tick), at most 20.
	 */
	@Test
	public void aLongerHoldStrikesHarderUpTo20() {
		int near = strike(36);
		assertTrue(near + " near", near == 12 || near == 11);
		int far = strike(90);
		assertTrue(far + " far", far == 20 || far == 19);
	}
}
