/*
 * Tests the fixed-point helpers of HockeyGameCanvas by calling its private static methods through
 * reflection, with no emulator started. Each test checks exact integer results at chosen points:
 * bearings in all four quadrants, sine values folded from any angle, square roots at small and
 * negative inputs, and distances to a segment, with the segment's nearest point read back from the
 * canvas's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The fixed-point math that the physics rests on.
 */
public class MathTest {

	/**
	 * Calls the first declared method with this name as a static method, since the receiver is
	 * null, and unboxes its int result. The arguments must match the parameter types once boxed,
	 * so square roots take long literals. An unknown name fails with AssertionError.
	 */
	private static int call(String name, Object... args) {
		for (Method method : HockeyGameCanvas.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				try {
					return ((Integer) method.invoke(null, args)).intValue();
				} catch (InvocationTargetException e) {
					// Rethrows the method's own exception, so a test can catch it as it would from
					// a direct call.
					throw (RuntimeException) e.getCause();
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void angleBetweenGivesScreenBearingsInEveryQuadrant() {
		assertEquals(0, call("angleBetween", 120, 160, 150, 160));
		// The y axis grows down the screen, so a point straight below has bearing 90.
		assertEquals(90, call("angleBetween", 120, 160, 120, 200));
		assertEquals(180, call("angleBetween", 120, 160, 80, 160));
		assertEquals(270, call("angleBetween", 120, 160, 120, 100));
		assertEquals(45, call("angleBetween", 120, 160, 130, 170));
		assertEquals(135, call("angleBetween", 120, 160, 110, 170));
		assertEquals(225, call("angleBetween", 120, 160, 110, 150));
		assertEquals(315, call("angleBetween", 120, 160, 130, 150));
		// ratio 512 rounds up to 27 degrees; the steep twin is measured from the vertical
		assertEquals(27, call("angleBetween", 0, 0, 20, 10));
		assertEquals(63, call("angleBetween", 0, 0, 10, 20));
		// Two equal points give 0.
		assertEquals(0, call("angleBetween", 5, 5, 5, 5));
	}

	@Test
	public void sinFixedFoldsAnyAngleOntoTheTable() {
		assertEquals(0, call("sinFixed", 0));
		// Results are scaled so that 16384 stands for 1: sin 30 = 0.5 gives 8192.
		assertEquals(8192, call("sinFixed", 30));
		assertEquals(16384, call("sinFixed", 90));
		assertEquals(8192, call("sinFixed", 150));
		assertEquals(-8192, call("sinFixed", 210));
		assertEquals(-16384, call("sinFixed", 270));
		assertEquals(-8192, call("sinFixed", 330));
		assertEquals(0, call("sinFixed", 360));
		// Here -210 folds to 150 and 450 folds to 90.
		assertEquals(8192, call("sinFixed", -210));
		assertEquals(16384, call("sinFixed", 450));
	}

	@Test
	public void integerSqrtRoundsAndGuardsSmallInputs() {
		assertEquals(10, call("integerSqrt", 100L));
		assertEquals(30, call("integerSqrt", 900L));
		// Inputs 0 and 2 both give 1, and a negative input gives 0.
		assertEquals(1, call("integerSqrt", 0L));
		assertEquals(1, call("integerSqrt", 2L));
		assertEquals(0, call("integerSqrt", -4L));
	}

	@Test
	public void distanceToSegmentMeasuresToTheNearestPointAndClamps() {
		assertEquals(10, call("distanceToSegment", 34, 50, 204, 50, 120, 60));
		// Phone.num reads the nearest point that distanceToSegment leaves in closestX and
		// closestY.
		assertEquals(119, Phone.num("closestX"));
		assertEquals(50, Phone.num("closestY"));
		// beyond the end the distance is to the end point
		assertEquals(5, call("distanceToSegment", 34, 50, 204, 50, 208, 53));
		assertEquals(204, Phone.num("closestX"));
		try {
			call("distanceToSegment", 1, 1, 1, 1, 5, 5);
			fail();
		} catch (IllegalArgumentException e) {
			// a segment needs two points
		}
	}
}
