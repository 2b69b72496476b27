// the texts that the game shows, English only
public class Language {
	/**
	 * Holds key/text pairs, so the length must stay even and each key sits at an even index.
	 */
	private static final String[] texts = {
		"Highscore", "Highscore",
		"Back", "Back",
		"Pause", "Pause",
		"Quit", "Quit",
		"Play", "Play",
		"SoundOn", "Sound: on",
		"SoundOff", "Sound: off",
		"Exit", "Exit",
		"Name", "Your name",
		"OK", "OK",
		"Intro", "Hi, I'm Hugo! Help me throw snowballs at the witch Scylla. Aim with the joystick or the keys 1 to 9, and throw with any other key. The sooner you hit her, the more points you get. The right soft key pauses the game. Press select to start!",
		"GameOver", "No more snowballs! Your score:" };

	public static String get(String key) {
		// Only even indexes are compared, so a text can never match as a key. An unknown key comes
		// back unchanged, so get("Foo") returns "Foo".
		for (int i = 0; i<texts.length; i += 2)
			if (texts[i].equals(key))
				return texts[i+1];
		return key;
	}
}
