/*
 * Checks, on the running MIDlet, which items each menu keeps for the progress, sound and phase
 * held in static fields. It also checks that the start-up command thread ends in the main menu
 * whichever comes first, its wait or the event it posts. Both start-up tests hold the event thread
 * inside a screen's tick with a latch, so the test chooses the order.
 */
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * The menu layouts and the start-up handshake, on the running MIDlet.
 */
public class GameControllerTest {

	/**
	 * The MIDlet and its statics carry over between tests, so each test ends with no game, no
	 * progress and sound off.
	 */
	@After
	public void noGame() {
		GameState.mode = 0;
		GameState.phase = 0;
		GameState.stageIndex = 0;
		GameState.soundOn = false;
		GameController.hasProgress = false;
	}

	@Test
	public void mainAndGameMenusOfferWhatTheProgressAllows() {
		Phone.start();
		Assert.assertEquals("New game, Stages, Options, About, Exit", Phone.texts(Menu.forId(39)));
		Assert.assertEquals("New game, Options, Exit", Phone.texts(Menu.forId(43)));
		GameState.mode = 1;
		GameState.phase = 1;
		GameController.hasProgress = true;
		Assert.assertEquals("Continue, New game, Stages, Options, About, Exit", Phone.texts(Menu.forId(39)));
		Assert.assertEquals("Continue, Stages, Restart stage, New game, Options, Exit", Phone.texts(Menu.forId(43)));
		// At stageIndex 12, every stage cleared, Continue drops out of the main menu.
		GameState.stageIndex = 12;
		Assert.assertEquals("New game, Stages, Options, About, Exit", Phone.texts(Menu.forId(39)));
	}

	@Test
	public void optionsShowTheSoundAndSaveOnlyWithProgress() {
		Phone.start();
		Menu options = Menu.forId(48);
		Assert.assertEquals("Save, Language, Sound: off, Help", Phone.texts(options));
		// Save is disabled while there is no progress.
		Assert.assertFalse(options.getItem(0).enabled);
		GameState.soundOn = true;
		GameController.hasProgress = true;
		options = Menu.forId(48);
		Assert.assertEquals("Save, Language, Sound: on", Phone.texts(options));
		Assert.assertTrue(options.getItem(0).enabled);
	}

	@Test
	public void stagesAfterAClearedStageOfferTheClearedOnesAndKeysSkipTheRest() {
		Phone.start();
		GameState.phase = 2;
		GameState.stageIndex = 3;
		final Menu stages = Menu.forId(49);
		Assert.assertEquals("Select stage", stages.title);
		// Only stages below stageIndex are enabled; for 3 that means 0, 1 and 2.
		for (int i = 0; i < 12; ++i) {
			Assert.assertEquals(i < 3, stages.getItem(i).enabled);
		}
		final int down = ResourceHolder.instance.getKeyCode(Canvas.DOWN);
		final int up = ResourceHolder.instance.getKeyCode(Canvas.UP);
		// Three downs stop at 2, because this menu does not wrap past the disabled stages. Three
		// ups from 2 stop at 0.
		for (int i = 0; i < 3; ++i) {
			stages.keyPressed(down);
		}
		Assert.assertEquals(2, stages.getSelected());
		stages.keyPressed(up);
		stages.keyPressed(up);
		stages.keyPressed(up);
		Assert.assertEquals(0, stages.getSelected());
		final Menu pause = Menu.forId(41);
		// The pause menu wraps: up from the first item selects the fourth.
		pause.keyPressed(up);
		Assert.assertEquals(3, pause.getSelected());
	}

	@Test
	public void startUpEndsInTheMainMenuWhenTheCommandComesFirst() throws Exception {
		Phone.start();
		GameControllerTest.restart();
		final CountDownLatch events = GameControllerTest.holdEvents();
		final Thread command = GameControllerTest.command();
		// The command thread now waits, while the held event thread has not dispatched anything.
		Phone.waitFor(() -> command.getState() == Thread.State.WAITING);
		events.countDown();
		GameControllerTest.endsInTheMainMenu(command);
	}

	@Test
	public void startUpEndsInTheMainMenuWhenTheEventComesFirst() throws Exception {
		Phone.start();
		GameControllerTest.restart();
		final CountDownLatch events = GameControllerTest.holdEvents();
		final Thread command;
		// Holding ResourceLoader.class keeps the command thread blocked on that lock.
		synchronized (ResourceLoader.class) {
			command = GameControllerTest.command();
			Phone.waitFor(() -> command.getState() == Thread.State.BLOCKED);
			// The event the command posted is handled before the command goes on.
			((Vector) Phone.field(ResourceHolder.class, "events").get(null)).removeElementAt(0);
			GameController.instance.dispatchEvent(3, GameController.instance);
		}
		events.countDown();
		GameControllerTest.endsInTheMainMenu(command);
	}

	/**
	 * The handshake's state as the class starts it.
	 */
	private static void restart() throws Exception {
		// Sets the controller's private static fields by reflection through Phone.field.
		Phone.field(GameController.class, "loadStage").setInt(null, 1);
		Phone.field(GameController.class, "loadProgress").setInt(null, 1);
		Phone.field(GameController.class, "dialogStep").setInt(null, -1);
	}

	/**
	 * Shows a screen whose tick holds the event thread until the latch is counted down.
	 */
	private static CountDownLatch holdEvents() throws InterruptedException {
		// held shows the event thread is inside tick; release lets it out.
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		ResourceHolder.show(new Screen() {
			public void paint(final Graphics g) {
			}

			public void tick() {
				held.countDown();
				try {
					release.await();
				} catch (final InterruptedException ex) {
				}
			}
		}, false);
		// Once the tick has begun, queued events stay queued until the latch is released.
		held.await();
		return release;
	}

	private static Thread command() {
		final Thread command = new Thread(() -> GameController.instance.handleCommand(1));
		command.start();
		return command;
	}

	private static void endsInTheMainMenu(final Thread command) throws InterruptedException {
		// Waits up to 10 s. A command still alive after that fails the test, and the current
		// screen must be the main menu, mode 0.
		command.join(10000);
		Assert.assertFalse(command.isAlive());
		Assert.assertEquals(0, ((Menu) ResourceHolder.current()).mode);
	}
}
