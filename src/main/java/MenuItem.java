/**
 * A menu row: its text, whether it can be chosen, its colour style, the Menu it belongs to, and
 * the action run when it is fired.
 */
public class MenuItem {

	public final Menu owner;
	public final ItemStyle style = new ItemStyle();
	public boolean enabled = true;
	/**
	 * An event posted with this item as source when >= 0; below -1 it opens menu -action; -1 does nothing.
	 */
	final int action;
	String text;

	public MenuItem(final String text, final int action, final Menu owner) {
		this.text = text;
		this.action = action;
		this.owner = owner;
	}

	public void setText(final String text, final int color) {
		this.text = text;
		this.style.color = color;
	}
}
