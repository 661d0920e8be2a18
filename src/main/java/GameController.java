/*
 * Runs a MIDP menu-and-game flow: startup loading, a chained splash sequence, language choice,
 * menu layout and painting, and moving into and out of the game screen. handleCommand runs startup
 * and blocks on a shared lock until dispatchEvent moves loadProgress forward. dispatchEvent
 * handles menu and timer events and chains the splash steps through event 6. Entering a level
 * always calls setupScreen and then enterGame: resources are released, GameState is prepared, the
 * level and the mode's resources are loaded, and the game screen is shown. Most state is static
 * and shared with GameState, Menu and the resource classes.
 */
import javax.microedition.lcdui.Graphics;

public class GameController {

	/**
	 * Resource id of the language pack that loadLanguage and loadMenuResources load: 24 by default
	 * and -28 when the language code is "es".
	 */
	private static int languageIndex = 24;
	/**
	 * Used as the label of the last splash step and as the key for layoutMenu's height lookup: 0
	 * by default, -5 for "es".
	 */
	private static int langOffset = 0;
	private static String[][] textTable;
	private String language;
	/**
	 * loadStage and loadProgress form the startup handshake between handleCommand and
	 * dispatchEvent. loadStage goes 1, 4, 5 and loadProgress goes 1, 3, 5, 6, 7.
	 */
	private static int loadStage;
	private static int loadProgress;
	/**
	 * Index of the current splash step. It is -1 before the sequence, rises by one per splash
	 * event, and the sequence ends once it reaches 2.
	 */
	private static int dialogStep;
	/**
	 * Set when a pause (command 2) arrives while screenState is 1. It makes command 3 ignore the
	 * resume, and it makes enterGame post event 8 instead of showing the game.
	 */
	private boolean pendingBack;
	private int lastIndex;
	/**
	 * Screen that was current at the pause; command 3 shows it again once nothing else is showing.
	 * A null value shows menu 39.
	 */
	private Screen pendingScreen;
	public static GameState gameState;
	public static boolean gameLoaded;
	public static boolean hasProgress;
	public static boolean debugMode;
	/**
	 * Milliseconds the menu selection has stayed the same, capped at 500 by paintMenu.
	 */
	public static int blinkTimer;
	public static long lastTickTime;
	public static int lastSelected;
	/**
	 * 1 while in menus or between screens, 2 after showScreen, 3 while the game screen is shown.
	 */
	public int screenState;
	/**
	 * Only its length, 12, is read here. A stageIndex at or past it selects mode 7 in
	 * dispatchEvent and removes item 0 of a mode-0 menu.
	 */
	public static final short[] stageIds;
	public static int menuHeight;
	private boolean initialized;
	/**
	 * Indexed by slot in selectLevel, so slot must stay below 12; levelTypes is indexed by
	 * GameState.typeIndex, which must stay below 9.
	 */
	private static final int[] levelCodes;
	private static final int[] levelTypes;
	/**
	 * Last slot configured by selectLevel; -1 forces the next selection to configure the level
	 * again.
	 */
	private static int lastLevel;
	public static final int[] commandCodes;
	private static final short[] cancelCodes;
	private static final short[] commonCodes;
	private static final short[] selectCodes;
	/**
	 * Set to 0 by command 1 and passed to ResourceLoader.setPendingIndex when the language is
	 * assigned.
	 */
	private static int initStep = -1;
	public static GameController instance;
	/**
	 * Monitor for the startup handshake: handleCommand waits on it and dispatchEvent notifies it.
	 */
	private static Object lock;
	private static int softKeyMode;

	public GameController() {
		this.pendingBack = false;
		this.lastIndex = -1;
		this.pendingScreen = null;
		this.screenState = 1;
		this.initialized = false;
		GameController.instance = this;
	}

	/**
	 * Reads string 1, after loading resource 34, as the language code. A case-insensitive "es"
	 * picks pack -28 with offset -5; any other code picks 24 with offset 0. The chosen pack is
	 * then loaded.
	 */
	private void loadLanguage() {
		ResourceLoader.getResource(34);
		this.language = ResourceLoader.getString(1);
		if (this.language.toLowerCase().equals("es")) {
			GameController.languageIndex = -28;
			GameController.langOffset = -5;
		} else {
			GameController.languageIndex = 24;
			GameController.langOffset = 0;
		}
		ResourceLoader.getResource(GameController.languageIndex);
	}

	/**
	 * Command 1 runs startup and blocks the caller twice: first until loadProgress reaches 5 (the
	 * language event has been handled), then, with loadStage at 5, until the splash sequence sets
	 * 7. Commands 2 and 3 pause and resume; command 4 refreshes GameState.
	 */
	public void handleCommand(final int id) {
		switch (id) {
		case 1:
			GameController.initStep = 0;
			ResourceHolder.post(3, this);
			ResourceLoader.getResource(25);
			synchronized (GameController.lock) {
				// Setting loadStage before checking progress lets either side run first. If the
				// language event already ran (progress 5 or more), event 6 is posted here to
				// continue the splashes. If not, dispatchEvent sees loadStage 4 and starts
				// dialogStep at 0 itself.
				GameController.loadStage = 4;
				if (GameController.loadProgress >= 5) {
					ResourceHolder.post(6, this);
				}
			}
			ResourceLoader.getResource(26);
			Menu.controller = this;
			GameState.reset();
			GameState.phase = 0;
			GameState.start();
			this.loadMenuResources();
			synchronized (GameController.lock) {
				// The loop guards against wait returning early, and interruptions are ignored.
				// Progress 3 does not release it; only 5 or more does.
				while (GameController.loadProgress <= 4) {
					try {
						GameController.lock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
			// With loadStage at 5, a later language event shows menu 43 instead of repeating the
			// handshake, and the final splash step notifies this wait. After waking, menu 39 is
			// shown, resource 25 is released and the menu resources are loaded again.
			synchronized (GameController.lock) {
				GameController.loadStage = 5;
				while (GameController.loadProgress < 7) {
					try {
						GameController.lock.wait();
					} catch (InterruptedException ex2) {
					}
				}
				this.showScreen(null);
				ResourceLoader.release(25);
				this.loadMenuResources();
			}
			break;
		case 2:
			// A pause while screenState is 1 is only recorded. Otherwise the current screen is
			// remembered (none when the game screen is up, state 3) and the display is cleared.
			if (this.screenState == 1) {
				this.pendingBack = true;
				return;
			}
			this.pendingBack = false;
			if (this.screenState == 3) {
				this.pendingScreen = null;
			} else {
				this.pendingScreen = ResourceHolder.current();
			}
			ResourceHolder.show(null, false);
			break;
		case 3:
			if (this.pendingBack) {
				return;
			}
			// In game state 3 a resume posts event 8; otherwise it shows the remembered screen
			// again if nothing is showing.
			if (this.screenState == 3) {
				ResourceHolder.post(8, this);
				break;
			}
			if (ResourceHolder.current() == null) {
				this.showScreen(this.pendingScreen);
				this.pendingScreen = null;
				return;
			}
			break;
		case 4:
			GameState.refresh();
			break;
		}
	}

	public void dispatchEvent(final int type, final Object source) {
		// The menu comes from the source, so item events reach the menu that owns them. It stays
		// null for any other source, so type 9, which calls menu.getSelected, needs a Menu or
		// MenuItem source.
		Menu menu = null;
		if (source instanceof Menu) {
			menu = (Menu) source;
		} else if (source instanceof MenuItem) {
			menu = ((MenuItem) source).owner;
		}
		splash: {
			switch (type) {
			case 2:
			case 3:
				// Types 2 and 3 assign the language and reload text resources 35 and 36. Before
				// loadStage reaches 5 they set loadProgress to 3, then to 5 after the switch,
				// which starts the splashes. Once loadStage is 5 they only show menu 43.
				ResourceHolder.show(Command.forId(-1), true);
				System.out.println("ASSIGN_LANGUAGE");
				ResourceLoader.setPendingIndex(GameController.initStep);
				this.loadLanguage();
				ResourceLoader.release(35);
				ResourceLoader.getResource(35);
				ResourceLoader.release(36);
				ResourceLoader.getResource(36);
				if (GameController.gameState != null) {
					GameState.dirty = true;
				}
				if (GameController.loadStage == 5) {
					ResourceHolder.show(Menu.forId(43), true);
					return;
				}
				synchronized (GameController.lock) {
					GameController.loadProgress = 3;
					GameController.lock.notify();
				}
				break;
			// Types 4 and 5 run the same handshake after the switch without changing the language.
			// Type 6, the splash step event, skips the handshake and only moves the splash on.
			case 4:
			case 5:
				break;
			case 6:
				break splash;
			case 7:
				ResourceHolder.quit();
				return;
			case 8:
				// Back to the menus: screenState 1, game resources released, menu resources
				// loaded, menu 39 shown.
				this.screenState = 1;
				ResourceHolder.show(Command.forId(-1), true);
				this.releaseGameResources();
				this.loadMenuResources();
				this.showScreen(null);
				return;
			case 24:
				// With progress made and a stage in range, menu 44 is shown instead; otherwise the game
				// resets as for type 20.
				if (GameController.hasProgress && GameState.stageIndex < GameController.stageIds.length) {
					ResourceHolder.show(Menu.forId(44), true);
					return;
				}
				// fall through
			case 20:
				GameState.phase = 0;
				GameState.halt();
				GameController.lastLevel = -1;
				GameState.clear();
				GameState.play("G", true);
				GameState.refresh();
				GameController.hasProgress = false;
				// fall through
			case 21:
				GameState.reset();
				// fall through
			case 9:
			// Index choice: types 20 and 24 restart at stageIndex in mode 3; type 12 uses
			// levelIndex and type 21 uses stageIndex; type 9 uses the menu selection, with mode 3
			// in phase 2 and mode 2 otherwise. Example for 21: stageIndex 12 with 12 stage ids
			// gives mode 7; stageIndex 3 with a non-empty stageTable row gives mode 6, and an
			// empty row gives 2.
			case 12:
				this.screenState = 1;
				int index;
				if (type == 20 || type == 24) {
					GameController.gameLoaded = false;
					GameState.mode = 3;
					index = GameState.stageIndex;
				} else if (type == 12 || type == 21) {
					index = GameState.levelIndex;
					if (type == 21) {
						index = GameState.stageIndex;
					}
					// The && binds first, so this runs for type 21 with a non-zero phase, or for
					// type 12 or 21 whenever mode is 0.
					if (type == 21 && GameState.phase != 0 || GameState.mode == 0) {
						GameState.phase = 0;
						GameController.gameLoaded = false;
						GameState.dirty = true;
						if (GameState.stageIndex >= GameController.stageIds.length) {
							GameState.mode = 7;
						} else if (GameState.stageTable[GameState.stageIndex].length > 0) {
							GameState.mode = 6;
						} else {
							GameState.mode = 2;
						}
					}
				} else {
					index = menu.getSelected();
					if (GameState.phase != 2) {
						GameState.mode = 2;
					} else {
						GameState.mode = 3;
					}
				}
				this.setupScreen(index);
				this.enterGame(index);
				return;
			case 11:
				GameState.clear();
				GameState.restore();
				GameState.play("G", true);
				GameController.hasProgress = false;
				GameState.mode = 0;
				GameState.previousMode = 0;
				GameState.nextMode = 0;
				ResourceHolder.show(Menu.forId(43), true);
				return;
			case 13:
			case 26:
				ResourceHolder.show(Menu.forId((type == 13) ? 48 : 49), true);
				return;
			case 15:
				// Game resources are released and the screen rebuilt only when the previous or
				// next mode is 1, 2, 3, 7 or 8. Between other modes, such as 4 to 6, the loaded
				// resources stay and only the mode changes before enterGame.
				final boolean changed = GameState.nextMode == 1 || GameState.previousMode == 1 || GameState.previousMode == 7
						|| GameState.nextMode == 7 || GameState.previousMode == 2 || GameState.nextMode == 2
						|| GameState.previousMode == 3 || GameState.nextMode == 3 || GameState.previousMode == 8
						|| GameState.nextMode == 8;
				this.screenState = 1;
				ResourceHolder.show(Command.forId(-1), true);
				if (changed) {
					this.releaseGameResources();
				}
				GameState.mode = GameState.nextMode;
				if (changed) {
					this.setupScreen(GameState.levelIndex);
				}
				this.enterGame(GameState.levelIndex);
				return;
			case 17:
				// Toggles sound and relabels item 2 with string 51 when sound is on and 50 when it
				// is off.
				GameState.soundOn = !GameState.soundOn;
				if (menu != null) {
					final MenuItem item = menu.getItem(2);
					final ItemStyle style = item.style;
					item.setText(ResourceLoader.getString(GameState.soundOn ? 51 : 50), style.color);
				}
				// refresh is bracketed so hasProgress keeps its value across it.
				final boolean temp = GameController.hasProgress;
				GameState.refresh();
				GameController.hasProgress = temp;
				return;
			case 22:
				// Same bracketing of refresh as type 17, then menu 43 is shown.
				final boolean temp2 = GameController.hasProgress;
				GameState.refresh();
				GameController.hasProgress = temp2;
				ResourceHolder.show(Menu.forId(43), true);
				return;
			case 23:
				GameState.phase = 0;
				GameState.halt();
				ResourceHolder.show(Menu.forId(41), true);
				return;
			case 27:
				GameState.refresh();
				return;
			default:
				return;
			}
			// loadProgress 5 releases handleCommand's first wait. dialogStep starts at 0 only if
			// handleCommand has already set loadStage to 4; otherwise it starts at -1, so one
			// extra step without a follow-up event is shown first.
			synchronized (GameController.lock) {
				GameController.loadProgress = 5;
				GameController.lock.notify();
				GameController.dialogStep = ((GameController.loadStage == 4) ? 0 : -1);
			}
		}

		// show the next splash screen, or finish the splash sequence
		if (GameController.dialogStep < 2) {
			// From -1 the next step is 0, shown with no follow-up event. Step 1 uses label 88 with
			// delay 30, and step 2 uses langOffset with delay 4000. Each of these two is given
			// next event 6, which comes back here until dialogStep is 2.
			GameController.loadProgress = 6;
			final int[] labels = { -1, 88, GameController.langOffset };
			final int[] bgColors = { 16777215, 0, 0 };
			final int[] delays = { 0, 30, 4000 };
			Command cmd;
			if (++GameController.dialogStep == 1) {
				cmd = Command.forIdColor(labels[GameController.dialogStep], bgColors[GameController.dialogStep]);
			} else {
				cmd = Command.create(labels[GameController.dialogStep], bgColors[GameController.dialogStep]);
			}
			if (GameController.dialogStep > 0) {
				cmd.setNextEvent(6);
				cmd.setDelay(delays[GameController.dialogStep]);
			}
			ResourceHolder.show(cmd, true);
		} else {
			// After the last splash, the shown Command posts no further event, and loadProgress 7
			// releases the second wait in handleCommand.
			if (ResourceHolder.current() instanceof Command) {
				((Command) ResourceHolder.current()).setNextEvent(-1);
			}
			synchronized (GameController.lock) {
				GameController.loadProgress = 7;
				if (GameController.loadStage == 5) {
					GameController.lock.notify();
				}
			}
		}
	}

	/**
	 * Shared placement comes first, then pruning by mode, then both soft keys are cleared except
	 * in mode 8. Example: entries 18 and 3 give menuHeight 18 - 3 + 4 = 19; with a title height of
	 * 15, position 7 gets (19 - 15 + 1) >> 1 = 2.
	 */
	public void layoutMenu(final Menu menu, final int mode) {
		if (mode != 8 && mode != 3) {
			menu.setCyclic(false);
		}
		if (mode == 0) {
			menu.setTitle(" ", -1);
		}
		GameController.menuHeight = ResourceLoader.readEntryValue(GameController.langOffset, 1)
				- ResourceLoader.readEntryValue(GameController.langOffset, 3) + 2 + 2;
		if (menu.titleHeight() > GameController.menuHeight) {
			GameController.menuHeight = menu.titleHeight();
		}
		if (GameController.menuHeight < 0) {
			GameController.menuHeight = 0;
		}
		menu.setPos(7, GameController.menuHeight - menu.titleHeight() + 1 >> 1);
		menu.setPos(11, 4);
		int dx = menu.titleHeight();
		dx += menu.getSpan(11);
		menu.setPos(13, GameState.screenWidth() - dx);
		menu.setPos(14, 4);
		switch (mode) {
		case 0:
			// Mode 0 keeps item 0 only when stageIndex is in range and GameState holds some mode
			// other than 0.
			if (GameState.stageIndex < GameController.stageIds.length
					&& (GameState.mode != 0 || GameState.nextMode != 0 || GameState.previousMode != 0)) {
				GameController.softKeyMode = 5;
			} else {
				menu.removeItem(0);
				GameController.softKeyMode = 4;
			}
			menu.setSelected(0);
			break;
		case 2:
			// In phase 0, mode 2 calls removeItem(1) twice. Item 0 is also removed when there is
			// no progress.
			switch (GameState.phase) {
			case 0:
				menu.removeItem(1);
				menu.removeItem(1);
				break;
			}
			if (!GameController.hasProgress) {
				menu.removeItem(0);
			}
			menu.setSelected(0);
			break;
		case 4:
			if (!GameState.soundOn) {
				final MenuItem item = menu.getItem(2);
				final ItemStyle style = item.style;
				item.setText(ResourceLoader.getString(50), style.color);
			} else {
				menu.removeItem(3);
			}
			if (!GameController.hasProgress) {
				final MenuItem item = menu.getItem(0);
				item.enabled = false;
			}
			break;
		case 10:
			// Mode 10 replaces item 0 with string 59 formatted with the MIDlet-Version property.
			final String str = ResourceHolder.midlet.getAppProperty("MIDlet-Version");
			final MenuItem item = new MenuItem(ResourceLoader.format(59, new String[] { str }), -1, menu);
			menu.removeItem(0);
			menu.add(item, 0);
			break;
		case 12:
			int i = 0;
			switch (GameState.phase) {
			case 2:
				menu.setTitle(ResourceLoader.getString(31), -1);
				// Unless locked, items from max(stageIndex, 1) to stageIds.length - 1 are
				// disabled, so item 0 stays enabled. Example: stageIndex 0 disables 1 to 11, and
				// stageIndex 5 disables 5 to 11. The menu needs at least 12 items.
				if (!GameState.locked) {
					i = ((GameState.stageIndex > 0) ? GameState.stageIndex : 1);
					while (i < GameController.stageIds.length) {
						final MenuItem item2 = menu.getItem(i);
						item2.enabled = false;
						++i;
					}
				}
				break;
			}
			break;
		}
		if (mode != 8) {
			menu.setSoftKey(null, 0);
			menu.setSoftKey(null, 1);
		}
	}

	public void paintMenu(final Graphics g, final Menu menu, final int x, final int y, final int width,
			final int height) {
		// Nothing is drawn until startup ends with loadProgress 7 and loadStage 5. An icon value
		// of -1 means no icon, and GameState.draw runs only when at least one icon is set.
		g.setClip(0, 0, 128, 128);
		final int[] softKeyIcons = { -1, -1 };
		if (GameController.loadProgress >= 7 && GameController.loadStage >= 5) {
			int value = 0;
			int offset = 2;
			int nameX = 0;
			menu.prepare();
			final int itemHeight = menu.itemHeight();
			menu.measure();
			int contentH = height - itemHeight;
			if (contentH < 0) {
				contentH = 0;
			}
			g.setColor(10272511);
			g.drawLine(0, menu.titleHeight(), 128, menu.titleHeight());
			int labelX = contentH >> 1;
			if (contentH <= 0) {
				labelX -= offset;
			}
			labelX += menu.titleHeight() + menu.getSpan(11);
			int nameY = itemHeight;
			if (contentH <= 0) {
				nameY += offset;
			}
			if (menu.mode == 0 || menu.mode == 12 || menu.mode == 4 || menu.mode == 2 || menu.mode == 3) {
				// blinkTimer restarts at 0 when the selection changes. Otherwise it adds the time
				// since the last paint until it reaches 500, and a negative or overshooting sum is
				// clamped to 500; for example, 480 plus a 40 ms frame gives 500.
				if (GameController.lastSelected != menu.getSelected()) {
					GameController.blinkTimer = 0;
					GameController.lastSelected = menu.getSelected();
				} else if (GameController.blinkTimer < 500) {
					GameController.blinkTimer += (int) (System.currentTimeMillis() - GameController.lastTickTime);
					if (GameController.blinkTimer > 500 || GameController.blinkTimer < 0) {
						GameController.blinkTimer = 500;
					}
				}
				GameController.lastTickTime = System.currentTimeMillis();
				value = 64;
				if (menu.mode == 0) {
					g.setColor(255, 255, 255);
					g.drawString("\u751f\u6b7b\u5361\u672c\u8c37", 35, 2, 0);
					softKeyIcons[0] = 4;
					softKeyIcons[1] = 5;
				} else {
					final MenuItem selectedItem = menu.getItem(GameController.lastSelected);
					// The left icon appears only when the selected item is enabled, so items
					// disabled in layoutMenu show no left key.
					if (selectedItem.enabled) {
						softKeyIcons[0] = 4;
					} else {
						softKeyIcons[0] = -1;
					}
					softKeyIcons[1] = 6;
				}
			} else if (menu.mode == 6 || menu.mode == 7 || menu.mode == 5 || menu.mode == 1) {
				softKeyIcons[0] = 8;
				softKeyIcons[1] = 9;
			} else {
				softKeyIcons[0] = -1;
				softKeyIcons[1] = 6;
			}
			g.setClip(0, 0, 128, 128);
			if (softKeyIcons[0] != -1 || softKeyIcons[1] != -1) {
				GameState.draw(g, false, false, softKeyIcons[0], softKeyIcons[1]);
			}
		}
	}

	public void paintItem(final Graphics g, final Menu menu, final MenuItem item, final int offsetX, final int offsetY,
			final int width, final int height) {
	}

	private void showScreen(final Screen screen) {
		// A null screen selects menu 39. In both cases screenState becomes 2 and any recorded
		// pause is cleared.
		if (screen == null) {
			ResourceHolder.show(Menu.forId(39), true);
		} else {
			ResourceHolder.show(screen, true);
		}
		this.screenState = 2;
		this.pendingBack = false;
	}

	private void enterGame(final int slot) {
		// Mode 1 enters the slot only once until gameLoaded is reset; other modes call update only
		// when dirty. A pause recorded in the meantime posts event 8 instead of showing the game.
		if (GameState.mode != 1) {
			if (GameState.dirty) {
				GameController.gameState.update();
			}
		} else if (!GameController.gameLoaded) {
			GameController.gameState.enter(slot);
			GameController.gameLoaded = true;
		}
		if (this.pendingBack) {
			ResourceHolder.post(8, this);
		} else {
			GameState.returnTo = 4;
			ResourceHolder.show(GameController.gameState, true);
			GameState.timer = 0;
			this.screenState = 3;
		}
	}

	private void loadMenuResources() {
		ResourceLoader.getResource(35);
		ResourceLoader.getResource(36);
		ResourceLoader.getResource(-31);
		ResourceLoader.getResource(29);
		ResourceLoader.getResource(GameController.languageIndex);
	}

	private void releaseResources() {
		this.releaseGameResources();
		ResourceLoader.release(35);
		ResourceLoader.release(36);
	}

	private void selectLevel(final int slot) {
		// levelIndex is always stored. The level is configured only in mode 1, and only when the
		// slot differs from lastLevel or phase is 2; for example, slot 3 gives setLevel(4, 3).
		GameState.levelIndex = slot;
		if (GameController.lastLevel != slot || GameState.phase == 2) {
			if (GameState.mode != 1) {
				return;
			}
			GameState.setLevel(GameController.levelCodes[slot], slot);
			GameState.setType(GameController.levelTypes[GameState.typeIndex]);
			GameController.lastLevel = slot;
		}
	}

	private void loadModeResources(final int slot) {
		// Mode 1 loads the select and cancel packs chosen by GameState indices plus the
		// non-negative common codes 29, 23 and 27. Modes 2 and 3 load 28 and fall into the default
		// set; modes 7 and 8 have their own sets.
		switch (GameState.mode) {
		case 1:
			ResourceLoader.getResource(GameController.selectCodes[GameState.selectIndex]);
			for (int i = 0; i < GameController.commonCodes.length; ++i) {
				if (GameController.commonCodes[i] >= 0) {
					ResourceLoader.getResource(GameController.commonCodes[i]);
				}
			}
			ResourceLoader.getResource(GameController.cancelCodes[GameState.cancelIndex]);
			break;
		case 2:
		case 3:
			ResourceLoader.getResource(28);
		default:
			ResourceLoader.getResource(29);
			ResourceLoader.getResource(-13);
			ResourceLoader.getResource(-37);
			ResourceLoader.getResource(27);
			break;
		case 7:
			ResourceLoader.getResource(-36);
			ResourceLoader.getResource(29);
			ResourceLoader.getResource(-13);
			break;
		case 8:
			ResourceLoader.getResource(29);
			ResourceLoader.getResource(-30);
			break;
		}
	}

	private void releaseGameResources() {
		// Releases pack 37, every command code and every GameState extra code. The last command
		// code is the languageIndex value at class initialisation, 24.
		ResourceLoader.release(37);
		for (int i = 0; i < GameController.commandCodes.length; ++i) {
			ResourceLoader.release(GameController.commandCodes[i]);
		}
		for (int i = 0; i < GameState.extraCodes.length; ++i) {
			ResourceLoader.release(GameState.extraCodes[i]);
		}
	}

	private void setupScreen(final int slot) {
		// Steps in order: a blank command screen covers the change, and game and text resources
		// are released before GameState.prepare. The GameState screen is created on first use.
		// selectLevel runs before the mode resources load, and modes other than 1 also load 35 and
		// 37 before commit.
		ResourceHolder.show(Command.forId(-1), true);
		this.releaseResources();
		GameState.prepare();
		if (GameController.gameState == null) {
			GameController.gameState = new GameState();
		}
		this.selectLevel(slot);
		this.loadModeResources(slot);
		if (GameState.mode != 1) {
			ResourceLoader.getResource(35);
			ResourceLoader.getResource(37);
		}
		GameState.commit();
	}

	static {
		// Startup begins at loadStage 1, loadProgress 1 and dialogStep -1. commandCodes reads
		// languageIndex after its field initialiser has already set it to 24.
		GameController.textTable = null;
		GameController.loadStage = 1;
		GameController.loadProgress = 1;
		GameController.lock = new Object();
		GameController.dialogStep = -1;
		GameController.gameLoaded = false;
		GameController.hasProgress = false;
		GameController.debugMode = false;
		GameController.gameState = null;
		GameController.instance = null;
		GameController.blinkTimer = 0;
		GameController.lastSelected = 0;
		GameController.lastTickTime = 0L;
		stageIds = new short[] { 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
		levelCodes = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		levelTypes = new int[] { 13, 14, 15, 16, 17, 18, 19, 20, 21 };
		GameController.lastLevel = -1;
		commandCodes = new int[] { -29, 27, -37, -12, -32, -11, -21, -22, -23, -35, 30, 31, 32, 33, -33, -8, -9, -10,
				-14, -34, 23, -7, 28, 29, -13, -36, -30, -31, GameController.languageIndex };
		cancelCodes = new short[] { -21, -22, -23, -24, -25, -26 };
		commonCodes = new short[] { -29, -37, -33, -14, -34, 29, 23, -7, -32, -35, 27, -11 };
		selectCodes = new short[] { 30, 31, 32, 33 };
		GameController.softKeyMode = 5;
	}
}
