/*
 * Goes home, selects Exit and fires it, then waits until MicroEmulator's MIDletBridge has no
 * context left for the MIDlet.
 */
import org.junit.Assert;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet, so it runs in a JVM of its own.
 */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() {
		Phone.home();
		Phone.select("Exit");
		ResourceHolder.instance.keyPressed(-6);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(ResourceHolder.midlet) == null);
	}
}
