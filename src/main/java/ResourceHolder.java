/*
 * Is the full-screen canvas and the single thread that handles events. post appends a type and
 * source to a shared queue from any thread. run removes events one at a time, in order, and passes
 * each to GameController.dispatchEvent; only when the queue stays empty for up to 50 ms does it
 * tick the current screen and ask for a repaint. Painting and keys go to whichever Screen show
 * made current last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and the event queue: its thread hands events in order to
 * GameController.dispatchEvent, and between them ticks and repaints the current screen.
 */
public class ResourceHolder extends Canvas implements Runnable {

	public static MIDlet midlet;
	public static ResourceHolder instance;
	/**
	 * Each queued entry is a two-element array: an Integer type and the source.
	 */
	private static final Vector events = new Vector();
	/**
	 * Read into a local before each use, because show can replace it from another thread.
	 */
	private static Screen screen;

	public ResourceHolder() {
		ResourceHolder.instance = this;
		this.setFullScreenMode(true);
		Display.getDisplay(ResourceHolder.midlet).setCurrent(this);
		new Thread(this).start();
	}

	public static void post(final int type, final Object source) {
		synchronized (ResourceHolder.events) {
			ResourceHolder.events.addElement(new Object[] { new Integer(type), source });
			// Wakes the run loop if it is waiting.
			ResourceHolder.events.notify();
		}
	}

	public void run() {
		while (true) {
			Object[] event = null;
			synchronized (ResourceHolder.events) {
				// Waits at most 50 ms, so an idle screen ticks up to about 20 times a second.
				// While events keep arriving, no tick or repaint happens.
				if (ResourceHolder.events.isEmpty()) {
					try {
						ResourceHolder.events.wait(50);
					} catch (final InterruptedException ex) {
					}
				}
				if (!ResourceHolder.events.isEmpty()) {
					event = (Object[]) ResourceHolder.events.elementAt(0);
					ResourceHolder.events.removeElementAt(0);
				}
			}
			final Screen current = ResourceHolder.screen;
			if (event != null) {
				// The event is handled outside the lock, so other threads can still post
				// meanwhile.
				GameController.instance.dispatchEvent(((Integer) event[0]).intValue(), event[1]);
			} else if (current != null) {
				current.tick();
				this.repaint();
			}
		}
	}

	public static Screen current() {
		return ResourceHolder.screen;
	}

	/**
	 * Makes the screen current and repaints, at once when now; null leaves nothing current.
	 */
	public static void show(final Screen screen, final boolean now) {
		ResourceHolder.screen = screen;
		ResourceHolder.instance.repaint();
		if (now) {
			// Blocks until the pending paint has finished.
			ResourceHolder.instance.serviceRepaints();
		}
	}

	public static void quit() {
		ResourceHolder.midlet.notifyDestroyed();
	}

	protected void paint(final Graphics g) {
		final Screen current = ResourceHolder.screen;
		g.setColor(0);
		// Clears the whole canvas, since screens paint only the 128 by 128 area at the top left.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (current != null) {
			current.paint(g);
		}
	}

	protected void keyPressed(final int key) {
		final Screen current = ResourceHolder.screen;
		if (current != null) {
			current.keyPressed(key);
		}
	}
}
