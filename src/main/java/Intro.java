/*
 * Plays the startup sequence and then an animated speech-bubble scene. run() shows the publisher
 * image and each splash sprite for 1.5 seconds, then loops every 20 ms: it moves two layers of
 * snow, slides the head in, optionally blinks and knocks, and reveals word-wrapped, scrollable
 * bubble text. The loop ends when the left soft key or enter clears running, and the head then
 * slides back out. paint() picks its screen from publisher, splash and splashState, and advances
 * curFrame once per paint, so run()'s timing depends on paints happening. Key handlers share
 * running and the scroll flags with run()'s thread.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Intro extends FullCanvas {
		
	private Sprite[] splash = new Sprite[2];
	private int splashState;
	
	private Sprite hugoBlink;
	private Sprite hugoBubble;
	private Sprite hugoKnock;
	
	private Sprite hugo;
	
	private Sprite scrollArrow;
	
	private Random random = new Random(System.currentTimeMillis());

	
	/**
	 * Returns a random integer between 0 and 1023
	 */
	public int random() {
		// The mask keeps the result in range even when Math.abs leaves Integer.MIN_VALUE negative.
		return (Math.abs(random.nextInt()) & 1023);
	}
	
	public Intro() {
		calcPos();
		// random()/5 is 0..204, so each start coordinate is 0..20400, which is 0..204 pixels for
		// the front layer once paint divides by 100.
		for(int i=0; i< snowPosX.length; i++) {
			snowPosX[i] = 100*(random()/5);
			snowPosY[i] = 100*(random()/5);
		}
		for(int i=0; i< snowPosX2.length; i++) {
			snowPosX2[i] = 100*(random()/5);
			snowPosY2[i] = 100*(random()/5);
		}
		for(int i=0; i< snowPosX.length; i++) {
			calcPos();
			snowPosX[i] += correction[0];
			snowPosY[i] += correction[1];
		}
		for(int i=0; i< snowPosX2.length; i++) {
			calcPos();
			snowPosX2[i] += correction[0];
			snowPosY2[i] += correction[1];
		}

		try {
			publisher = Image.createImage("/res/publisher.png");
		} catch (Exception e) {
		}

		try {
			splash[0] = Setup.getSprite("itesplash.kspr");
			splash[1] = Setup.getSprite("kiloosplash.kspr");
			bg = HugoInTheSnow.bg;
		} catch (Exception e) {
		}

		scrollArrow = Setup.getSprite("introArrow.kspr");
		hugoBlink = Setup.getSprite("introBlink.kspr");
		hugoBlink.setPosition(107, 138);
		hugoBlink.setVisible(false);
		hugoKnock = Setup.getSprite("introBank.kspr");
		hugoKnock.setVisible(false);
		hugoBubble = Setup.getSprite("introBubble.kspr");
		hugoBubble.setPosition(0, 76);
		hugoBubble.setVisible(false);
		hugo = Setup.getSprite("introHugo.kspr");
		knockSound = Setup.loadWave("/res/bank.wav", 1590);
		curFrame = 0;
		blinkStart = -100;
	}
	
	private Image publisher;
	private Sprite bg;
	
	// snow flake positions, scaled by 100
	int snowPosX[] = new int[5];
	int snowPosY[] = new int[5];
	int snowPosX2[] = new int[5];
	int snowPosY2[] = new int[5];

	int correction[] = new int[2];

	int factor2 = 0;
	int factor;

	int rov = random()/25;
	int currentNo = this.curFrame+rov;

	int corY;
	int corX;
	
	int ySpeed = 100;
	
	/**
	 * Computes one drift step into correction, in the same scaled units as the flakes. Horizontal
	 * drift is a sawtooth of curFrame plus a random 0..40: masked values below 255 give
	 * (n&255)-128, from -128 to 126, and the rest give 255-(n&511), from 0 down to -256. Vertical
	 * drift is (100 + factor*100)/2 with factor 0..3, so 50 to 200 per step, or 0.5 to 2 pixels
	 * for the front layer.
	 */
	public void calcPos(){
		rov = random()/25;
		currentNo = curFrame+rov;

		if((currentNo&511) < 255){
			factor2 = (currentNo&255)-128;
		} else {
			factor2 = 255-(currentNo&511);
		}

		factor = random()>>8;

		corY = (ySpeed+factor*100)>>1;

		corX = factor2;
		
		correction[0] = corX;
		correction[1] = corY;
	}
	
	/**
	 * Nothing is drawn until run() sets initialized. While publisher is set, that image is shown
	 * centered on white. Once splash is null or splashState is past its end, the snow scene is
	 * shown. Otherwise the current splash sprite is shown.
	 */
	public synchronized void paint(Graphics g) {	
		if (!initialized)
			return;
		
		if (publisher != null) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(publisher, (getWidth()-publisher.getWidth())/2, (getHeight()-publisher.getHeight())/2, Graphics.LEFT | Graphics.TOP);
			return;
		} else if (splash == null || splashState>=splash.length) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setClip(0, 0, HugoInTheSnow.bg.getWidth(), HugoInTheSnow.bg.getHeight());
			g.translate(0, (getHeight() - HugoInTheSnow.bg.getHeight())/2);
			bg.paint(g);
			g.setColor(255,255,255);
			// The back layer is divided by 150 and drawn smaller, so the same correction moves it
			// at two thirds of the front layer's speed.
			for (int i = 0; i<snowPosX2.length; i++)
				g.fillArc(snowPosX2[i]/150, snowPosY2[i]/150, 4, 4, 0, 360);
			
			hugo.paint(g);
			
			hugoBlink.paint(g);
			
			hugoKnock.paint(g);

			hugoBubble.paint(g);
			for (int i = 0; i<snowPosX.length; i++)
				g.fillArc(snowPosX[i]/100, snowPosY[i]/100, 7, 7, 0, 360);
			
			if (hugoBubble.isVisible()) {
				g.setFont(HugoInTheSnow.getFontSmall());
				g.setClip(0, bubbleTextY-10, 176, bubbleTextHeight+20);
				for (int i = 0; i<bubbleTextTokens.length; i++) {
					int y = bubbleTextTokensY[i]+scrollOffset;
					g.setColor(0, 0, 0);
					// Tokens scrolled above the top fade toward white: y = -5 gives j = 5 and gray
					// 127, and y <= -10 gives 255.
					if (y<0) {
						int j = (y+10)<=0?0:y+10;
						j = 10-j;
						g.setColor(j*255/10, j*255/10, j*255/10);
					}
					// Tokens below y 65 fade the same way: y = 70 gives gray 127, and it is capped
					// at 255 from y 75.
					if (y>(bubbleTextHeight-10)) {
						int j = (y-(bubbleTextHeight-10))<=0?0:y-(bubbleTextHeight-10);
						j = j>10?10:j;
						g.setColor(j*255/10, j*255/10, j*255/10);
					}
					g.drawString(bubbleTextTokens[i], bubbleTextX+bubbleTextTokensX[i], bubbleTextY+bubbleTextTokensY[i]+scrollOffset, Graphics.LEFT | Graphics.TOP);
				}
				g.setClip(0, 0, 176, 208);
				// Arrows appear only when the wrapped text is taller than the bubble: frame 0
				// below while text remains beneath, frame 1 above while the offset is below 0.
				if (textLines*HugoInTheSnow.getFontSmall().getHeight()>bubbleTextHeight) {
					scrollArrow.setFrame(0);
					scrollArrow.setPosition(bubbleTextX+(bubbleTextWidth-scrollArrow.width)/2, bubbleTextY+bubbleTextHeight+7+2);
					if (scrollOffset>-maxScrollOffset)
						scrollArrow.paint(g);
					scrollArrow.setFrame(1);
					scrollArrow.setPosition(bubbleTextX+(bubbleTextWidth-scrollArrow.width)/2, bubbleTextY-scrollArrow.height-7-2);
					if (scrollOffset<minScrollOffset)
						scrollArrow.paint(g);
				}
			}
			
			// curFrame moves only here: forward during run()'s main loop and backward during the
			// slide-out, whose loop waits for it to reach 0.
			curFrame += frameDirection;
		} else {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			splash[splashState].setPosition((getWidth()-splash[splashState].getWidth())/2, (getHeight()-splash[splashState].getHeight())/2);
			splash[splashState].paint(g);
		}
	}

	/**
	 * Afterwards paint always takes the scene branch and run() skips the splash phase.
	 */
	public void destroy() {
		for (int i = 0; i<splash.length; i++)
			splash[i] = null;
		splash = null;
		System.gc();
	}
	
	private Game game;
	public void setGame(Game game) {
		this.game = game;
	}
	
	private boolean gamePaintMode;
	public void setGamePaintMode(boolean gamePaintMode) {
		this.gamePaintMode = gamePaintMode;
	}
	
	/**
	 * Percent of the way from the off-screen head position (110, 209) to the rest position (77,
	 * 96) for the first 13 frames; the leading zeros keep the head off screen.
	 */
	private static final int headEaseInOut[] = { 0, 0, 0, 0, 0, 0, 0, 30, 60, 83, 95,  100, 100 };
	private static final int headSlideXOut = 110;
	private static final int headSlideXIn = 77;
	private static final int headSlideYOut = 209;
	private static final int headSlideYIn = 96;
	private int blinkStart = -100;
	private static final int blinkLength = 3;
	/**
	 * Hand pose per frame from frame 60 on: -2, -1 and 0 raise the hand through y 191, 171 and
	 * 161, and each run of 1 shows frame 1 at (70, 152), playing the sound once.
	 */
	private static final int knockframes[] = {-2, -1, 0, 0, 0, 0, 0, 
												1, 1, 1, 
												0, 0, 0, 0, 0, 
												1, 1, 1, 
												0, 0, 0,-1,-2};
	private Sound knockSound;
	private boolean knockSoundOk = true;
	private int curFrame;
	private int scrollOffset = 0;
	private int minScrollOffset, maxScrollOffset;
	private int frameDirection;
	
	private boolean initialized = false;
	private boolean running;
	private int bubbleTextX = 14;
	private int bubbleTextY = 103;
	private int bubbleTextWidth=60;
	private int bubbleTextHeight=75;
	private String bubbleText;
	private String[] bubbleTextTokens;
	private int[] bubbleTextTokensX;
	private int[] bubbleTextTokensWidth;
	private int[] bubbleTextTokensY;
	private int textLines;
	/**
	 * Blocks until keyPressed clears running and the head has slid back out. With hasBlink, the
	 * blink and knock play first and the bubble waits for them; without it, the bubble appears as
	 * soon as the head arrives.
	 */
	public void run(String bubbleText, boolean hasBlink) {
		if (splash != null) {
			if (publisher != null) {
				initialized = true;
				repaint();
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
				}
			}
			publisher = null;
			for (int i = 0; i<splash.length; i++) {
				initialized = true;
				splashState = i;
				if (!gamePaintMode)
					repaint();
				else
					game.repaint();
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
				}
			}
		}
		initialized = false;
		splashState = Integer.MAX_VALUE;
		
		this.textLines = 0;
		int i;
		char[] c;
		int j = 0;
		
		// Splits at spaces, keeping each space on its token: "Hi there you" gives "Hi ", "there "
		// and "you".
		c = bubbleText.toCharArray();
		for (i = 0; i<c.length; i++)
			if (c[i]==' ')
				j++;
		this.bubbleTextTokens = new String[j+1];
		bubbleTextTokensX = new int[j+1];
		bubbleTextTokensWidth = new int[j+1];
		bubbleTextTokensY = new int[j+1];
		j = 0;
		String s = "";
		for (i = 0; i<c.length; i++) {
			s+=c[i];
			if (c[i]==' ') {
				bubbleTextTokens[j++] = s;
				s = "";
			}
		}
		bubbleTextTokens[j++] = s;
		
		int x = 0;
		int y = 0;
		
		Font f = HugoInTheSnow.getFontSmall();
		// Wraps greedily: a token that would pass the 60-pixel width starts a new line one font
		// height lower.
		for (i = 0; i<bubbleTextTokens.length; i++) {
			if (x+f.stringWidth(bubbleTextTokens[i])>bubbleTextWidth) {
				x = 0;
				y += f.getHeight();
			}
			bubbleTextTokensX[i] = x;
			bubbleTextTokensY[i] = y;
			bubbleTextTokensWidth[i] = f.stringWidth(bubbleTextTokens[i]);
			x += f.stringWidth(bubbleTextTokens[i]);
		}
		
		// center each line of tokens horizontally inside the bubble
		i = 0;
		while (i<bubbleTextTokens.length) {
			j = i;
			do {
				i++;
			} while (i<bubbleTextTokens.length && bubbleTextTokensY[i]==bubbleTextTokensY[j]);
			
			int width = 0;
			for (int k = j; k<i; k++)
				width += bubbleTextTokensWidth[k];
			for (int k = j; k<i; k++)
				bubbleTextTokensX[k]+=(bubbleTextWidth-width)/2;
			textLines++;
		}
		
		
		minScrollOffset = 0;
		// Six lines of 15 pixels give 90 - 75 = 15, so scrollOffset ranges from 0 to -15. For text
		// that fits, this value is negative and scrolling stays disabled.
		maxScrollOffset = textLines*HugoInTheSnow.getFontSmall().getHeight()-bubbleTextHeight;
		scrollOffset = 0;
		
		curFrame = 0;
		frameDirection = 1;
		running = true;
		while (running) {
			for(int flake=0; flake< snowPosX.length;flake++){
				// Flake 1 reuses flake 0's step and flakes 3 and 4 reuse flake 2's; a front flake
				// and the back flake with the same index always move together.
				if(flake == 0 || flake == 2) {
					calcPos();
				}	 

				snowPosX[flake] += correction[0];
				snowPosY[flake] += correction[1];
				snowPosX2[flake] += correction[0];
				snowPosY2[flake] += correction[1]; 


				if(snowPosX[flake] > 185*100){
					snowPosX[flake] = -9*100;
				}
				if(snowPosY[flake] > 212*100){
					snowPosY[flake] = -7*100;
				}
				if(snowPosX[flake] < -9*100){
					snowPosX[flake] = 185*100;
				}

				// Back-layer bounds are 1.5 times larger because paint divides by 150: 27000/150 =
				// 180 and 31800/150 = 212 pixels.
				if(snowPosX2[flake] > 270*100){
					snowPosX2[flake] = -9*100;
				}
				if(snowPosY2[flake] > 318*100){
					snowPosY2[flake] = -7*100;
				}
				if(snowPosX2[flake] < -9*100){
					snowPosX2[flake] = 270*100;
				}

			}
			
			hugo.setVisible(true);
			// Integer interpolation: at curFrame 8 (60%), x = 110 + (-33*60)/100 = 91 and y = 209
			// + (-113*60)/100 = 142.
			if (curFrame<headEaseInOut.length && curFrame>=0)
				hugo.setPosition(headSlideXOut+(headSlideXIn-headSlideXOut)*headEaseInOut[curFrame]/100, headSlideYOut+(headSlideYIn-headSlideYOut)*headEaseInOut[curFrame]/100);
			else {
				hugo.setPosition(headSlideXIn, headSlideYIn);
				if (!hasBlink)
					hugoBubble.setVisible(true);
			}
			
			if (hasBlink) {
				if (curFrame==headEaseInOut.length+13 || curFrame==headEaseInOut.length+27)
					blinkStart = curFrame;
				
				hugoBlink.setVisible(false);
				if (curFrame>=blinkStart && curFrame<blinkStart+blinkLength)
					hugoBlink.setVisible(true);
			
				// j counts frames from the knock's start at frame 60; the bubble appears 20 frames
				// after the last pose, at frame 103.
				j = curFrame-headEaseInOut.length-47;
				if (j>=knockframes.length+20)
					hugoBubble.setVisible(true);
				
				hugoKnock.setVisible(false);
				if (j>=0 && j<knockframes.length) {
					hugoKnock.setVisible(true);
					if (knockframes[j]==-2) {
						hugoKnock.setFrame(0);
						hugoKnock.setPosition(81, 191);
						knockSoundOk = true;
					} else if (knockframes[j]==-1) {
						hugoKnock.setFrame(0);
						hugoKnock.setPosition(81, 171);
						knockSoundOk = true;
					} else if (knockframes[j]==0) {
						hugoKnock.setFrame(0);
						hugoKnock.setPosition(81, 161);
						knockSoundOk = true;
					} else if (knockframes[j]==1) {
						hugoKnock.setFrame(1);
						hugoKnock.setPosition(70, 152);
						if (knockSoundOk) {
							try {
								Setup.playSound(knockSound);
							} catch (Exception e) {
							}
							knockSoundOk = false;
						}
					}
				}
			}

			initialized = true;
			if (!gamePaintMode)
				repaint();
			else
				game.repaint();
			
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
			
			if (scrollUp) {
				scrollOffset+=3;
				if (scrollOffset>minScrollOffset) scrollOffset=minScrollOffset;
			}
			if (scrollDown) {
				scrollOffset-=3;
				if (scrollOffset<-maxScrollOffset) scrollOffset=-maxScrollOffset;
			}
		}
		
		
		hugoKnock.setVisible(false);
		hugoBubble.setVisible(false);
		hugoBlink.setVisible(false);
		
		// slide the head back out; paint() steps curFrame down
		frameDirection = -1;
		curFrame = headEaseInOut.length-1;
		while (curFrame>0) {
			hugo.setPosition(headSlideXOut+(headSlideXIn-headSlideXOut)*headEaseInOut[curFrame]/100, headSlideYOut+(headSlideYIn-headSlideYOut)*headEaseInOut[curFrame]/100);
			if (!gamePaintMode)
				repaint();
			else
				game.repaint();
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}
	}
	
	private boolean scrollUp=false;
	private boolean scrollDown=false;

	protected synchronized void keyReleased(int keyCode) {
		if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_UP)) {
			scrollUp = false;
			scrollDown = false;
		}
		if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_DOWN)) {
			scrollUp = false;
			scrollDown = false;
		}
	}
	
	/**
	 * Pressing one scroll direction cancels the other; scrolling stays off unless the text is
	 * taller than the bubble.
	 */
	protected synchronized void keyPressed(int keyCode) {
		if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_LEFT_SOFTKEY) || HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_ENTER)) {
			running = false;
		}
		if (textLines*HugoInTheSnow.getFontSmall().getHeight()>bubbleTextHeight) {
			if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_UP)) {
				scrollUp = true;
				scrollDown = false;
			}
			if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_DOWN)) {
				scrollUp = false;
				scrollDown = true;
			}
		}
	}
}
