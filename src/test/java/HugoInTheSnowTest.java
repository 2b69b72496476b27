/*
 * Starts the MIDlet once in a headless, in-process MicroEmulator, then drives it through simulated
 * key presses while reading and writing game state by reflection. The game runs on its own
 * threads, so every check polls with waitFor instead of asserting at once. All tests share the one
 * running MIDlet, so each one starts by returning to the menu, and the highscore tests first empty
 * HighscoreHandler's arrays. The record store is read directly through record(), independently of
 * RMS's in-memory cache.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

// Runs the MIDlet in MicroEmulator, headless and in-process, and plays it through its keys.
// The game's classes come from MicroEmulator's MIDletClassLoader, so their members are reached by reflection.
public class HugoInTheSnowTest {
	/**
	 * Soft, select and arrow keys use negative key codes, while digit keys are passed as their
	 * characters, such as '5' and '6'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * Collects the message of each logged event, including those from start-up, so the setup test
	 * can look for the not-found message.
	 */
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		Logger.addAppender(e -> log.add(e.getMessage()));
		Headless.main(new String[] {"HugoInTheSnow"});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object current() {
		return display().getCurrent();
	}

	/**
	 * Loads the class through the running MIDlet's class loader, because a class loaded by the
	 * test's own loader would have separate statics from the ones the game uses.
	 */
	static Class<?> game(String name) throws Exception {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	// a field of an object, or a static field when o is a class
	static Field field(Object o, String name) throws Exception {
		// getDeclaredField searches only the class itself, so an inherited field is not found;
		// setAccessible lets private fields be read and written.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o instanceof Class ? null : o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o instanceof Class ? null : o, value);
	}

	/**
	 * Only public methods are searched, including inherited ones, and they are matched by name and
	 * argument count alone, so the first matching overload is the one invoked; boxed Integer
	 * arguments are unboxed for int parameters.
	 */
	static Object call(Object o, String name, Object... args) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		for (Method m : c.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(o instanceof Class ? null : o, args);
		throw new NoSuchMethodException(name);
	}

	/**
	 * Polls every 5 ms for up to 60 seconds, and the failure message names the screen shown at
	 * that moment.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " on " + current());
			Thread.sleep(5);
		}
	}

	static Object waitForScreen(String className) throws Exception {
		// Compares class names, because the game's classes come from another loader and cannot be
		// referenced directly here.
		waitFor("the screen " + className, () -> current().getClass().getName().equals(className));
		return current();
	}

	/**
	 * Releases the key at once; to hold a key down, as when moving the aim, a test calls
	 * keyPressed and keyReleased separately with a wait in between.
	 */
	static void press(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
	}

	// ends the intro, if it still runs, with the left soft key and waits for the menu
	static javax.microedition.lcdui.List menu() throws Exception {
		waitFor("a screen", () -> current() != null);
		if (current().getClass().getName().equals("Intro")) {
			Object intro = current();
			// The left soft key is only pressed once the intro's running field reads true.
			waitFor("the intro's bubble phase", () -> (Boolean) get(intro, "running"));
			press(LEFT_SOFT);
		}
		waitFor("the menu", () -> current() instanceof javax.microedition.lcdui.List);
		return (javax.microedition.lcdui.List) current();
	}

	static void choose(int item) throws Exception {
		menu().setSelectedIndex(item, true);
		press(SELECT);
	}

	/**
	 * Scans every record and keeps the last one that starts with "key=", so it returns null when
	 * no record has that key; the store is opened without creating it.
	 */
	static String record(String key) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("HugoInTheSnow", false);
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		String value = null;
		while (re.hasNextElement()) {
			String s = new String(re.nextRecord(), "UTF-8");
			if (s.startsWith(key + "="))
				value = s.substring(key.length() + 1);
		}
		rs.closeRecordStore();
		return value;
	}

	static int aimX(Object game) throws Exception {
		return (Integer) call(get(game, "aim"), "getPositionX");
	}

	static int aimY(Object game) throws Exception {
		return (Integer) call(get(game, "aim"), "getPositionY");
	}

	// throws when the ball is ready; Scylla is held at (x, y) until the ball has landed
	static void throwAt(Object game, int x, int y) throws Exception {
		waitFor("a ball ready", () -> (Integer) get(game, "throwState") == 0 && (Integer) get(game, "gameState") == 0);
		press('5');
		// Each poll forces scyllaX to x and scyllaY to y times 100, so for y = 14 the field is set
		// to 1400, and the position is held on every check.
		Callable<Boolean> flying = () -> {
			set(game, "scyllaX", x);
			set(game, "scyllaY", y * 100);
			return (Integer) get(game, "throwState") == 1;
		};
		waitFor("the throw", flying);
		// Reuses the same callable negated, so Scylla stays pinned until throwState leaves 1.
		waitFor("the ball to land", () -> !flying.call());
	}

	static Object startGame() throws Exception {
		choose(0);
		return waitForScreen("Game");
	}

	// throws the balls left far from Scylla, and ends Hugo's game-over bubble
	static void finishGame(Object game) throws Exception {
		// Throwing at x = -200 keeps every remaining ball away from Scylla, so finishing adds no
		// hits.
		while ((Integer) get(game, "ballsAvail") > 0)
			throwAt(game, -200, 0);
		Object bubble = get(get(game, "intro"), "hugoBubble");
		waitFor("Hugo's bubble", () -> (Boolean) call(bubble, "isVisible"));
		press(LEFT_SOFT);
	}

	/**
	 * Only the in-memory arrays are replaced; the stored records stay until the next add rewrites
	 * them. With zero entries, ranks compares against 0.
	 */
	static void clearHighscores() throws Exception {
		set(game("HighscoreHandler"), "names", new String[0]);
		set(game("HighscoreHandler"), "values", new String[0]);
	}

	@Test
	public void startEndsIntroOnLeftSoftKeyAndShowsMenu() throws Exception {
		assertEquals(4, menu().size());
		assertNotNull(get(game("HugoInTheSnow"), "bg"));
	}

	@Test
	public void setupLoadsEverySpriteOfBothPacks() throws Exception {
		String[] sizes = {
			"kiloosplash 120 60 1 itesplash 120 60 1 introBlink 30 10 1 introBank 40 40 2 introHugo 99 112 1 introBubble 90 120 1 introArrow 9 5 2 baggrund 176 208 1",
			"haender 20 20 2 hex 40 24 4 sigtekorn 24 28 1 snebolde 16 16 7 splats 50 20 4 points 12 14 10 spof 26 20 1 hexFall 24 40 2 handTilbage 20 25 1 handHoejre 20 20 1 bgplade 176 51 1 filter 176 208 1" };
		menu();
		Class<?> setup = game("Setup");
		for (int pack = 0; pack < 2; pack++) {
			call(setup, "load", pack);
			String[] s = sizes[pack].split(" ");
			for (int i = 0; i < s.length; i += 4) {
				Object sprite = call(setup, "getSprite", s[i] + ".kspr");
				// Each sprite is described by four tokens: file name, width, height and frame
				// count, hence the step of 4.
				assertEquals(s[i], Integer.parseInt(s[i + 3]), get(sprite, "frameCount"));
				for (Object frame : (Object[]) get(sprite, "frames")) {
					assertEquals(s[i], Integer.parseInt(s[i + 1]), call(frame, "getWidth"));
					assertEquals(s[i], Integer.parseInt(s[i + 2]), call(frame, "getHeight"));
				}
			}
		}
		// Two lookups of the same name give separate sprite objects that share one frames array,
		// yet their positions stay independent.
		Object hex = call(setup, "getSprite", "hex.kspr");
		Object copy = call(setup, "getSprite", "hex.kspr");
		assertNotSame(hex, copy);
		assertSame(get(hex, "frames"), get(copy, "frames"));
		call(hex, "setPosition", 5, 6);
		call(copy, "setPosition", 50, 60);
		assertEquals(5, call(hex, "getPositionX"));

		assertNull(call(setup, "getSprite", "nothing.kspr"));
		assertTrue(log.contains("nothing.kspr not found."));
	}

	@Test
	public void setupLoadsEveryWave() throws Exception {
		menu();
		String[] waves = {"/res/bank.wav 1590", "/res/sfx/kast.wav 5580", "/res/sfx/a-ram2.wav 14930", "/res/sfx/a-land.wav 4312",
				"/res/sfx/ballend1.wav 2602", "/res/sfx/ballend2.wav 3220", "/res/sfx/ballend3.wav 3504"};
		for (String w : waves) {
			String[] s = w.split(" ");
			assertNotNull(s[0], call(game("Setup"), "loadWave", s[0], Integer.parseInt(s[1])));
		}
	}

	@Test
	public void keysAimAndThrowAndAHitScoresThenARankingScoreIsEntered() throws Exception {
		clearHighscores();
		Object game = startGame();
		int x = aimX(game), y = aimY(game);
		// The '6' key is held until the aim's x grows, then UP is held until its y shrinks.
		display().keyPressed('6');
		waitFor("the aim to move right", () -> aimX(game) > x);
		display().keyReleased('6');
		display().keyPressed(UP);
		waitFor("the aim to move up", () -> aimY(game) < y);
		display().keyReleased(UP);

		// The ball is thrown with Scylla held at an offset of (12, 14) from the aim, and the score
		// is expected to fall between 200 and 1000.
		throwAt(game, aimX(game) + 12, aimY(game) + 14);
		int score = (Integer) call(game, "getScore");
		assertTrue("score " + score, score >= 200 && score <= 1000);
		finishGame(game);

		waitFor("the name prompt", () -> current() instanceof TextBox);
		TextBox name = (TextBox) current();
		name.setString("Anna");
		// getCommands is not public, so it is reached by reflection, and the first command is
		// fired as if the user had chosen it.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		display().commandAction((Command) ((java.util.Vector<?>) commands.invoke(name)).elementAt(0), name);
		waitForScreen("HighscoreCanvas");
		assertArrayEquals(new String[] {"Anna"}, (String[]) get(current(), "names"));
		assertArrayEquals(new String[] {"" + score}, (String[]) get(current(), "scores"));
		assertEquals("Anna", record("name0"));
		assertEquals("" + score, record("score0"));
		// A single add into the empty list stores the count "1".
		assertEquals("1", record("highscores"));
		press(RIGHT_SOFT);
		menu();
	}

	@Test
	public void scoreThatDoesNotRankGoesStraightToTheHighscores() throws Exception {
		clearHighscores();
		// With one entry, fewer than MAX, ranks needs a score above 0, so a game without a hit
		// skips the name prompt.
		call(game("HighscoreHandler"), "add", "Bo", 500);
		finishGame(startGame());
		waitForScreen("HighscoreCanvas");
		assertArrayEquals(new String[] {"Bo"}, (String[]) get(current(), "names"));
		press(SELECT);
		menu();
	}

	@Test
	public void highscoresKeepTheBestFiveInOrder() throws Exception {
		menu();
		clearHighscores();
		Class<?> h = game("HighscoreHandler");
		assertFalse((Boolean) call(h, "ranks", 0));
		// Trace: the first five adds fill the list. Adding 50 still overwrites last place (200,
		// p3), because add checks nothing before inserting. Adding 600 then shifts p3's 200 back
		// in from slot 3 and drops p5.
		int[] scores = {300, 100, 500, 200, 400, 50, 600};
		for (int i = 0; i < scores.length; i++)
			call(h, "add", "p" + i, scores[i]);
		assertArrayEquals(new String[] {"600", "500", "400", "300", "200"}, (String[]) get(h, "values"));
		assertArrayEquals(new String[] {"p6", "p2", "p4", "p0", "p3"}, (String[]) get(h, "names"));
		assertFalse((Boolean) call(h, "ranks", 200));
		// ranks needs strictly more than the last place, 200.
		assertTrue((Boolean) call(h, "ranks", 201));
		assertEquals("p3", record("name4"));
	}

	@Test
	public void keptValuesAreReadBackFromTheStore() throws Exception {
		menu();
		Class<?> rms = game("RMS");
		// The value contains '=', but load splits each record at the first '=', so "a=b" survives.
		// Setting values to null forces the next get to reload from the store.
		call(rms, "set", "test", "a=b");
		set(rms, "values", null);
		assertEquals("a=b", call(rms, "get", "test"));
		assertEquals(0, call(rms, "getAsInteger", "never"));
	}

	@Test
	public void rightSoftKeyPausesAndResumesAndLeftSoftKeyQuitsToMenu() throws Exception {
		Object game = startGame();
		press(RIGHT_SOFT);
		waitFor("the pause", () -> (Boolean) get(game, "gamePaused"));
		press(RIGHT_SOFT);
		waitFor("the game to resume", () -> !(Boolean) get(game, "gamePaused"));
		int frame = (Integer) get(game, "curFrame");
		// A rising curFrame shows the game is running again after the pause.
		waitFor("the game to go on", () -> (Integer) get(game, "curFrame") > frame);
		press(RIGHT_SOFT);
		// Pausing first and then pressing the left soft key quits to the menu.
		press(LEFT_SOFT);
		menu();
		assertTrue((Boolean) call(game, "isUserExit"));
	}

	@Test
	public void highscoreScreenReturnsToMenuOnRightSoftKeyOrSelect() throws Exception {
		for (int key : new int[] {RIGHT_SOFT, SELECT}) {
			choose(1);
			waitForScreen("HighscoreCanvas");
			press(key);
			menu();
		}
	}

	@Test
	public void soundItemFlipsTheSetting() throws Exception {
		String before = menu().getString(2);
		// A missing record counts as 0, so the flip expects 1 - sounds: 0 becomes 1, and 1 becomes
		// 0.
		int sounds = record("sounds") == null ? 0 : Integer.parseInt(record("sounds"));
		choose(2);
		waitFor("the setting to flip", () -> ("" + (1 - sounds)).equals(record("sounds")));
		assertNotEquals(before, menu().getString(2));
	}
}
