/**
 * Set while a resume after the host hid the game is pending; GameCanvas clears it on the key that
 * resumes.
 */
public final class ResumeState {
	/**
	 * Static, so the flag outlives any single canvas or screen.
	 */
	public static boolean pending = false;
}
