import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet that does nothing: booting the headless host with it sets up the device without
 * starting the game's own thread.
 */
public class TestMIDlet extends MIDlet {
	/**
	 * Empty: the tests step frames themselves through Host.
	 */
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
