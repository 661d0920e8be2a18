/*
 * Drives the running MIDlet through Phone as a user would: start-up, language, pause, a new game,
 * stage select, the ending, the pause menu, the sound option and About. All tests share one
 * MIDlet, so most begin with Phone.home and then check screens, modes and saved bytes.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Assert;
import org.junit.Test;

/**
 * One test a job, each through the running MIDlet as a user uses it.
 */
public class GameTest {

	/**
	 * The key codes the screens treat as fire and back.
	 */
	private static final int FIRE = -6;
	private static final int BACK = -7;

	@Test
	public void startsThroughTheSplashToTheMainMenu() {
		Phone.start();
		Assert.assertEquals(0, Phone.firstMenu.mode);
		Assert.assertEquals("New game, Stages, Options, About, Exit", Phone.texts(Phone.firstMenu));
		Assert.assertTrue("the logo shows for 4 s", Phone.menuMillis - Phone.startMillis >= 4000);
	}

	@Test
	public void languageReloadsAndShowsTheGameMenu() {
		Phone.home();
		Phone.choose("Options");
		// Releases string entry 34, the menu texts, so choosing Language must load them again;
		// slot 1 holds "en".
		ResourceLoader.release(34);
		Assert.assertEquals(2, ((Menu) Phone.choose("Language")).mode);
		Assert.assertEquals("en", ResourceLoader.getString(1));
	}

	@Test
	public void pauseAndResume() {
		final Menu menu = Phone.home();
		final GameMIDlet midlet = (GameMIDlet) ResourceHolder.midlet;
		midlet.pauseApp();
		Assert.assertNull(ResourceHolder.current());
		midlet.startApp();
		Assert.assertSame(menu, ResourceHolder.current());
		Phone.choose("Stages");
		Assert.assertTrue(Phone.choose("Meadow") instanceof GameState);
		midlet.pauseApp();
		midlet.startApp();
		Phone.menu(0);
	}

	@Test
	public void newGameClearsAStageAndGoesOn() throws Exception {
		Phone.home();
		// When progress exists, New game shows a menu first, and fire accepts its selected item.
		if (Phone.choose("New game") instanceof Menu) {
			Phone.press(FIRE);
		}
		// Mode 3 is the prologue.
		Assert.assertEquals(3, GameState.mode);
		Phone.key(Canvas.FIRE);
		Phone.play(FIRE, 1);
		Assert.assertEquals(0, GameState.levelIndex);
		Phone.play(FIRE, 6);
		// Clearing Meadow saves 1 as the record's first byte, stageIndex.
		Assert.assertEquals(1, Phone.saved()[0]);
		Phone.play(FIRE, 1);
		Assert.assertEquals(1, GameState.levelIndex);
		Phone.press(BACK);
		Phone.choose("Main menu");
		Assert.assertEquals("Continue", ((Menu) ResourceHolder.current()).getItem(0).text);
	}

	@Test
	public void stageSelectStartsThatStage() {
		Phone.home();
		Phone.choose("Stages");
		// River is index 2 and has no story, so its title page, mode 2, comes first.
		Assert.assertTrue(Phone.choose("River") instanceof GameState);
		Assert.assertEquals(2, GameState.mode);
		Assert.assertEquals(2, GameState.levelIndex);
		Phone.play(FIRE, 1);
		Assert.assertEquals(2, GameState.levelIndex);
	}

	@Test
	public void aStageWithoutStoryGoesToTheNextTitleAndTheLastToTheEnding() {
		Phone.home();
		Phone.choose("Stages");
		Phone.choose("Cave");
		Phone.play(FIRE, 1);
		Phone.play(FIRE, 2);
		// Clearing Cave, index 4, moves levelIndex to 5, Lake.
		Assert.assertEquals(5, GameState.levelIndex);
		Phone.press(BACK);
		Phone.choose("Main menu");
		Phone.choose("Stages");
		// Summit is the last stage. Clearing it leads to the three ending pages: two keys reach
		// the last page, and fire then leaves the game menu without Continue.
		Phone.choose("Summit");
		Phone.play(FIRE, 1);
		Phone.play(FIRE, 7);
		Phone.key(Canvas.FIRE);
		Phone.key(Canvas.FIRE);
		Assert.assertEquals("New game, Options, Exit", Phone.texts((Menu) Phone.press(FIRE)));
	}

	@Test
	public void pauseMenuContinuesAndQuitsTheGame() {
		Phone.home();
		Phone.choose("Stages");
		final Screen game = Phone.choose("Meadow");
		Assert.assertEquals(3, ((Menu) Phone.press(BACK)).mode);
		Assert.assertSame(game, Phone.choose("Continue"));
		Phone.press(BACK);
		Assert.assertEquals("New game, Options, Exit", Phone.texts((Menu) Phone.choose("Quit game")));
		Assert.assertEquals(0, GameState.mode);
	}

	@Test
	public void optionsToggleSoundAndSaveIt() throws Exception {
		Phone.home();
		final Menu options = (Menu) Phone.choose("Options");
		final boolean sound = GameState.soundOn;
		// Two downs reach Sound, the third item.
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> GameState.soundOn != sound);
		Assert.assertEquals(sound ? "Sound: off" : "Sound: on", options.getItem(2).text);
		// The record's second byte follows the new sound setting.
		Assert.assertEquals(sound ? 0 : 1, Phone.saved()[1]);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> GameState.soundOn == sound);
		Assert.assertEquals(2, ((Menu) Phone.press(BACK)).mode);
	}

	@Test
	public void aboutShowsTheVersion() {
		Phone.home();
		final Menu about = (Menu) Phone.choose("About");
		// The %1 in string 59 is replaced by the version.
		Assert.assertEquals("Version 1.0.0", about.getItem(0).text);
		Assert.assertEquals(0, ((Menu) Phone.press(BACK)).mode);
	}
}
