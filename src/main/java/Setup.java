/*
 * Loads the sprites for one stage from a packed resource file and hands them out by name; also
 * loads tone and wave sounds, whose playback depends on a stored setting. load() must run before
 * getSprite(). It reads the records of /res/intro.dat or /res/game.dat in the order of the
 * matching fileLists row, and getSprite() searches that row.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Setup {
	/**
	 * Each row must list names in the same order as the records in the data file with the same
	 * index, since load() pairs them by position.
	 */
	public static String[][] fileLists = {{
						"kiloosplash.kspr",
						"itesplash.kspr",
						"introBlink.kspr",
						"introBank.kspr",
						"introHugo.kspr",
						"introBubble.kspr",
						"introArrow.kspr",
						"baggrund.kspr" }, {
						"haender.kspr",
						"hex.kspr",
						"sigtekorn.kspr",
						"snebolde.kspr",
						"splats.kspr",
						"points.kspr",
						"spof.kspr", 
						"hexFall.kspr",
						"handTilbage.kspr",
						"handHoejre.kspr",
						"bgplade.kspr",
						"filter.kspr" }};
	private static String[] fileList;
	private static boolean[] spriteCopyList;
	private static Sprite[] spriteList;

	/**
	 * Maps a signed byte to 0..255: -1 becomes 255.
	 */
	public static final int convertByte(byte b) {
		if (b<0)
			return b+256;
		else
			return b;
	}

	public static void load(int datId) {
		// Releases the previous stage's sprites before allocating the next set.
		spriteCopyList = null;
		spriteList = null;
		System.gc();
		
		fileList = fileLists[datId];
		spriteCopyList = new boolean[fileList.length];
		spriteList = new Sprite[spriteCopyList.length];
		
		String[] datFiles = {"/res/intro.dat", "/res/game.dat"};
		
		try {
			InputStream is = "".getClass().getResourceAsStream(datFiles[datId]);
		
			// header: [2] frame count, [3] type, [4..5] width, [6..7] height
			byte[] header = new byte[8];
			Sprite sprite = null;
			
			// A record is an 8-byte header, then per frame a 4-byte big-endian length and that
			// many encoded image bytes; only type 0x11 is parsed. Width bytes 0x01, 0x2C give 256
			// + 44 = 300.
			for (int i = 0; i<fileList.length; i++) {
				is.read(header);

				if (convertByte(header[3])==0x11) {
					int numOfFrames = convertByte(header[2]);
					int width = (convertByte(header[4])<<8)+convertByte(header[5]);
					int height = (convertByte(header[6])<<8)+convertByte(header[7]);
					
					sprite = new Sprite();
					sprite.frames = new Image[numOfFrames];
					sprite.width = width;
					sprite.height = height;
					sprite.frameCount = numOfFrames;
					for (int j = 0; j<numOfFrames; j++) {
						byte a = (byte) is.read();
						byte b = (byte) is.read();
						byte c = (byte) is.read();
						byte d = (byte) is.read();
						
						int size = (convertByte(a)<<24)+(convertByte(b)<<16)+(convertByte(c)<<8)+convertByte(d);
						byte[] data = new byte[size];
						is.read(data);
						sprite.frames[j] = Image.createImage(data, 0, data.length);
					}
				} else {
					System.out.println("Unknown sprite");
				}
				
				spriteCopyList[i] = false;
				spriteList[i] = sprite;
			}

			is.close();
		} catch (Exception e) { e.printStackTrace(); }
		
	}
	
	public static Sprite getSprite(String file) {
		int index = 0;
		while (index<fileList.length && !file.equals(fileList[index]))
			index++;

		if (index<fileList.length) {
			// The first request gets the loaded sprite itself; later requests for the same name
			// get a new Sprite built from it.
			if (!spriteCopyList[index]) {
				spriteCopyList[index] = true;
				return spriteList[index];
			} else {
				return new Sprite(spriteList[index]);
			}
		}
		System.out.println(file+" not found.");
		return null;
	}
	
	public static Sound loadSound(String file) {
		try {
			InputStream is = "".getClass().getResourceAsStream(file);
		
			byte[] b = new byte[6];
			is.read(b);

			// The length is the product of two big-endian 16-bit header values divided by 8: 100
			// and 16 give 200 bytes.
			byte[] data = new byte[((convertByte(b[2])<<8)+convertByte(b[3]))*((convertByte(b[4])<<8)+convertByte(b[5])) / 8];
			is.read(data);
			is.close();

			return new Sound(data, Sound.FORMAT_TONE);
		} catch (Exception e) { System.out.println("error: "+file); }
		return null;
	}
	
	public static Sound loadWave(String filename, int size) {
		try {
			InputStream is = "".getClass().getResourceAsStream(filename);
		
			byte[] data = new byte[size];
			is.read(data);
			is.close();
			
			Sound s = new Sound(data, Sound.FORMAT_WAV);
			s.init(data, Sound.FORMAT_WAV);
			return s;
		} catch (Exception e) { System.out.println("error: "+filename); }
		return null;
	}
	
	/**
	 * Both methods act only when the stored "sounds" setting reads as 0.
	 */
	public static void playSound(Sound snd) {
		if (RMS.getAsInteger("sounds")==0)
			snd.play(1);
	}
	
	public static void stopSound(Sound snd) {
		if (RMS.getAsInteger("sounds")==0)
			snd.stop();
	}
}
