/*
 * Runs the text pages and the level screen, keeps progress and the sound setting in a record
 * store, and plays the looping music. The mode decides what paint draws: in mode 1 the level's
 * picture and stage name, otherwise the current page from pages(). Keys step through pages, then
 * post event 15, 11 or 23 through ResourceHolder. Progress lives in static fields shared with
 * GameController and the menus, and refresh writes it back to the store.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game screen, the progress and settings (one record), and the music. No file holds the level's
 * own play: in a level, fire clears the stage, a plain stand-in for it.
 */
public class GameState extends Screen {

	/**
	 * 0 none, 1 in a level, 2 a level was cleared.
	 */
	public static int phase;
	/**
	 * 0 no game, 1 level, 2 stage title, 3 prologue, 6 stage story, 7 ending.
	 */
	public static int mode;
	/**
	 * Stages cleared, so the next stage.
	 */
	public static int stageIndex;
	/**
	 * setLevel fills typeIndex, selectIndex and cancelIndex from the level's bytes.
	 */
	public static int levelIndex;
	public static int typeIndex;
	public static int selectIndex;
	public static int cancelIndex;
	/**
	 * The mode being left, and the mode asked for with event 15.
	 */
	public static int previousMode;
	public static int nextMode;
	public static int returnTo;
	public static int timer;
	public static boolean dirty;
	public static boolean soundOn;
	public static boolean locked;
	/**
	 * Per stage, the string ids of its story pages.
	 */
	public static final short[][] stageTable = { { 72 }, { 73 }, {}, { 74, 75 }, { 76 }, {}, { 77 }, { 78, 79 }, {},
			{ 80 }, { 81, 82 }, { 83, 84 } };
	/**
	 * The resources GameState loaded itself: the current level's data.
	 */
	public static int[] extraCodes = new int[0];
	private static final short[] prologue = { 70, 71 };
	private static final short[] ending = { 85, 86, 87 };
	private static int page;
	private static int picture;
	private static Player player;

	public static void reset() {
		GameState.page = 0;
		GameState.timer = 0;
	}

	public static void clear() {
		GameState.stageIndex = 0;
		GameState.levelIndex = 0;
		GameState.phase = 0;
	}

	public static void start() {
		GameState.restore();
		GameState.play("G", true);
	}

	public static void restore() {
		GameState.soundOn = false;
		try {
			// One store named "game". Record 1 holds two bytes: stageIndex, then 1 or 0 for sound.
			// If anything fails, stageIndex keeps its value and sound stays off.
			final RecordStore store = RecordStore.openRecordStore("game", true);
			if (store.getNumRecords() > 0) {
				final byte[] data = store.getRecord(1);
				GameState.stageIndex = data[0];
				GameState.soundOn = data[1] != 0;
			}
			store.closeRecordStore();
		} catch (final Exception ex) {
		}
		// Event 12 continues at levelIndex, so it stops at the last stage.
		GameState.levelIndex = Math.min(GameState.stageIndex, GameController.stageIds.length - 1);
		GameController.hasProgress = GameState.stageIndex > 0;
	}

	public static void refresh() {
		final byte[] data = { (byte) GameState.stageIndex, (byte) (GameState.soundOn ? 1 : 0) };
		try {
			final RecordStore store = RecordStore.openRecordStore("game", true);
			// A new store has no record, so the first save adds record 1 and later saves overwrite
			// it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (final Exception ex) {
		}
		GameController.hasProgress = GameState.stageIndex > 0;
		// Turning sound off also stops any music that is playing.
		if (!GameState.soundOn) {
			GameState.halt();
		}
	}

	public static void play(final String name, final boolean loop) {
		if (!GameState.soundOn) {
			return;
		}
		// Any earlier player is closed first, so at most one plays at a time.
		GameState.halt();
		try {
			GameState.player = Manager.createPlayer(ResourceHolder.instance.getClass().getResourceAsStream("/" + name + ".mid"),
					"audio/midi");
			// A loop count of -1 repeats without end.
			GameState.player.setLoopCount(loop ? -1 : 1);
			GameState.player.start();
		} catch (final Exception ex) {
			// a device without sound plays nothing
		}
	}

	public static void halt() {
		if (GameState.player != null) {
			GameState.player.close();
			GameState.player = null;
		}
	}

	/**
	 * Reads the level's resource (typeIndex, selectIndex, cancelIndex) and keeps its id in extraCodes.
	 */
	public static void setLevel(final int code, final int slot) {
		// The level entry holds raw bytes, so the result must be a byte array of at least three
		// bytes.
		final byte[] data = (byte[]) ResourceLoader.getResource(code);
		GameState.typeIndex = data[0];
		GameState.selectIndex = data[1];
		GameState.cancelIndex = data[2];
		GameState.extraCodes = new int[] { code };
	}

	/**
	 * The sprite id of the level's picture.
	 */
	public static void setType(final int type) {
		GameState.picture = type;
	}

	public static void prepare() {
		ScreenState.busy = false;
	}

	public static void commit() {
		GameState.dirty = true;
	}

	public void update() {
		GameState.page = 0;
		GameState.dirty = false;
	}

	public void enter(final int slot) {
		GameState.phase = 1;
		GameState.timer = 0;
	}

	public static int screenWidth() {
		return 128;
	}

	/**
	 * The soft-key icon sprites, left in the bottom-left corner and right in the bottom-right one; -1
	 * draws none.
	 */
	public static void draw(final Graphics g, final boolean b1, final boolean b2, final int left, final int right) {
		if (left >= 0) {
			ResourceLoader.drawSprite(0, 128, left, g, false);
		}
		if (right >= 0) {
			ResourceLoader.drawSprite(128, 128, right, g, false);
		}
	}

	/**
	 * The string ids of the pages of the text modes.
	 */
	private static short[] pages() {
		// Mode 2 has a single page, the stage's name, and mode 6 uses the levelIndex row of
		// stageTable. Every other mode, 7 included, gets the ending. keyPressed picks mode 6 only
		// for a non-empty row, since an empty row has no page 0 to paint.
		switch (GameState.mode) {
		case 2:
			return new short[] { GameController.stageIds[GameState.levelIndex] };
		case 3:
			return GameState.prologue;
		case 6:
			return GameState.stageTable[GameState.levelIndex];
		default:
			return GameState.ending;
		}
	}

	public void paint(final Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		if (GameState.mode == 1) {
			ResourceLoader.drawSprite(64, 64, GameState.picture, g, false);
			g.drawString(ResourceLoader.getString(GameController.stageIds[GameState.levelIndex]), 64, 2,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawString(ResourceLoader.getString(GameState.pages()[GameState.page]), 64, 64,
					Graphics.HCENTER | Graphics.BASELINE);
		}
		GameState.draw(g, false, false, 4, 6);
	}

	public void keyPressed(final int key) {
		// Key -7 posts event 23 in every mode. Only -6 or a key mapped to FIRE goes further.
		if (key == -7) {
			ResourceHolder.post(23, this);
			return;
		}
		if (key != -6 && ResourceHolder.instance.getGameAction(key) != Canvas.FIRE) {
			return;
		}
		if (GameState.mode == 1) {
			// The stage is cleared: progress is saved and the next stage's story or title follows, or the
			// ending after the last one.
			final int next = GameState.levelIndex + 1;
			// Taking the maximum keeps the furthest progress when an earlier stage is replayed:
			// clearing stage 2 while stageIndex is 5 leaves 5.
			GameState.stageIndex = Math.max(GameState.stageIndex, next);
			GameState.phase = 2;
			GameController.gameLoaded = false;
			GameState.refresh();
			GameState.previousMode = 1;
			// Clearing index 1 gives next = 2; stageTable[2] is empty, so mode 2 follows with
			// levelIndex 2. Clearing the last stage leaves levelIndex on it and asks for the
			// ending.
			if (next == GameController.stageIds.length) {
				GameState.nextMode = 7;
			} else {
				GameState.nextMode = (GameState.stageTable[next].length > 0) ? 6 : 2;
				GameState.levelIndex = next;
			}
			ResourceHolder.post(15, this);
		} else if (GameState.page + 1 < GameState.pages().length) {
			++GameState.page;
		} else if (GameState.mode == 7) {
			// The ending's last page posts event 11.
			ResourceHolder.post(11, this);
		} else {
			// After the last page of a title, prologue or story, the level comes next.
			GameState.previousMode = GameState.mode;
			GameState.nextMode = 1;
			ResourceHolder.post(15, this);
		}
	}
}
