/*
 * Sets everything up once and turns each later MIDlet call into a numbered GameController command.
 * The first start sends command 1 on its own thread, each later start sends 3, pause sends 2 and
 * destroy sends 4.
 */
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the display, the controller and the resources, and maps the MIDlet's life to
 * GameController.handleCommand.
 */
public class GameMIDlet extends MIDlet implements Runnable {

	private boolean started;

	protected void startApp() {
		// startApp runs again after a pause, so the second and later calls resume with command 3
		// instead of building everything again.
		if (this.started) {
			GameController.instance.handleCommand(3);
			return;
		}
		this.started = true;
		ResourceLoader.init();
		// midlet must be set before the canvas is built, because the ResourceHolder constructor
		// uses it to make itself the current display.
		ResourceHolder.midlet = this;
		new ResourceHolder();
		new GameController();
		// Command 1 waits for the splash screens, so it runs on a thread of its own.
		new Thread(this).start();
	}

	public void run() {
		GameController.instance.handleCommand(1);
	}

	protected void pauseApp() {
		GameController.instance.handleCommand(2);
	}

	protected void destroyApp(final boolean unconditional) {
		GameController.instance.handleCommand(4);
	}
}
