import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * Plays the game's MIDI music and effects through MMAPI, one sound at a time
 */
public final class SoundPlayer {

	/**
	 * The canvas whose settingsBytes[0] is the sound flag (1 on)
	 */
	private HockeyGameCanvas canvas;

	/**
	 * Player of the selected sound, or null when none could be made
	 */
	private Player player;

	/**
	 * Resource and index of the selected sound. Index -1 means none.
	 */
	private String file;
	private int index = -1;

	public SoundPlayer(HockeyGameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Selects and prepares a sound, rewound to its beginning. It starts only on resume.
	 */
	public void play(String file, int index) {
		stop();
		if (index == this.index && player != null && player.getState() != Player.CLOSED) {
			return;
		}
		close();
		this.file = file;
		this.index = index;
		try {
			// Names without the leading slash are found from the root as well.
			InputStream stream = getClass().getResourceAsStream(file.startsWith("/") ? file : "/" + file);
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the selected sound where it stopped, but only while sound is on.
	 */
	public void resume() {
		if (player == null || canvas.settingsBytes[0] != 1) {
			return;
		}
		// A player closes itself at the end of its sound: it is made again from the start.
		if (player.getState() == Player.CLOSED) {
			play(file, index);
		}
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the sound where it is.
	 */
	public void pause() {
		try {
			if (player != null && player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the sound so that the next resume starts it from the beginning.
	 */
	public void stop() {
		pause();
		try {
			if (player != null && player.getState() != Player.CLOSED) {
				player.setMediaTime(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
