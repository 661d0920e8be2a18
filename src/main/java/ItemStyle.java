/**
 * Holds the colour a menu item's text is drawn in, white unless setText changes it.
 */
public class ItemStyle {

	public int color = 16777215;
}
