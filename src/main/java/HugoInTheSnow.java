/*
 * Runs the game as a MIDlet. startApp loads setup 0 and the background, shows the intro and starts
 * a thread on run(). The first run() plays the intro text, loads setup 1, builds the game and the
 * menu, and links the game and the intro to each other. Each later run(), started by the Play
 * entry, plays one game and then shows either the name box or the highscore screen. commandAction
 * handles the menu and the name box, and both lead back to the menu through HighscoreCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HugoInTheSnow extends MIDlet implements CommandListener, Runnable {
	public static HugoInTheSnow instance;
	public static Sprite bg;

	// the phone's key codes; the directions also take their number keys
	public static final int[] KEY_LEFT_SOFTKEY = {-6};
	public static final int[] KEY_RIGHT_SOFTKEY = {-7};
	public static final int[] KEY_ENTER = {-5};
	public static final int[] KEY_UP = {-1, '2'};
	public static final int[] KEY_DOWN = {-2, '8'};
	public static final int[] KEY_LEFT = {-3, '4'};
	public static final int[] KEY_RIGHT = {-4, '6'};

	private Display display;
	private Intro intro;
	private Game game;
	private List menu;
	private TextBox nameBox;

	/**
	 * A linear match against each code in the list, so '2' and -1 both count as KEY_UP.
	 */
	public static boolean checkKey(int keyCode, int[] keys) {
		for (int i = 0; i<keys.length; i++)
			if (keys[i]==keyCode)
				return true;
		return false;
	}

	public static Font getFontSmall() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	protected void startApp() {
		// The platform calls startApp again after a pause, and instance stops a second setup.
		if (instance!=null)
			return;
		instance = this;
		display = Display.getDisplay(this);
		Setup.load(0);
		bg = Setup.getSprite("baggrund.kspr");
		intro = new Intro();
		display.setCurrent(intro);
		// run() loops in the intro, so it gets its own thread and startApp can return.
		new Thread(this).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// the first time the intro, then one game each time
	public void run() {
		// game is null only on the call started by startApp.
		if (game==null) {
			intro.run(Language.get("Intro"), true);
			intro.destroy();
			Setup.load(1);
			game = new Game();
			game.setIntro(intro);
			intro.setGame(game);
			menu = new List("Hugo in the Snow", List.IMPLICIT, new String[] {Language.get("Play"), Language.get("Highscore"), soundText(), Language.get("Exit")}, null);
			menu.setCommandListener(this);
			display.setCurrent(menu);
			return;
		}
		game.reset();
		display.setCurrent(game);
		// Game.run pauses a game that is not shown
		while (!game.isShown())
			Thread.yield();
		game.run();
		// A game quit by the user skips the game-over text and the highscore step.
		if (game.isUserExit()) {
			display.setCurrent(menu);
			return;
		}
		// The game-over text runs in the intro with the game painted under it, and intro mode is
		// switched off again afterwards.
		game.setIntroMode(true);
		intro.setGamePaintMode(true);
		intro.run(Language.get("GameOver")+" "+game.getScore(), false);
		game.setIntroMode(false);
		if (HighscoreHandler.ranks(game.getScore())) {
			// Names are limited to 12 characters.
			nameBox = new TextBox(Language.get("Name"), "", 12, TextField.ANY);
			nameBox.addCommand(new Command(Language.get("OK"), Command.OK, 1));
			nameBox.setCommandListener(this);
			display.setCurrent(nameBox);
		} else
			display.setCurrent(new HighscoreCanvas(menu));
	}

	private String soundText() {
		return Language.get(RMS.getAsInteger("sounds")==0 ? "SoundOn" : "SoundOff");
	}

	public void commandAction(Command c, Displayable d) {
		if (d==nameBox) {
			// The score is still that of the last game, because reset happens only when the next
			// game starts.
			HighscoreHandler.add(nameBox.getString(), game.getScore());
			display.setCurrent(new HighscoreCanvas(menu));
			return;
		}
		// Any command from the menu acts on the selected entry, and index 3 (Exit) falls to
		// default.
		switch (menu.getSelectedIndex()) {
		case 0:
			new Thread(this).start();
			break;
		case 1:
			display.setCurrent(new HighscoreCanvas(menu));
			break;
		case 2:
			// Flips between 0 and 1, and 0 shows "Sound: on". From 0 it stores 1, and the entry
			// then reads "Sound: off".
			RMS.set("sounds", String.valueOf(1-RMS.getAsInteger("sounds")));
			menu.set(2, soundText(), null);
			break;
		default:
			notifyDestroyed();
		}
	}
}
