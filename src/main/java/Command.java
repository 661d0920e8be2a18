/*
 * Fills a 128 by 128 square with one colour and centres either a sprite or a string on it; the
 * string is drawn in the inverse colour. Each tick after the first compares the clock with the
 * first tick's time. Once delay milliseconds have passed, it posts nextEvent through
 * ResourceHolder with the screen as source.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A plain screen of one colour with one string or one sprite on it: the loading and splash screens.
 */
public class Command extends Screen {

	private final int id;
	private final int color;
	private final boolean sprite;
	/**
	 * Stays -1 until setNextEvent is called, so a screen left alone never posts.
	 */
	private int nextEvent = -1;
	private int delay;
	/**
	 * Zero until the first tick records the time. The delay counts from that tick, not from
	 * construction.
	 */
	private long shownAt;

	private Command(final int id, final int color, final boolean sprite) {
		this.id = id;
		this.color = color;
		this.sprite = sprite;
	}

	public static Command forId(final int id) {
		return Command.forIdColor(id, 0);
	}

	public static Command forIdColor(final int id, final int color) {
		return new Command(id, color, false);
	}

	public static Command create(final int id, final int color) {
		return new Command(id, color, true);
	}

	/**
	 * The event posted, with this screen as source, once the delay has passed since it was first shown;
	 * -1 posts nothing.
	 */
	public void setNextEvent(final int event) {
		this.nextEvent = event;
	}

	public void setDelay(final int ms) {
		this.delay = ms;
	}

	public void paint(final Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(this.color);
		g.fillRect(0, 0, 128, 128);
		// A negative id leaves only the filled colour.
		if (this.id < 0) {
			return;
		}
		if (this.sprite) {
			ResourceLoader.drawSprite(64, 64, this.id, g, false);
		} else {
			// The text colour is the background's bitwise inverse within 24 bits; a background of
			// 0 gives 16777215.
			g.setColor(~this.color & 16777215);
			g.drawString(ResourceLoader.getString(this.id), 64, 64, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public void tick() {
		final long now = System.currentTimeMillis();
		if (this.shownAt == 0) {
			this.shownAt = now;
		} else if (this.nextEvent >= 0 && now - this.shownAt >= this.delay) {
			ResourceHolder.post(this.nextEvent, this);
		}
	}
}
