/*
 * Draws a full-screen high score table over the shared background and a filter sprite: each score
 * is right-aligned beside its name, with a Back label in a bar along the bottom. The arrays come
 * from HighscoreHandler through update(). The right soft key or enter returns the display to the
 * screen that opened this one.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class HighscoreCanvas extends FullCanvas{

	String names[] = null;
	String scores[] = null;
	
	Sprite bg = HugoInTheSnow.bg;
	Sprite filter;

	MIDlet midlet = null;
	
	Displayable owner;
	
	static final int SCORE_START_POS = 40;
	static final int SCORE_RIGHT_BREAK = 80;
	static final int NAMES_LEFT_START = 90;
	static final int SCORES_YSPACE = 0;
	
	public HighscoreCanvas(Displayable owner) {
		this.owner = owner;
		midlet = HugoInTheSnow.instance;
		filter = Setup.getSprite("filter.kspr");
		// paint reads both arrays, so they must be set before the first paint; call update() again
		// whenever the handler's lists change.
		update();
	}

	public synchronized void paint(Graphics g) {
		String s;
		int strLen;
		int y = SCORE_START_POS;
		
		bg.paint(g);
		filter.paint(g);
		
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int strWidth = g.getFont().stringWidth(Language.get("Highscore").toUpperCase());
		g.drawString(Language.get("Highscore").toUpperCase(), (getWidth()- strWidth)/2, 10, 0);
		
		// Indexes scores with the same i as names, so scores must be at least as long as names.
		for (int i = 0; i<names.length; i++) {
			s = scores[i];
			strLen = g.getFont().stringWidth(s);
			// Right-aligns every score at x = SCORE_RIGHT_BREAK whatever the screen width: a
			// 30-pixel score starts at 80 - 30 = 50.
			g.drawString(s, getWidth()-(getWidth()-SCORE_RIGHT_BREAK)-strLen, y, 0);
			g.drawString(names[i], NAMES_LEFT_START, y, 0);
			y += g.getFont().getHeight()+SCORES_YSPACE;
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int h = g.getFont().getHeight()-3;
		g.fillRect(0, getHeight()-h-5, getWidth(), h+5);
		
		g.setColor(0, 0, 0);
		s = Language.get("Back");
		strLen = g.getFont().stringWidth(s);
		g.drawString(s, getWidth()-strLen-2, getHeight()-h-2, 0);
	}
	
	public void update() {
		names = HighscoreHandler.names;
		scores = HighscoreHandler.values;
	}


	protected synchronized void keyPressed(int keyCode) {
		if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_RIGHT_SOFTKEY) || HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_ENTER)) {
			Display.getDisplay(midlet).setCurrent(owner);
		}
	}

}
