import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 8: the Sound setting, kept as record 1 of the record store "Settings".
 */
public class SettingsTest {

	private static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Settings", false);
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		return bytes;
	}

	/**
	 * FIRE, LEFT and RIGHT toggle Sound, each toggle is saved, and the next start reads it back.
	 */
	@Test
	public void soundIsSavedAndReadBackAtTheNextStart() throws Exception {
		// A record store in files of its own, as the README's start command uses
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Phone.startToMenu("--rms", "file");
		assertEquals(0, Phone.canvas.settingsBytes[0]);
		assertArrayEquals(new byte[] {0, 0}, record());

		Phone.menu(2);
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.pixel(25, 244) == 0x7f3360, 1000); // Sound selected
		Phone.press(Phone.FIRE);
		assertArrayEquals(new byte[] {1, 0}, record());
		Phone.press(Phone.LEFT);
		assertArrayEquals(new byte[] {0, 0}, record());
		Phone.press(Phone.RIGHT);
		assertArrayEquals(new byte[] {1, 0}, record());
		Phone.press(Phone.CANCEL);
		assertEquals(0, Phone.num("subScreenState"));
		assertEquals(2, Phone.num("menuSelection"));

		Phone.startToMenu("--rms", "file");
		assertEquals(1, Phone.canvas.settingsBytes[0]);
	}
}
