import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Test support: boots MicroEmulator headless once per JVM, records what the game asks of the host
 * (platform requests, quitting), and steps frames the way GameCanvas does.
 */
final class Host implements MicroEmulator {
	static Host host;
	static Vector requests = new Vector();
	static int quits;
	static Image screen;
	private final MicroEmulator real;

	private Host(MicroEmulator real) {
		this.real = real;
	}

	static synchronized void boot() {
		// Booting happens once per JVM, and later calls return at once.
		if (host != null) {
			return;
		}
		// Headless mode must be set before the emulator starts.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "TestMIDlet"});
		host = new Host(MIDletBridge.getMicroEmulator());
		// The real emulator is wrapped so that quits and platform requests are recorded and
		// everything else is passed on.
		MIDletBridge.setMicroEmulator(host);
		screen = Image.createImage(240, 320);
	}

	/** One frame with these keys pressed (and held), as GameCanvas sets them. */
	static void press(int keys) {
		// Pressed and held are set alike and released is cleared, so a single call acts as a tap.
		GameCanvas.pressedKeys = keys;
		GameCanvas.heldKeys = keys;
		GameCanvas.releasedKeys = 0;
	}

	static void noKeys() {
		press(0);
	}

	/** Runs n frames of the screen manager: update, then render, as the game loop does. */
	static void frames(ScreenManager game, int n) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++) {
			game.update();
			game.render(g);
			// Keys are cleared after every frame, so one press lasts one frame.
			noKeys();
		}
	}

	/** A private field of an object, or a static one of a class. */
	static Object get(Object owner, String name) {
		try {
			// getDeclaredField sees only the class's own fields, not inherited ones.
			Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object owner, String name) {
		// The field must hold an Integer, or the cast throws.
		return ((Integer) get(owner, name)).intValue();
	}

	/** A MainMIDlet without its constructor, so no game thread starts; for the host requests. */
	static MainMIDlet midlet() throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance runs no constructor.
		return (MainMIDlet) ((sun.misc.Unsafe) f.get(null)).allocateInstance(MainMIDlet.class);
	}

	public RecordStoreManager getRecordStoreManager() {
		return real.getRecordStoreManager();
	}

	public Launcher getLauncher() {
		return real.getLauncher();
	}

	public String getAppProperty(String key) {
		return real.getAppProperty(key);
	}

	public InputStream getResourceAsStream(String name) {
		return real.getResourceAsStream(name);
	}

	/** Counts the quit; the bridge then drops the context, so this thread keeps it for resources. */
	public void notifyDestroyed(MIDletContext context) {
		quits++;
		MIDletBridge.setThreadMIDletContext(context);
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public int checkPermission(String permission) {
		return real.checkPermission(permission);
	}

	public boolean platformRequest(String url) {
		requests.addElement(url);
		// The URL is only recorded, and false is returned.
		return false;
	}
}
