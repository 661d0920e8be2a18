/**
 * Holds one static flag shared between sprite drawing and GameState.
 */
public class ScreenState {

	/**
	 * Set by ResourceLoader.drawSprite when it draws a full-screen picture; GameState.prepare clears it.
	 */
	public static boolean busy;
}
