/*
 * Holds a set of image frames plus a position, a current frame and a visibility flag. paint draws
 * the current frame with its top-left corner at the position, and only while the sprite is
 * visible. Copies share the frames but start at (0, 0) on frame 0, so many sprites can draw one
 * loaded set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	// filled by Setup.load
	public Image[] frames;
	public int width;
	public int height;
	public int frameCount;

	private int x;
	private int y;
	private int frame;
	private boolean visible = true;

	public Sprite() {
	}

	// a copy with the same frames, and its own position, frame and visibility
	public Sprite(Sprite sprite) {
		// The array itself is shared, so a frame image replaced in one copy shows in every copy.
		frames = sprite.frames;
		width = sprite.width;
		height = sprite.height;
		frameCount = sprite.frameCount;
	}

	public Sprite getCopy() {
		return new Sprite(this);
	}

	public void paint(Graphics g) {
		if (visible)
			g.drawImage(frames[frame], x, y, Graphics.LEFT | Graphics.TOP);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getPositionX() {
		return x;
	}

	public int getPositionY() {
		return y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
