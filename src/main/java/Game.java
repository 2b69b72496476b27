/*
 * Runs a snowball-throwing game on a 176 by 208 canvas: the player steers an aim marker and throws
 * balls along an arc at a target that flies across the screen. A quick hit scores more, reaching a
 * score threshold adds balls, and the game ends when the supply runs out. run drives a 20 ms loop
 * that drifts two layers of snowflakes, moves the aim, advances three state machines (game, throw,
 * target) and positions every sprite; paint draws them and is the only place the shared counter
 * curFrame advances. Each machine changes state only through its set method, which records a
 * pending state due on the next frame, and its advance method later applies it or substitutes WAIT
 * when the game is leaving play. Key handlers steer, throw, pause or quit, and pass input to an
 * intro object while intro mode is on.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Game extends FullCanvas 
{
    /**
     * Cleared by setScyllaState when the falling state is requested and set again once
     * renderScylla draws that state; the landing flag below works the same way for the ground
     * state.
     */
    private boolean m_bSndBallHitScyllaPlayed = false;
	private boolean m_bSndBallScyllaHitGroundPlayed = false;
	
    private final static int GAME_INVALID = -1;
    private final static int GAME_PLAY = 0;
    private final static int GAME_BONUSBALLS = 1;
    private final static int GAME_ENDGAME = 2;
    /**
     * gameStart is the frame the current phase began, gameNew the pending phase or GAME_INVALID,
     * and gameNewFrame the first frame the pending phase may be applied by advanceGame.
     */
    private int gameState, gameStart, gameNew, gameNewFrame;
    
    private final static int THROW_INVALID = -1;
    private final static int THROW_READY = 0;
    private final static int THROW_THROW = 1;
    private final static int THROW_HIT = 2;
    private final static int THROW_WAIT = 3;
    /**
     * throwStateStart is the frame the current throw state began and times the flight, the hit
     * splat and the hand animation; throwStateNew and throwStateNewFrame hold a pending request,
     * as with the game phase.
     */
    private int throwState, throwStateStart, throwStateNew, throwStateNewFrame;
    /**
     * Makes the hit test at the ball's arrival frame run once per throw; it is cleared when a
     * throw starts.
     */
    private boolean throwStateHitChecked;
    /**
     * Clock value from HugoInTheSnow.getTime() taken when the throw last became ready; scoreHit
     * rewards a short gap between this and the hit.
     */
    private long throwStateReadyTime;
    private int lastMoveX, lastMoveY;
    /**
     * Target point of the current throw, taken from the aim marker when the throw key is pressed.
     */
    private int lastThrowX, lastThrowY;
    
    private final static int SCYLLA_INVALID = -1;
    private final static int SCYLLA_WAIT = 0;
    private final static int SCYLLA_FLYING = 1;
    private final static int SCYLLA_BALLHIT = 2;
    private final static int SCYLLA_DROPPING = 3;
    private final static int SCYLLA_HITGROUND = 4;
    /**
     * Same pending-request pattern as the game and throw states, applied by advanceScylla.
     */
    private int scyllaState, scyllaStateStart, scyllaStateNew, scyllaStateNewFrame;
    /**
     * scyllaX is in pixels and scyllaVectorX in hundredths of a pixel per frame; scyllaY and
     * scyllaVectorY are both in hundredths, so scyllaY / 100 is the screen row.
     * scyllaLastMoveFrame keeps moveScylla from moving the target twice within one frame.
     */
    private int scyllaX, scyllaY, scyllaVectorX, scyllaVectorY, scyllaLastMoveFrame;
    /**
     * Base speeds in hundredths of a pixel per frame; reset restores them and adjustSSBaseSpeeds
     * raises them with the score each time a flight starts.
     */
    private int BASESPEEDX = 200;
    private int BASESPEEDY = 10;
    /**
     * While true, vertical motion is a fixed half pixel per frame back toward rows 80 to 120
     * instead of the free drift.
     */
    private boolean m_bDampenYOsc;

    private final static int SMS_LEFT = 0;
    private final static int SMS_RIGHT = 1;
    private final static int SMS_TURNLEFT = 2;
    private final static int SMS_TURNRIGHT = 3;
    /**
     * Horizontal pattern of a flight: straight left or right, or turning, during which the
     * horizontal velocity is ramped toward the opposite direction.
     */
    private int scyllaMovementState;
    
    /**
     * ballsAvail is the remaining supply, capped at MAXBALLSAVAIL, which also sizes pyramidBalls;
     * nextBonus is the score that grants extra balls and bonusBalls how many are still to drop in
     * during the bonus phase.
     */
    private int ballsAvail, MAXBALLSAVAIL = 15, score, nextBonus, bonusBalls;
    /**
     * Each full 4000 points adds 7 to the horizontal base speed at every flight start.
     */
    private final static int SCOREDIFFBASE = 4000;
    /**
     * Elapsed frame within the bonus phase at which the currently falling bonus ball started, or
     * -1 when the next one has not started.
     */
    int m_iBAStart;
    /**
     * Pyramid layout used by ballToPyramid: bottom-left ball position and the horizontal and
     * vertical spacing between balls.
     */
    private int BALLAVAILBASEX = 10;
    private int BALLAVAILBASEY = 190;
    private int BALLAVAILSHIFTX = 9;
    private int BALLAVAILSHIFTY = 8;
    
    /**
     * Flight time of a thrown ball in frames from leaving the hand to reaching the target point;
     * BALLSTARTX and BALLSTARTY are where it starts.
     */
    private int TIMETOTARGET = 15;
    private int BALLSTARTX = 110;
    private int BALLSTARTY = 193;

    /**
     * Keeps the run loop going; cleared when the player quits from pause or the end phase begins.
     */
    public boolean running;
    
    private Sprite bg;
    private Sprite filter = null;
    private Sprite hex = new Sprite();
    private Sprite snowballSprite = new Sprite();
    private Sprite aim = null;
    private Sprite snowBallsplat = null;
    /**
     * One sprite per ball in the supply, laid out as a pyramid by renderBallsAvail.
     */
    private Sprite[] pyramidBalls = new Sprite[MAXBALLSAVAIL];
    /**
     * Six score digits placed left to right; the last one is the units digit.
     */
    private Sprite[] points = new Sprite[6];
    private Sprite hexFall = null;
    private Sprite groundSplat = null;
    private Sprite handFwdLft = null;
    private Sprite handHoejre = null;
    private Sprite handTilbage = null;
    private Sprite hugoFront = null;
    private Sprite snowFlakeFront = null;
    private Sprite snowFlakeBack = null;

    private boolean initialized;
    /**
     * Frame counter for all timing; paint increments it once per drawn frame while not paused, and
     * every state request is due at curFrame + 1.
     */
    public static int curFrame;
    
    private Random random = new Random(System.currentTimeMillis());
    
    private final int AIM_LEFT = 4;
    private final int AIM_RIGHT = 6;
    private final int AIM_UP_LEFT = 1;
    private final int AIM_UP = 8;
    private final int AIM_UP_RIGHT = 3;
    private final int AIM_DOWN = 2;
    private final int AIM_DOWN_LEFT = 7;
    private final int AIM_NONE = 0;
    private final int AIM_DOWN_RIGHT = 9;	
    
    /**
     * Current aim movement, set on key press and cleared on any key release; run moves the aim 4
     * pixels per tick in this direction.
     */
    int aimdirection = 0;
    private boolean gamePaused = false;
	private boolean soundEnabled = false;
    
    private Sound throwSound;
    private Sound scyllaHitSound;
    private Sound scyllaGroundSound;
    private Sound ballEnd1;
    private Sound ballEnd2;
    private Sound ballEnd3;
    
    private boolean introMode = false;
    private Intro intro;
    private boolean wasShown = false;

    /**
     * Base downward drift of snowflakes in hundredths of a pixel, used by calcPos.
     */
    private int ySpeed = 100;

    int[] snowSway =
    {
        -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4
    };

    /**
     * Foreground flake positions in hundredths of a pixel, drawn at value / 100.
     */
    int snowPosX[] = new int[5];

    int snowPosY[] = new int[5];

    /**
     * Background flake layer, drawn at value / 150, so the same raw drift moves it two thirds as
     * far on screen.
     */
    int snowPosX2[] = new int[5];

    int snowPosY2[] = new int[5];
	
	private boolean userExit = false;

	public boolean isUserExit()
	{
		return userExit;
	}

    /**
     * Per-step flake drift written by calcPos: horizontal first, then vertical.
     */
    int correction[] =
    {
        0, 0
    };

    /**
     * Derives a flake drift from the frame counter plus a random offset of 0 to 40. The horizontal
     * part sweeps with a period of 512: from -128 to 126 while the low nine bits are under 255,
     * otherwise from 0 down to -256; currentNo 300 gives 255 - 300 = -45. The vertical part is
     * always positive, so flakes only ever drift down.
     */
    public void calcPos()
    {
        rov = random() / 25;
        currentNo = curFrame + rov;
        if ((currentNo & 0x1ff) < 255)
        {
            factor2 = (currentNo & 0xff) - 128;
        } else
        {
            factor2 = 255 - (currentNo & 0x1ff);
        }
        factor = random() >> 8;
        // Addition binds before the shift, so with ySpeed 100 and factor 2 this is (100 + 200) >>
        // 1 = 150; factor runs 0 to 3, giving 50 to 200.
        corY = ySpeed + factor * 100 >> 1;
        corX = factor2;
        correction[0] = corX;
        correction[1] = corY;
    }

    int rov;

    int currentNo;

    int corY;

    int corX;

    int factor2 = 0;

    int factor;

    /**
     * Scatters both flake layers, loads sounds and sprites, lays out the score digits and pyramid,
     * centres the aim and starts the first game; initialized stays false until the end, so paint
     * draws only a white screen meanwhile.
     */
    public Game()
    {
        rov = random() / 25;
        currentNo = curFrame + rov;
        calcPos();
        for (int i = 0; i < 5; i++)
        {
            // random() / 5 is 0 to 204, so a flake starts within about 204 pixels of the top-left
            // corner once divided by 100.
            snowPosX[i] = 100 * (random() / 5);
            snowPosY[i] = 100 * (random() / 5);
        }
        for (int i = 0; i < 5; i++)
        {
            snowPosX2[i] = 100 * (random() / 5);
            snowPosY2[i] = 100 * (random() / 5);
        }
        for (int i = 0; i < 5; i++)
        {
            // A fresh drift per flake, so the flakes do not start in step.
            calcPos();
            snowPosX[i] += correction[0];
            snowPosY[i] += correction[1];
        }
        for (int i = 0; i < 5; i++)
        {
            calcPos();
            snowPosX2[i] += correction[0];
            snowPosY2[i] += correction[1];
        }
        initialized = false;
        
        throwSound = Setup.loadWave("/res/sfx/kast.wav", 5580);
        scyllaHitSound = Setup.loadWave("/res/sfx/a-ram2.wav", 14930);
        scyllaGroundSound = Setup.loadWave("/res/sfx/a-land.wav", 4312);
    	ballEnd1 = Setup.loadWave("/res/sfx/ballend1.wav", 2602);
    	ballEnd2 = Setup.loadWave("/res/sfx/ballend2.wav", 3220);
    	ballEnd3 = Setup.loadWave("/res/sfx/ballend3.wav", 3504);
    	
        try
        {
        	bg = HugoInTheSnow.bg;
            filter = Setup.getSprite("filter.kspr");
        } catch (Exception e)
        {
        }
        hex = Setup.getSprite("hex.kspr");
        hex.setVisible(false);
        hexFall = Setup.getSprite("hexFall.kspr");
        hexFall.setVisible(false);
        snowballSprite = Setup.getSprite("snebolde.kspr");
        snowballSprite.setVisible(false);
        snowBallsplat = Setup.getSprite("spof.kspr");
        snowBallsplat.setVisible(false);
        groundSplat = Setup.getSprite("splats.kspr");
        groundSplat.setVisible(false);
        handFwdLft = Setup.getSprite("haender.kspr");
        handFwdLft.setVisible(false);
        handHoejre = Setup.getSprite("handHoejre.kspr");
        handHoejre.setVisible(false);
        handTilbage = Setup.getSprite("handTilbage.kspr");
        handTilbage.setVisible(false);
        hugoFront = Setup.getSprite("bgplade.kspr");
        hugoFront.setPosition(0, 157);
        // Each supply ball is its own copy of the snowball sprite showing frame 3, so each can be
        // positioned separately.
        for (int i = 0; i < pyramidBalls.length; i++)
        {
            pyramidBalls[i] = snowballSprite.getCopy();
            pyramidBalls[i].setFrame(3);
        }

        // Digits run left to right from x 103; all but the last start hidden so a zero score shows
        // a single digit.
        int x = 103;
        for (int i = 0; i < 6; i++)
        {
            points[i] = Setup.getSprite("points.kspr");
            points[i].setPosition(x, 3);
            x += points[i].getWidth();
            if (i < 5)
            {
                points[i].setVisible(false);
            }
        }
        

        snowballSprite.setPosition(BALLSTARTX, BALLSTARTY);
        aim = Setup.getSprite("sigtekorn.kspr");
        aim.setPosition((getWidth() - aim.width) / 2, (getHeight() - aim.height) / 2);
		
        initGameState();

        initialized = true;
    }

    /**
     * Keeps the low ten bits, giving 0 to 1023. Math.abs leaves Integer.MIN_VALUE negative, but
     * its low ten bits are zero, so the mask still yields 0. Callers compare against this range:
     * random() < 512 is an even chance, random() < 20 about 2 percent.
     */
    public int random()
    {
        return Math.abs(random.nextInt()) & 0x3ff;
    }

    /**
     * Draws back to front: background, back flakes, target, falling target, ball and splats, aim,
     * foreground board, hands, supply pyramid, front flakes, score and pause overlay. It then
     * advances curFrame unless paused, which is what moves all frame-based timing forward.
     */
    public void paint(Graphics g)
    {
		int i;
		g.setClip(0, 0, 176, 208);
        if (!initialized)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);
            return;
        }
        if(introMode)
        {
        	intro.paint(g);
        	return;
        }
        bg.paint(g);
        
        g.setColor(0xffffff);
        for (int flake = 0; flake < 5; flake++)
        {
            g.fillArc(snowPosX2[flake] / 150, snowPosY2[flake] / 150, 4, 4, 0, 360);
        }
        hex.paint(g);
        hexFall.paint(g);
        snowballSprite.paint(g);
        snowBallsplat.paint(g);
        groundSplat.paint(g);
        // The aim is hidden while a ball flies, while the target falls or lies on the ground,
        // during the bonus phase and while paused.
        if (throwState != THROW_THROW && scyllaState != SCYLLA_DROPPING && scyllaState != SCYLLA_HITGROUND
        		&& gameState != GAME_BONUSBALLS
        		&& !gamePaused)
        {

            aim.paint(g);
        }
        hugoFront.paint(g);
        handFwdLft.paint(g);
        handHoejre.paint(g);
        handTilbage.paint(g);
        // Starting at -1 lets the bonus phase also paint the sprite at index ballsAvail, the ball
        // currently dropping in; outside that phase only indices below ballsAvail are drawn, and
        // none at game end.
        for (int ball = -1; ball < ballsAvail; ball++)
        {
            if(gameState != GAME_ENDGAME && ball != -1)
            	pyramidBalls[ball].paint(g);
            if (gameState == GAME_BONUSBALLS && ball < MAXBALLSAVAIL - 1)
            {
                pyramidBalls[ball + 1].paint(g);
            }

        }
        for (int flake = 0; flake < 5; flake++)
        {
            g.fillArc(snowPosX[flake] / 100, snowPosY[flake] / 100, 7, 7, 0, 360);
        }

        g.setColor(0x000000);
        // Extracts digits from the right, with i at 10 for units, 100 for tens and so on; a digit
        // becomes visible once the score reaches its place and is only hidden again by reset. With
        // score 1230 the digits from the right are 0, 3, 2, 1 and the two leftmost stay hidden.
        i = 10;
        int value = score;
        for (int digit = 5; digit >= 0; digit--)
        {
            int frame = (value % i) / (i / 10);
            if (value / (i / 10) > 0) 
            	points[digit].setVisible(true);
            points[digit].setFrame(frame);
            points[digit].paint(g);
            i *= 10;
        }
        if (gamePaused)
        {
            filter.paint(g);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
			// The black copy one pixel down and right gives the white label below a shadow.
			g.drawString(Language.get("Pause"), 1
					+ ((176 - g.getFont().stringWidth(Language.get("Pause"))) / 2), 1
					+ ((208 - g.getFont().getHeight()) / 2), Graphics.TOP
					| Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString(Language.get("Pause"), (176 - g.getFont().stringWidth(Language.get("Pause")))
					/ 2, (208 - g.getFont().getHeight()) / 2, Graphics.TOP
					| Graphics.LEFT);
			// The bottom bar labels the soft keys as keyPressed handles them while paused: quit on
			// the left, back on the right.
			i = g.getFont().getHeight();
			g.fillRect(0, getHeight() - i - 5, getWidth(), i + 5);
			g.setColor(0, 0, 0);
			g.drawString(Language.get("Quit"), 2, 208 - (i + 2), Graphics.TOP
					| Graphics.LEFT);
			g.drawString(Language.get("Back"), 174 - g.getFont().stringWidth(Language.get("Back")),
					208 - (i + 2), Graphics.TOP | Graphics.LEFT);
        }	
        if(!gamePaused)
        	curFrame++;
    }

    /**
     * Any key release stops aim movement, even if another direction key is still held.
     */
    protected synchronized void keyReleased(int keyCode)
    {
    	if(introMode)
    	{
    		intro.keyReleased(keyCode);
    		return;
    	}
        aimdirection = AIM_NONE;
    }

    /**
     * Steering keys set only the aim direction; the first matching branch wins, so a throw happens
     * only for a key that matches none of the steering tests.
     */
    protected synchronized void keyPressed(int keyCode)
    {
    	if(introMode)
    	{
    		intro.keyPressed(keyCode);
    		return;
    	}
        if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_LEFT))
        {
            aimdirection = AIM_LEFT;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_RIGHT))
        {
            aimdirection = AIM_RIGHT;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_UP))
        {
            aimdirection = AIM_UP;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_DOWN))
        {
            aimdirection = AIM_DOWN;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, new int[]{'1'}))
        {
            aimdirection = AIM_UP_LEFT;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, new int[]{'3'}))
        {
            aimdirection = AIM_UP_RIGHT;
        }
        else if (HugoInTheSnow.checkKey(keyCode, new int[]{'7'}))
        {
            aimdirection = AIM_DOWN_LEFT;
        } 
        else if (HugoInTheSnow.checkKey(keyCode, new int[]{'9'}))
        {
            aimdirection = AIM_DOWN_RIGHT;
        }
        else if (!gamePaused && gameState == GAME_PLAY && throwState == THROW_READY && !HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_RIGHT_SOFTKEY))
        {
            // Throwing needs play, a ready ball and no pause, and never uses the right soft key.
            // The target point is the aim sprite position offset by 12 and 14, and the ball leaves
            // the supply at once.
            lastThrowX = aim.getPositionX() + 12;
            lastThrowY = aim.getPositionY() + 14;
            setThrowState(THROW_THROW);
			Setup.playSound(throwSound);
            ballsAvail--;
        }
        else if(!gamePaused && HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_RIGHT_SOFTKEY))
        {
        	// The right soft key toggles pause in both directions.
        	gamePaused = true;
        }
        else if(gamePaused && HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_RIGHT_SOFTKEY))
        {
        	gamePaused = false;
        }
        else if(gamePaused && HugoInTheSnow.checkKey(keyCode, HugoInTheSnow.KEY_LEFT_SOFTKEY))
        {
        	// Quitting from pause stops the sounds and clears running, which ends the run loop
        	// after its current tick.
        	userExit = true;
			Setup.stopSound(throwSound);
			Setup.stopSound(scyllaHitSound);
			Setup.stopSound(scyllaGroundSound);
            running = false;
        }
    }

    public int getScore()
    {
        return score;
    }
    
    /**
     * Prepares a new game: hides the leading score digits, clears pause and quit, restarts
     * curFrame, centres the aim, restores base speeds and picks a starting side, then
     * reinitialises balls, score and the three state machines.
     */
    public void reset()
    {
    	for(int i = 0; i < 6; i++)
    	{
    		if(i < 5)
    			points[i].setVisible(false);
    	}
		userExit = false;
		gamePaused = false;
        curFrame = 0;
        scyllaStateStart = 1;
        aim.setPosition((getWidth() - aim.width) / 2, (getHeight() - aim.height) / 2);
        BASESPEEDX = 200;
        BASESPEEDY = 50;
        // Even chance of entering from the left edge moving right or from the right edge moving
        // left.
        if (random() < 512)
        {
            scyllaX = -50;
            scyllaVectorX = BASESPEEDX;
            scyllaMovementState = SMS_RIGHT;
        }
        else
        {
            scyllaX = 280;
            scyllaVectorX = -BASESPEEDX;
            scyllaMovementState = SMS_LEFT;
        }
        initGameState();
    }

    /**
     * Runs the game loop on the calling thread until running is cleared. On entry, if the canvas
     * was shown before and is now hidden, it pauses by feeding the right soft key to keyPressed;
     * this check happens once per call, not once per tick.
     */
    public void run()
    {
        running = true;
        if (!isShown() && wasShown && !gamePaused)
        {
            keyPressed(HugoInTheSnow.KEY_RIGHT_SOFTKEY[0]);
            wasShown = false;
        } else
        if (isShown() && !wasShown)
        	wasShown = true;
        while (running) 
        {
            try
            {
                Thread.sleep(20L);
            }
            catch (Exception exception)
            {
            }
            if(!gamePaused)
            {
                // Only flakes 0 and 2 get a new drift, so flakes 0-1 and 2-4 move in step, and
                // each index moves both layers by the same raw amount.
                for(int i = 0; i < 5; i++)
                {
                    if(i == 0 || i == 2)
                    {
                        calcPos();
                    }
                    snowPosX[i] += correction[0];
                    snowPosY[i] += correction[1];
                    snowPosX2[i] += correction[0];
                    snowPosY2[i] += correction[1];
                    // Wraps flakes just past the screen: the front layer at 18500 and 21200 (185
                    // and 212 pixels), the back layer at 27000 and 31800, which divided by 150 are
                    // 180 and 212 pixels. No upward wrap exists because vertical drift is always
                    // downward.
                    if(snowPosX[i] > 18500)
                    {
                        snowPosX[i] = -900;
                    }
                    if(snowPosY[i] > 21200)
                    {
                        snowPosY[i] = -700;
                    }
                    if(snowPosX[i] < -900)
                    {
                        snowPosX[i] = 18500;
                    }
                    if(snowPosX2[i] > 27000)
                    {
                        snowPosX2[i] = -900;
                    }
                    if(snowPosY2[i] > 31800)
                    {
                        snowPosY2[i] = -700;
                    }
                    if(snowPosX2[i] < -900)
                    {
                        snowPosX2[i] = 27000;
                    }
                }

                // Each bound is checked before the 4-pixel step, so the aim can overshoot by one
                // step: x can reach -4 or 160 and y -4 or 144.
                if(aimdirection != AIM_NONE)
                {
                    switch(aimdirection)
                    {
                    case AIM_UP_LEFT:
                        if(aim.getPositionX() >= 0 && aim.getPositionY() >= 0)
                        {
                            aim.setPosition(aim.getPositionX() - 4, aim.getPositionY() - 4);
                        }
                        break;

                    case AIM_DOWN:
                        if(aim.getPositionY() <= 140)
                        {
                            aim.setPosition(aim.getPositionX(), aim.getPositionY() + 4);
                        }
                        break;

                    case AIM_UP_RIGHT:
                        if(aim.getPositionX() <= 156 && aim.getPositionY() >= 0)
                        {
                            aim.setPosition(aim.getPositionX() + 4, aim.getPositionY() - 4);
                        }
                        break;

                    case AIM_LEFT:
                        if(aim.getPositionX() >= 0)
                        {
                            aim.setPosition(aim.getPositionX() - 4, aim.getPositionY());
                        }
                        break;

                    case AIM_RIGHT:
                        if(aim.getPositionX() <= 156)
                        {
                            aim.setPosition(aim.getPositionX() + 4, aim.getPositionY());
                        }
                        break;

                    case AIM_DOWN_LEFT:
                        if(aim.getPositionX() >= 0 && aim.getPositionY() <= 140)
                        {
                            aim.setPosition(aim.getPositionX() - 4, aim.getPositionY() + 4);
                        }
                        break;

                    case AIM_UP:
                        if(aim.getPositionY() >= 0)
                        {
                            aim.setPosition(aim.getPositionX(), aim.getPositionY() - 4);
                        }
                        break;

                    case AIM_DOWN_RIGHT:
                        if(aim.getPositionX() <= 156 && aim.getPositionY() <= 140)
                        {
                            aim.setPosition(aim.getPositionX() + 4, aim.getPositionY() + 4);
                        }
                        break;
                    }
                }
                // The deadlock check and advanceGame run first, so advanceScylla and
                // advanceThrowState see the current phase when choosing between WAIT and the
                // requested state; the render steps then act on the states just applied.
                checkStateSyncDeadlock();
                advanceGame();
                advanceScylla();
                advanceThrowState();
                moveScylla();
                renderScylla();
                renderThrowBall(HugoInTheSnow.getTime());
                renderThrowHand();
                renderBallsAvail();
            }
            repaint();
        }
    }

    /**
     * In the hit state shows the splat where the target was struck and returns to ready after 20
     * frames. In flight it moves the ball along a parabola, tests for a hit once on arrival, and
     * after 25 frames settles a miss by choosing the bonus phase, the end of the game or the next
     * throw.
     */
    private void renderThrowBall(long now)
    {
	
        int elapsed = curFrame - throwStateStart;
        if(throwState == THROW_HIT)
        {
            if(elapsed < 5)
            {
                snowballSprite.setVisible(false);
                // Placed only when first shown, so the splat stays where the ball struck while the
                // target falls away.
                if(!snowBallsplat.isVisible())
                {
                    snowBallsplat.setPosition(scyllaX - 13, scyllaY / 100 - 10);
                }
                snowBallsplat.setVisible(true);
            }
            if(elapsed > 20)
            {
                setThrowState(THROW_READY);
                snowBallsplat.setVisible(false);
            }
        }
        if(throwState != THROW_THROW)
		{
            return;
        }
        // the ball leaves the hand three frames after the throw starts
        int flightFrame = elapsed - 3;
        if(flightFrame >= 0)
        {
            // x is linear from start to target. y follows a parabola whose vertex is the target at
            // flight frame 15: with target row 100, arc is (100 - 193) * 100 / 225 = -41, so frame
            // 0 gives 100 - (-41 * 225) / 100 = 192 and frame 15 gives 100; later frames drop back
            // down.
            int ballX = BALLSTARTX + (flightFrame * (lastThrowX - BALLSTARTX)) / TIMETOTARGET;
            int arc = ((lastThrowY - BALLSTARTY) * 100) / TIMETOTARGET / TIMETOTARGET;
            int ballY = lastThrowY - ((arc * (flightFrame - TIMETOTARGET) * (flightFrame - TIMETOTARGET)) / 100);
			// The sprite frame grows with flight time, from 0 at the start to 4 on arrival.
			int frame = ((flightFrame * 8) / TIMETOTARGET / 2);
            snowballSprite.setFrame(frame);
            snowballSprite.setPosition(ballX - 8, ballY - 8);
            // Tested only on the arrival frame, against a box within 13 pixels horizontally and 12
            // vertically (exclusive) of the target point. A hit starts the fall, moves to the hit
            // state, scores by reaction time and may start the bonus phase or, with no balls left,
            // the end.
            if(flightFrame == TIMETOTARGET && !throwStateHitChecked)
            {
                if(ballX > scyllaX - 13 && ballX < scyllaX + 13 && ballY > scyllaY / 100 - 12 && ballY < scyllaY / 100 + 12)
                {
					Setup.playSound(scyllaHitSound);
                    setScyllaState(SCYLLA_DROPPING);
                    setThrowState(THROW_HIT);
                    scoreHit(now - throwStateReadyTime);
                    snowballSprite.setVisible(false);
                    if(bonusBalls())
                    {
                        setGameState(GAME_BONUSBALLS);
                    } 
					else
					if(ballsAvail <= 0)
					{
						setGameState(GAME_ENDGAME);
					}
                }
                throwStateHitChecked = true;
            }
        }
        // A miss is settled once elapsed passes 25; since requests apply a frame later this branch
        // may repeat, and repeating a request only renews it. Requesting SCYLLA_INVALID clears any
        // pending target change, because advanceScylla ignores an INVALID request.
        if(elapsed > 25)
        {
            if(bonusBalls())
            {
                setGameState(GAME_BONUSBALLS);
                setThrowState(THROW_WAIT);
            } 
			else
			if(ballsAvail <= 0)
			{
				setGameState(GAME_ENDGAME);
				setScyllaState(SCYLLA_INVALID);
				setThrowState(THROW_WAIT);
			}
			else
			{
                setThrowState(THROW_READY);
                snowballSprite.setVisible(false);
            }
        }
    }

    /**
     * In flight steps horizontally by scyllaVectorX / 100, turning near the edges, and drifts
     * vertically; while falling it accelerates downward until it lands. Other states leave the
     * target still.
     */
    private void moveScylla()
    {
        if(curFrame <= scyllaLastMoveFrame)
            return;
        scyllaLastMoveFrame = curFrame;
        switch(scyllaState)
        {
        case SCYLLA_INVALID: 
        case SCYLLA_WAIT:
        case SCYLLA_BALLHIT:
        case SCYLLA_HITGROUND:
        default:
            break;

        case SCYLLA_FLYING:
            switch(scyllaMovementState)
            {
            default:
                break;

            case SMS_LEFT: 
                scyllaX += scyllaVectorX / 100;
                // Keeps flying left unless x is 20 or less or, above 8000 points, x is below 136
                // and a 20-in-1024 chance comes up, which makes it turn early.
                if(scyllaX > 20 && (scyllaX >= 136 || score <= 8000 || random() >= 20))
                    break;
                scyllaMovementState = SMS_TURNRIGHT;
                break;

            case SMS_RIGHT: 
                scyllaX += scyllaVectorX / 100;
                // Mirror of the left case: turns at x 156 or more, or early past x 90 above 8000
                // points.
                if(scyllaX < 156 && (scyllaX <= 90 || score <= 8000 || random() >= 20))
                    break;
                scyllaMovementState = SMS_TURNLEFT;
                break;
				
            case SMS_TURNLEFT:
                // Turning brakes by a quarter of the base speed while still moving right beyond x
                // 160, otherwise by BASESPEEDX / 14 plus 0 or 1; the turn ends once the velocity
                // reaches the full base speed the other way. With BASESPEEDX 200 the slow phase
                // removes 14 or 15 per frame.
                if(scyllaX > 160 && scyllaVectorX / 100 > 0)
                {
                    scyllaVectorX -= BASESPEEDX / 4;
                } 
                else
                {
                    scyllaVectorX -= (BASESPEEDX / 14) + (random() / 800);
                }
                scyllaX += scyllaVectorX / 100;
                if(scyllaVectorX <= -BASESPEEDX)
				{
                    scyllaMovementState = SMS_LEFT;
                }
				
                break;

            case SMS_TURNRIGHT: 
                if(scyllaX < 20 && scyllaVectorX / 100 < 0)
                {
                    scyllaVectorX += BASESPEEDX / 4;
                }
				else
				{
                    scyllaVectorX += (BASESPEEDX / 14) + (random() / 800);
                }
                scyllaX += scyllaVectorX / 100;
                if(scyllaVectorX >= BASESPEEDX)
				{
                    scyllaMovementState = SMS_RIGHT;
                }
				
                break;
            }
			
            // Leaving rows 30 to 150 switches on dampening, which pulls the target back at half a
            // pixel per frame until it is between rows 80 and 120 again.
            if(scyllaY / 100 > 150 || scyllaY / 100 < 30)
            {
                m_bDampenYOsc = true;
            }
            if(m_bDampenYOsc)
            {
                if(scyllaY / 100 > 120)
				{
                    scyllaVectorY = -50;
                }
				else 
				if(scyllaY / 100 < 80)
				{
                    scyllaVectorY = 50;
                }
                else
                {
                    m_bDampenYOsc = false;
                }
            }
			else
			{
                if(scyllaY / 100 > 165)
				{
                    scyllaVectorY -= BASESPEEDY * 2;
                }
				else 
				if(scyllaY / 100 > 150)
				{
                    scyllaVectorY -= BASESPEEDY / 5;
				}
				else
				if(scyllaY / 100 < 50)
				{
                    scyllaVectorY += BASESPEEDY / 5;
                }
                // Occasional vertical kick: random() / 900 is 0 or 1, so the velocity changes by
                // exactly minus or plus BASESPEEDY.
                if(random() < 20)
				{
                    scyllaVectorY += (((BASESPEEDY * 2 * (random() / 900)) - BASESPEEDY));
                }
            }
            scyllaY += scyllaVectorY;
            break;

        case SCYLLA_DROPPING: 
            // Gravity adds one pixel per frame to the fall speed every frame; it lands below row
            // 160 when x is above 100, or below row 180 anywhere.
            scyllaY += scyllaVectorY;
            scyllaVectorY += 100;
            if((scyllaY / 100 > 160 && scyllaX > 100) || scyllaY / 100 > 180)
            {
				Setup.stopSound(scyllaHitSound);
				Setup.playSound(scyllaGroundSound);
                setScyllaState(SCYLLA_HITGROUND);
            }
            break;
        }
    }

    /**
     * Sets the flying sprite's position from scyllaX and scyllaY / 100 minus a state-dependent
     * offset.
     */
    private void renderScylla()
    {
        int elapsed = curFrame - scyllaStateStart;
        int offsetX = 0;
        int offsetY = 0;
        switch(scyllaState)
        {
        case SCYLLA_INVALID: 
        case SCYLLA_WAIT:
        case SCYLLA_BALLHIT:
        default:
            break;

        case SCYLLA_FLYING:
            hex.setVisible(true);
            switch(scyllaMovementState)
            {
            default:
                break;

            // Both straight cases fall through into the velocity test below, which sets the final
            // frame: scyllaVectorX of 80 or more shows frame 2, -80 or less frame 3, otherwise
            // frame 1 (frame 0 when turning right).
            case SMS_LEFT: 
                hex.setFrame(3);
                // fall through

            case SMS_RIGHT:
                hex.setFrame(2);
                // fall through

            case SMS_TURNLEFT:
                if(scyllaVectorX / 10 > 7)
				{
                    hex.setFrame(2);
                } 
                else
				if(scyllaVectorX / 10 < -7)
				{
                    hex.setFrame(3);
                } else
                {
                    hex.setFrame(1);
                }
                offsetX = 20;
                offsetY = 12;
                break;

            case SMS_TURNRIGHT:
                if(scyllaVectorX / 10 > 7)
				{
                    hex.setFrame(2);
                } 
                else
				if(scyllaVectorX / 10 < -7)
				{
                    hex.setFrame(3);
                } else
                {
                    hex.setFrame(0);
                }
                offsetX = 20;
                offsetY = 12;
                break;
            }
			
            break;

        case SCYLLA_DROPPING: 
            hex.setVisible(false);
            if (!m_bSndBallHitScyllaPlayed) 
            { 
            	m_bSndBallHitScyllaPlayed = true; 
            }
            // The falling sprite shows frame 0 when the target was heading left and frame 1
            // otherwise.
            if(scyllaMovementState == SMS_LEFT || scyllaMovementState == SMS_TURNRIGHT)
			{
                hexFall.setFrame(0);
                hexFall.setVisible(true);
                hexFall.setPosition(scyllaX - 10, scyllaY / 100);
                offsetX = 12;
                offsetY = 20;
            } 
			else
			{
                hexFall.setFrame(1);
                hexFall.setVisible(true);
                hexFall.setPosition(scyllaX - 10, scyllaY / 100);
            }
            break;

        case SCYLLA_HITGROUND:
			hexFall.setVisible(false);
            if (!m_bSndBallScyllaHitGroundPlayed) 
            { 
            	m_bSndBallScyllaHitGroundPlayed = true; 
            }
            // The ground splat advances one frame every 3 frames and hides after its last one;
            // after 40 frames the target asks to fly again, which advanceScylla turns into WAIT if
            // the game is leaving play.
            if(elapsed / 3 < groundSplat.getFrameCount())
            {
                groundSplat.setFrame(elapsed / 3);
                groundSplat.setPosition(scyllaX - 25, scyllaX > 100 ? 145 : 155);
                groundSplat.setVisible(true);
            } 
			else
			{
                groundSplat.setVisible(false);
            }
			
            if(elapsed > 40)
			{
                setScyllaState(SCYLLA_FLYING);
            }
            break;
        }
		
        if(hex != null)
		{
            hex.setPosition(scyllaX - offsetX, (scyllaY / 100) - offsetY);
        }
    }

	/**
	 * Reports whether the score has reached nextBonus and, if so, sets the bonus to 5 balls,
	 * reduced so the supply stays within MAXBALLSAVAIL (12 left gives 3). It does not raise
	 * nextBonus, so repeated calls agree until the bonus phase ends.
	 */
	private boolean bonusBalls()
	{
		boolean earned = score >= nextBonus;
		if(earned)
		{
			bonusBalls = 5;
			if((ballsAvail + bonusBalls) > MAXBALLSAVAIL)
			{
				bonusBalls = (MAXBALLSAVAIL - ballsAvail);
			}
		}
		return earned;
	}

	/**
	 * The bonus and end phases also wait until the throw is parked in WAIT and the target is not
	 * falling or on the ground, so those animations finish first. Entering the end phase stops the
	 * run loop.
	 */
	private void advanceGame()
	{
		if(gameNew == GAME_INVALID || gameNew == gameState || curFrame < gameNewFrame)
		{
			return;
		}
		if(gameNew == GAME_ENDGAME || gameNew == GAME_BONUSBALLS)
		{
			if(throwState != THROW_WAIT || (scyllaState != SCYLLA_WAIT && scyllaState != SCYLLA_FLYING))
			{
				return;
			}
		}
		gameState = gameNew;
		gameStart = curFrame;
		gameNew = GAME_INVALID;
		if(gameState == GAME_BONUSBALLS)
		{
			m_iBAStart = -1;
		}
		if(gameState == GAME_ENDGAME)
		{
			snowballSprite.setVisible(false);
			running = false;
		}
	}

    /**
     * Applies a pending target state once due, parking it in WAIT instead of flying whenever play
     * is not running or a bonus or end phase is pending. A new flight raises the base speeds and
     * picks an entry side, start row and vertical velocity.
     */
    private void advanceScylla()
    {
        if(scyllaStateNew == SCYLLA_INVALID || scyllaStateNew == scyllaState || curFrame < scyllaStateNewFrame)
		{
            return;
        }
        if((gameState != GAME_PLAY || gameNew == GAME_ENDGAME || gameNew == GAME_BONUSBALLS) && scyllaStateNew == SCYLLA_FLYING)
		{
            scyllaStateNew = SCYLLA_WAIT;
        }
        scyllaState = scyllaStateNew;
        scyllaStateStart = curFrame;
        scyllaStateNew = SCYLLA_INVALID;
        if(scyllaState == SCYLLA_FLYING)
        {
            adjustSSBaseSpeeds();
            if(random() < 512)
            {
                scyllaX = -50;
                scyllaVectorX = BASESPEEDX;
                scyllaMovementState = SMS_RIGHT;
            } 
            else
            {
                scyllaX = 280;
                scyllaVectorX = -BASESPEEDX;
                scyllaMovementState = SMS_LEFT;
            }
            // random() / 10 is 0 to 102, so the start row is 50 to 152, stored in hundredths.
            scyllaY = (50 + random() / 10) * 100;
            // random() / 700 is 0 or 1, giving -BASESPEEDY or +BASESPEEDY.
            scyllaVectorY = (BASESPEEDY * 2 * (random() / 700)) - BASESPEEDY;
            m_bDampenYOsc = false;
        } 
        else
		if(scyllaState == SCYLLA_DROPPING)
		{
            // Horizontal motion stops so the target falls straight down.
            scyllaVectorX = 0;
        }
    }

    /**
     * Reads the sound setting and restores the supply, score and bonus threshold. Each machine
     * first gets an INVALID request, which clears anything pending, then its starting state; a
     * request equal to the current state is ignored, so a machine already there keeps it.
     */
    public void initGameState()
    {
		if(RMS.getAsInteger("sounds") == 1)
			soundEnabled = true;
		else
			soundEnabled = false;
        lastMoveX = -1;
        ballsAvail = MAXBALLSAVAIL;
        score = 0;
        nextBonus = 2000;
        bonusBalls = 5;
        setScyllaState(SCYLLA_INVALID);
        scyllaStateNewFrame = -1;
        scyllaLastMoveFrame = -1;
        setScyllaState(SCYLLA_FLYING);
        setGameState(GAME_INVALID);
        setGameState(GAME_PLAY);
        setThrowState(THROW_INVALID);
        throwStateNewFrame = -1;
        setThrowState(THROW_READY);
    }

    /**
     * Restarts parked machines during ordinary play, making a waiting throw ready and a waiting
     * target fly. When a bonus or end phase is pending, an idle ready throw is moved to WAIT,
     * since advanceGame will not switch phases until it is.
     */
    private void checkStateSyncDeadlock()
    {
        if(gameState == GAME_PLAY && gameNew != GAME_ENDGAME && gameNew != GAME_BONUSBALLS)
        {
            if(throwState == THROW_WAIT && throwStateNew == THROW_INVALID)
            {
                setThrowState(THROW_READY);
            }
            if(scyllaState == SCYLLA_WAIT && scyllaStateNew == SCYLLA_INVALID)
            {
                setScyllaState(SCYLLA_FLYING);
            }
        }
        if(gameState == GAME_PLAY && (gameNew == GAME_ENDGAME || gameNew == GAME_BONUSBALLS) && throwState == THROW_READY && throwStateNew == THROW_INVALID)
        {
            setThrowState(THROW_WAIT);
        }
    }

    /**
     * Records a target state due on the next frame; a request equal to the current state is
     * ignored and a new request replaces a pending one. Requesting flight hides the fall and
     * ground sprites at once.
     */
    private void setScyllaState(int state)
    {
        if(state == scyllaState)
        {
            return;
        }
		if(state == SCYLLA_HITGROUND)
		{
			m_bSndBallScyllaHitGroundPlayed = false;
		}
		if(state == SCYLLA_DROPPING)
		{
             m_bSndBallHitScyllaPlayed = false;
		}
        if(state == SCYLLA_FLYING)
		{
            hexFall.setVisible(false);
            groundSplat.setVisible(false);
        }
        scyllaStateNew = state;
        scyllaStateNewFrame = curFrame + 1;
    }

    /**
     * Records a phase due on the next frame; a request equal to the current phase is ignored.
     */
    private void setGameState(int state)
    {
        if(state == gameState)
		{
            return;
        }
        gameNew = state;
        gameNewFrame = curFrame + 1;
    }

    private void setThrowState(int state)
    {
        if(state == throwState)
        {
            return;
        }
        // The ball appears as soon as a throw is requested.
        if(state == THROW_THROW)
            snowballSprite.setVisible(true);
        throwStateNew = state;
        throwStateNewFrame = curFrame + 1;
    }

    /**
     * Applies a pending throw state once due, parking it in WAIT instead of READY while play is
     * not running or a bonus or end phase is pending. Starting a throw re-arms the hit test;
     * becoming ready records the time for scoring and returns the ball to the hand.
     */
    private void advanceThrowState()
    {
        if(throwStateNew == THROW_INVALID || throwStateNew == throwState || curFrame < throwStateNewFrame)
		{
            return;
        }
        if((gameState != GAME_PLAY || gameNew == GAME_ENDGAME || gameNew == GAME_BONUSBALLS) && throwStateNew == THROW_READY)
        {
            throwStateNew = THROW_WAIT;
        }
        throwState = throwStateNew;
        throwStateStart = curFrame;
        throwStateNew = THROW_INVALID;
        if(throwState == THROW_THROW)
        {
            throwStateHitChecked = false;
        }
        if(throwState == THROW_READY)
        {
            throwStateReadyTime = HugoInTheSnow.getTime();
            snowballSprite.setFrame(0);
            snowballSprite.setPosition(BALLSTARTX, BALLSTARTY);
        }
    }

    /**
     * Awards 200 points plus up to 800 in proportion to how much of 10000 clock units remain: a
     * hit 2500 after ready scores 200 + 800 * 7500 / 10000 = 800, an instant hit 1000, and 10000
     * or more just 200.
     */
    private void scoreHit(long elapsed)
    {
        int hitScore = 200;
        if(elapsed < 10000L)
        {
            hitScore = (int)(hitScore + (800L * (10000L - elapsed)) / 10000L);
        }
        score += hitScore;
    }

    // screen position of the given ball in the pyramid, rows of 5, 4, 3, 2, 1
    private int[] ballToPyramid(int ball)
    {
        // Indices 0-4 form the bottom row, 5-8 the next, then 9-11, 12-13 and 14; index 15 or more
        // runs out of rows and returns null. Ball 10 is row 2, column 1: x 10 + 9 + 9 = 28, y 190
        // - 16 = 174, each row shifted half a spacing right.
        int row = 0;
        int index = ball;
        int rowSize = 5;
        while(index >= rowSize)
        {
            index -= rowSize;
            if(--rowSize <= 0)
            {
                return null;
            }
            row++;
        }
        return new int[] {
            BALLAVAILBASEX + ((row * BALLAVAILSHIFTX) / 2) + (index * BALLAVAILSHIFTX), BALLAVAILBASEY - (row * BALLAVAILSHIFTY)
        };
    }

    /**
     * Positions the supply pyramid every tick and, in the bonus phase, drops bonus balls into the
     * next free slot one at a time, returning to play when none remain or the pyramid is full.
     */
    private void renderBallsAvail()
    {
        for(int i = 0; i < ballsAvail; i++)
        {
            int pos[] = ballToPyramid(i);
            if(pos != null)
            {
                pyramidBalls[i].setPosition(pos[0], pos[1]);
            }
        }

        if(gameState != GAME_BONUSBALLS)
        {
            return;
        }
        int elapsed = curFrame - gameStart;
        if (bonusBalls > 0 && ballToPyramid(ballsAvail) != null)
        {
            if(m_iBAStart == -1)
			{
                m_iBAStart = elapsed;
            }
            int target[] = ballToPyramid(ballsAvail);
            int targetX = target[0];
            int targetY = target[1];
            int x = targetX;
            int y = 0;
            // After n frames the drop is 0 + 1 + ... + (n - 1) = n(n - 1) / 2, so the ball
            // accelerates; for target row 190 it passes the target at n = 21 (210).
            for (int step = 0; step < elapsed - m_iBAStart; step++)
            {
                y += step;
            }
            if (y > targetY)
            {
            	// On landing one of three sounds is chosen with roughly equal chance, the ball is
            	// snapped into place and counted, and the next ball's start is reset.
            	int ran = random();
            	if(ran < 340)
					Setup.playSound(ballEnd1);
				if(ran >= 340)
				{
					if(ran >= 670)
						Setup.playSound(ballEnd2);
					else
						Setup.playSound(ballEnd3);
				}
                y = targetY;
                bonusBalls--;
                ballsAvail++;
                m_iBAStart = -1;
            }

            if(ballsAvail < MAXBALLSAVAIL)
            {
                pyramidBalls[ballsAvail].setPosition(x, y);
            }
        } 
        else
		{
            // Requests play, a new flight and a ready throw, and moves the threshold 2000 further;
            // these requests repeat each tick until the phase changes.
            setGameState(GAME_PLAY);
            setScyllaState(SCYLLA_FLYING);
            setThrowState(THROW_READY);
            nextBonus += 2000;
        }
    }

    /**
     * Called at each flight start, adding 7 per full 4000 points horizontally and 7 per full 8000
     * vertically; the increases accumulate across flights until reset. At score 9000 that adds 14
     * and 7.
     */
    private void adjustSSBaseSpeeds()
    {
        BASESPEEDX += (score / SCOREDIFFBASE * 7);
        BASESPEEDY += ((score / SCOREDIFFBASE / 2) * 7);
    }

    /**
     * Shows the back swing for the first 3 throw frames, then until frame 15 a forward hand chosen
     * by target x: right above 130, left below 70, centre otherwise. From frame 15 on no branch
     * runs, so the last hand stays until the throw state changes.
     */
    private void renderThrowHand()
    {
        int elapsed = curFrame - throwStateStart;
        if(throwState != THROW_THROW)
        {
            handTilbage.setVisible(false);
            handHoejre.setVisible(false);
            handFwdLft.setVisible(false);
        } 
        else
        if(elapsed < 3)
        {
            handTilbage.setPosition(103, 183);
            handTilbage.setVisible(true);
        } 
        else
        if(elapsed < 15)
        {
            if(lastThrowX > 130)
            {
                handTilbage.setVisible(false);
                handHoejre.setPosition(106, 197);
                handHoejre.setVisible(true);
            } 
            else
            if(lastThrowX < 70)
            {
                handTilbage.setVisible(false);
                handFwdLft.setPosition(95, 200);
                handFwdLft.setFrame(1);
                handFwdLft.setVisible(true);
            } 
            else
			{
                handTilbage.setVisible(false);
                handFwdLft.setPosition(103, 200);
                handFwdLft.setFrame(0);
                handFwdLft.setVisible(true);
            }
        }
    }
	
	public void setIntroMode(boolean introMode)
	{
		// While intro mode is on, paint and key events are handed to the object given to setIntro.
		this.introMode = introMode;
	}
	
	public void setIntro(Intro intro)
	{
		this.intro = intro;
	}
}
