/*
 * Drives the MIDlet in a headless MicroEmulator run for the tests, through the same key presses a
 * user makes. `start` launches it once and waits until the first menu is up and its resources are
 * loaded. The other helpers press keys on `ResourceHolder.instance`, then poll
 * `ResourceHolder.current()` and `GameController.instance.screenState` through `waitFor` until the
 * expected screen appears. All state is static and shared by every test in the JVM, and `start`
 * must run before the other helpers.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;

/**
 * Starts the MIDlet once, in-process, in MicroEmulator's headless mode, and uses it as a user does.
 */
final class Phone {

	/**
	 * Zero means not yet launched, so this doubles as the started flag; the synchronized `start`
	 * keeps concurrent callers from launching twice.
	 */
	static long startMillis;
	/**
	 * The first menu shown, and when.
	 */
	static Menu firstMenu;
	static long menuMillis;

	static synchronized void start() {
		if (Phone.startMillis == 0) {
			Phone.startMillis = System.currentTimeMillis();
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--propertiesjad",
					"target/classes/META-INF/MANIFEST.MF", "--appclassloader", "system", "GameMIDlet" });
			Phone.waitFor(() -> ResourceHolder.current() instanceof Menu);
			Phone.menuMillis = System.currentTimeMillis();
			Phone.firstMenu = (Menu) ResourceHolder.current();
			// The start thread shows the menu while it holds the lock, and loads the menus' resources
			// before it lets go.
			try {
				// The empty block only waits for the start thread to release the lock.
				synchronized (Phone.field(GameController.class, "lock").get(null)) {
				}
			} catch (final Exception ex) {
				// Reflection failures become assertion errors, so `start` needs no throws clause.
				throw new AssertionError(ex);
			}
		}
	}

	/**
	 * Back to a new main menu, as menu 43's back action goes.
	 */
	static Menu home() {
		Phone.start();
		// Kept so the wait below cannot succeed on the menu that is already showing.
		final Screen before = ResourceHolder.current();
		ResourceHolder.post(8, null);
		// showScreen sets screenState 2 just after it shows the menu; a pause before that is kept for later.
		Phone.waitFor(() -> ResourceHolder.current() != before && ResourceHolder.current() instanceof Menu
				&& GameController.instance.screenState == 2);
		return (Menu) ResourceHolder.current();
	}

	static void key(final int gameAction) {
		// Maps the game action to this device's key code first, whereas `press` and `play` take
		// raw key codes.
		ResourceHolder.instance.keyPressed(ResourceHolder.instance.getKeyCode(gameAction));
	}

	/**
	 * Presses a key and waits for the next screen that is not a loading screen, and for the game
	 * screen until it is entered.
	 */
	static Screen press(final int key) {
		final Screen before = ResourceHolder.current();
		ResourceHolder.instance.keyPressed(key);
		// `Command` screens are passed over like loading screens, and a `GameState` only counts
		// once `screenState` reaches 3.
		Phone.waitFor(() -> ResourceHolder.current() != before && !(ResourceHolder.current() instanceof Command)
				&& (!(ResourceHolder.current() instanceof GameState) || GameController.instance.screenState == 3));
		return ResourceHolder.current();
	}

	/**
	 * Presses a key in the game screen and waits until it shows another mode.
	 */
	static void play(final int key, final int mode) {
		ResourceHolder.instance.keyPressed(key);
		Phone.waitFor(() -> GameState.mode == mode && GameController.instance.screenState == 3);
	}

	/**
	 * Moves the selection of the current menu down to the item of that text.
	 */
	static void select(final String text) {
		final Menu menu = (Menu) ResourceHolder.current();
		// Presses DOWN until the selected text matches, without waiting between presses; `i`
		// counts presses, so a 4-item menu allows four presses and fails on the fifth check.
		for (int i = 0; !menu.getItem(menu.getSelected()).text.equals(text); ++i) {
			Assert.assertTrue("no item " + text, i < menu.items.size());
			Phone.key(Canvas.DOWN);
		}
	}

	static Screen choose(final String text) {
		Phone.select(text);
		return Phone.press(-6);
	}

	static Menu menu(final int mode) {
		// Polls until a menu whose mode field matches is current.
		Phone.waitFor(() -> ResourceHolder.current() instanceof Menu && ((Menu) ResourceHolder.current()).mode == mode);
		return (Menu) ResourceHolder.current();
	}

	static String texts(final Menu menu) {
		final StringBuffer texts = new StringBuffer();
		for (int i = 0; i < menu.items.size(); ++i) {
			// Joins item texts with ", ", giving for example "A, B" for two items.
			texts.append(i > 0 ? ", " : "").append(menu.getItem(i).text);
		}
		return texts.toString();
	}

	/**
	 * The saved record: stages cleared, sound on.
	 */
	static byte[] saved() throws Exception {
		// With false the store is not created, so this throws if nothing was ever saved.
		final RecordStore store = RecordStore.openRecordStore("game", false);
		final byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	static Field field(final Class type, final String name) throws Exception {
		// Finds only fields declared on that class itself, not inherited ones.
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void waitFor(final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each 10 ms sleep, so one that already holds returns
			// at once; otherwise the test fails after 10 seconds.
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (final InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}
}
