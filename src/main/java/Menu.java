/*
 * Builds menus from a static table, then draws and steers them on the 128 by 128 screen. forId
 * turns a table row into items with strings from ResourceLoader, then hands the menu to
 * Menu.controller.layoutMenu for its mode. paint keeps the selected row in view and calls the
 * controller's paintItem and paintMenu after its own drawing. Keys either move the selection over
 * enabled items or run an action: post an event, open another menu, or do nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu extends Screen {

	public static GameController controller;
	/**
	 * Per menu: id, mode, title string (-1 none), back action, then pairs of item string and action.
	 * An action >= 0 is posted as an event, one below -1 opens menu -action, -1 does nothing.
	 */
	private static final short[][] table = { { 39, 0, -1, 7, 2, 12, 3, 24, 4, 26, 5, 13, 6, -45, 7, 7 },
			{ 43, 2, 8, 8, 2, 12, 4, 26, 10, 21, 3, 24, 5, 13, 7, 7 },
			{ 41, 3, 9, 12, 2, 12, 10, 21, 11, 8, 12, 11 },
			{ 44, 5, 3, 8, 25, 20 },
			{ 48, 4, 5, 22, 26, 27, 27, 2, 51, 17, 28, -46 },
			{ 49, 12, 4, -39, 13, 9, 14, 9, 15, 9, 16, 9, 17, 9, 18, 9, 19, 9, 20, 9, 21, 9, 22, 9, 23, 9, 24, 9 },
			{ 45, 10, 6, -39, 59, -1, 29, -1 },
			{ 46, 8, 28, -48, 30, -1, 32, -1, 33, -1 } };
	public int mode;
	final Vector items = new Vector();
	/**
	 * Layout slots: 7 the title's y, 11 the gap under the title, 13 the item area's height, 14 the items'
	 * left margin.
	 */
	private final int[] spans = new int[15];
	private final String[] softKeys = new String[2];
	String title;
	private int titleColor = 16777215;
	private int back;
	private int selected;
	/**
	 * Index of the first row drawn; measure moves it so the selected row stays visible.
	 */
	private int top;
	private boolean cyclic = true;
	private Font font;

	public static Menu forId(final int id) {
		int row = 0;
		// The id must be in the table, because the search has no end check.
		while (Menu.table[row][0] != id) {
			++row;
		}
		final short[] data = Menu.table[row];
		final Menu menu = new Menu();
		menu.mode = data[1];
		if (data[2] >= 0) {
			menu.title = ResourceLoader.getString(data[2]);
		}
		menu.back = data[3];
		for (int i = 4; i < data.length; i += 2) {
			menu.items.addElement(new MenuItem(ResourceLoader.getString(data[i]), data[i + 1], menu));
		}
		// Runs after every item exists, so the controller sees the full list.
		Menu.controller.layoutMenu(menu, menu.mode);
		return menu;
	}

	public int getSelected() {
		return this.selected;
	}

	public void setSelected(final int index) {
		this.selected = index;
	}

	public MenuItem getItem(final int index) {
		return (MenuItem) this.items.elementAt(index);
	}

	public void add(final MenuItem item, final int index) {
		this.items.insertElementAt(item, index);
	}

	public void removeItem(final int index) {
		this.items.removeElementAt(index);
	}

	public void setCyclic(final boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTitle(final String text, final int color) {
		this.title = text;
		this.titleColor = (color == -1) ? 16777215 : color;
	}

	public int titleHeight() {
		return Font.getDefaultFont().getHeight();
	}

	public void setPos(final int slot, final int value) {
		this.spans[slot] = value;
	}

	public int getSpan(final int slot) {
		return this.spans[slot];
	}

	/**
	 * A label drawn at the bottom corner of side (0 left, 1 right); null draws none.
	 */
	public void setSoftKey(final String label, final int side) {
		this.softKeys[side] = label;
	}

	public void prepare() {
		this.font = Font.getDefaultFont();
	}

	public int itemHeight() {
		return this.font.getHeight() + 2;
	}

	/**
	 * Scrolls so that the selected row lies in the item area.
	 */
	public void measure() {
		// With spans[13] at 60 and an item height of 14, 4 rows fit; top 0 with selected 6 makes
		// top 3, so rows 3 to 6 show. At least one row counts even when the area is smaller than
		// an item.
		final int rows = Math.max(1, this.spans[13] / this.itemHeight());
		if (this.selected < this.top) {
			this.top = this.selected;
		} else if (this.selected >= this.top + rows) {
			this.top = this.selected - rows + 1;
		}
	}

	public void paint(final Graphics g) {
		this.prepare();
		this.measure();
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setFont(this.font);
		if (this.title != null) {
			g.setColor(this.titleColor);
			g.drawString(this.title, 64, this.spans[7], Graphics.HCENTER | Graphics.TOP);
		}
		final int height = this.itemHeight();
		final int areaTop = this.titleHeight() + this.spans[11];
		// Rows start below the title height plus the gap. They stop when the next row would pass
		// the bottom of the item area.
		for (int i = this.top, y = areaTop; i < this.items.size() && y + height <= areaTop + this.spans[13]; ++i, y += height) {
			final MenuItem item = this.getItem(i);
			if (i == this.selected) {
				g.setColor(4210816);
				g.fillRect(0, y, 128, height);
			}
			// Disabled items use a fixed colour in place of their style's colour.
			g.setColor(item.enabled ? item.style.color : 8421504);
			g.drawString(item.text, this.spans[14], y + 1, Graphics.LEFT | Graphics.TOP);
			Menu.controller.paintItem(g, this, item, this.spans[14], y, 128, height);
		}
		g.setColor(16777215);
		if (this.softKeys[0] != null) {
			g.drawString(this.softKeys[0], 0, 128, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (this.softKeys[1] != null) {
			g.drawString(this.softKeys[1], 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
		}
		Menu.controller.paintMenu(g, this, 0, 0, 128, 128);
	}

	public void keyPressed(final int key) {
		if (key == -7) {
			this.act(this.back, this);
			return;
		}
		// Key -6 counts as fire.
		final int action = (key == -6) ? Canvas.FIRE : ResourceHolder.instance.getGameAction(key);
		// The menu needs at least one item, since the selected one is fetched for every key.
		final MenuItem item = this.getItem(this.selected);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			this.move((action == Canvas.UP) ? -1 : 1);
		} else if (action == Canvas.FIRE && item.enabled) {
			this.act(item.action, item);
		}
	}

	/**
	 * Moves the selection to the next enabled item in the direction step, wrapping only while cyclic.
	 */
	private void move(final int step) {
		// Take a menu that does not wrap, with items 3 to 11 disabled: down from 2 walks on to 12,
		// leaves the range and returns, so 2 stays selected. With wrap, up from 0 in four items
		// gives (-1 + 4) % 4 = 3. If no other item is enabled, the loop ends back on selected.
		int i = this.selected;
		do {
			i += step;
			if (i < 0 || i >= this.items.size()) {
				if (!this.cyclic) {
					return;
				}
				i = (i + this.items.size()) % this.items.size();
			}
		} while (!this.getItem(i).enabled && i != this.selected);
		this.selected = i;
	}

	private void act(final int action, final Object source) {
		// Action -1 falls through both tests and does nothing. An action of -2 or lower builds
		// menu -action and shows it without an immediate repaint.
		if (action >= 0) {
			ResourceHolder.post(action, source);
		} else if (action < -1) {
			ResourceHolder.show(Menu.forId(-action), false);
		}
	}
}
