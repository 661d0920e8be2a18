/*
 * Base of every screen ResourceHolder shows: paint must be written, while keys and ticks do
 * nothing unless overridden.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

	public abstract void paint(Graphics g);

	public void keyPressed(final int key) {
	}

	public void tick() {
	}
}
