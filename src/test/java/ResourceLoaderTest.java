/*
 * Tests `ResourceLoader` against the packed resource file, after `Phone.start` has loaded it:
 * releasing and reloading ids, the load queue, and clipped sprite drawing. Each test calls `start`
 * itself, since JUnit fixes no test order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.Test;

/**
 * The packed resource file as ResourceLoader reads it, once the MIDlet has started.
 */
public class ResourceLoaderTest {

	@Test
	public void releaseClearsStringsAndImagesAndLoadingFillsThemAgain() {
		Phone.start();
		ResourceLoader.release(35);
		ResourceLoader.release(24);
		Assert.assertNull(ResourceLoader.getString(70));
		Assert.assertNull(ResourceLoader.images[0]);
		// String 51 survives releasing ids 35 and 24, so it must belong to neither.
		Assert.assertEquals("Sound: on", ResourceLoader.getString(51));
		ResourceLoader.getResource(35);
		ResourceLoader.getResource(24);
		Assert.assertEquals("A long way ahead.", ResourceLoader.getString(70));
		Assert.assertNotNull(ResourceLoader.images[0]);
		Assert.assertEquals("Version 2.0", ResourceLoader.format(59, new String[] { "2.0" }));
	}

	@Test
	public void queueLoadsEachIdOnceInOnePass() {
		Phone.start();
		// Releases ids 12 down to 1 and queues each one twice, plainly and negated, then queues 5
		// again; a single `loadQueued` must still load each one.
		for (int id = 12; id >= 1; --id) {
			ResourceLoader.release(id);
			ResourceLoader.enqueue(id);
			ResourceLoader.enqueue(-id);
		}
		ResourceLoader.enqueue(5);
		ResourceLoader.loadQueued();
		for (int id = 1; id <= 12; ++id) {
			final byte[] level = (byte[]) ResourceLoader.getLoaded(id);
			// For id 10 this expects {9 % 9, 9 % 4, 9 % 6} = {0, 1, 3}.
			Assert.assertArrayEquals(new byte[] { (byte) ((id - 1) % 9), (byte) ((id - 1) % 4), (byte) ((id - 1) % 6) }, level);
		}
	}

	@Test
	public void spritesDrawInsideTheClipAndReadTheirFields() {
		Phone.start();
		// The logo, 64 x 24 anchored at its centre: height less anchor y.
		Assert.assertEquals(12, ResourceLoader.readEntryValue(0, 1) - ResourceLoader.readEntryValue(0, 3));
		final Image image = Image.createImage(128, 128);
		final Graphics g = image.getGraphics();
		g.setClip(0, 0, 64, 128);
		// Centred at x 64, the 64-wide logo spans x 32 to 95; the clip keeps only 32 to 63, and
		// the clip itself must be left unchanged.
		ResourceLoader.drawSprite(64, 64, 0, g, false);
		Assert.assertEquals(64, g.getClipWidth());
		final int[] row = new int[128];
		// Reads the single row y = 64, where 31 and 64 stay white and 32 and 63 are drawn.
		image.getRGB(row, 0, 128, 0, 64, 128, 1);
		Assert.assertEquals(16777215, row[31] & 16777215);
		Assert.assertNotEquals(16777215, row[32] & 16777215);
		Assert.assertNotEquals(16777215, row[63] & 16777215);
		Assert.assertEquals(16777215, row[64] & 16777215);
	}
}
