import javax.microedition.lcdui.Graphics;

/**
 * Holds the current screen and switches to the one a screen requests. Screen ids: 0 logo, 1
 * splash, 2 title menu, 3 hud, 4 help, 7 battle, 8 credits, 9 game channel, 10 exit confirm, 11
 * intro, 12 last screen. A request is built after the current screen's update; when a dialog was
 * shown for it, the loading runs to its end first, and the current screen is still updated while
 * the loading is drawn in its place.
 */
public final class ScreenManager {
	public static LoadingScreen dialog;
	public static ResourceLoader gameContext;
	public static GameScreen battleScreen;
	public static boolean musicOn = true;

	static Screen current;
	private static int currentId;
	private static Screen next;
	private static int nextId = -1;
	private static int requestedId = -1;
	private static boolean dialogShown;
	private static boolean cleanup;
	private static boolean battleEntered;

	public ScreenManager() {
		gameContext = new ResourceLoader();
		dialog = new LoadingScreen();
		requestedId = -1;
		next = null;
		nextId = -1;
		dialogShown = false;
		battleEntered = false;
		currentId = 1;
		current = new SplashScreen();
	}

	public final void update() {
		// The current screen updates first, so a request it makes is taken up in the same frame.
		current.update();
		if (requestedId != -1) {
			nextId = requestedId;
			requestedId = -1;
			// An unknown id gives null, so the request is dropped and the current screen carries
			// on.
			next = createScreen(nextId);
		}
		if (next != null) {
			if (dialogShown) {
				dialog.update();
			}
			// The requested screen takes over once its loading has finished, or at once when no
			// dialog was shown for it.
			if (!dialogShown || dialog.isFinished()) {
				// next equals current when 7 is requested while 7 runs, and releasing it then
				// would free the screen being kept.
				if (cleanup && next != current) {
					release(current);
				}
				if (nextId == 7) {
					// Once set, battleEntered is never cleared, and isReturningToLevel relies on
					// it.
					battleEntered = true;
				}
				current = next;
				currentId = nextId;
				next = null;
				nextId = -1;
				dialogShown = false;
			}
		}
	}

	public final void render(Graphics g) {
		// While the loading runs, it is drawn in place of the current screen, which is still being
		// updated.
		if (next != null && dialogShown) {
			dialog.render(g);
		} else {
			current.render(g);
		}
	}

	/**
	 * A request for 7 while 7 is current is a level change, so the same GameScreen stays.
	 */
	private static Screen createScreen(int id) {
		switch (id) {
		case 0:
			return new LogoScreen();
		case 1:
			return new SplashScreen();
		case 2:
			return new MnumScreen();
		case 3:
			return new HudOverlay();
		case 4:
			return new HelpScreen();
		case 7:
			// currentId is still the screen before the switch at this point.
			if (currentId != 7) {
				battleScreen = new GameScreen();
			}
			return battleScreen;
		case 8:
			return new CreditsScreen();
		case 9:
			return new PlatformLinkScreen();
		case 10:
			return new ExitConfirmScreen();
		case 11:
			return new IntroScreen();
		case 12:
			return new MoreGamesScreen();
		default:
			System.out.println("no screen of id " + id);
			return null;
		}
	}

	private static void release(Screen screen) {
		if (screen instanceof MnumScreen) {
			((MnumScreen) screen).release();
		} else if (screen instanceof LogoScreen) {
			((LogoScreen) screen).releaseResources();
		} else if (screen instanceof IntroScreen) {
			((IntroScreen) screen).releaseResources();
		} else if (screen instanceof HelpScreen) {
			((HelpScreen) screen).release();
		} else if (screen instanceof GameScreen) {
			((GameScreen) screen).release();
		}
	}

	public static void requestScreen(int id) {
		requestedId = id;
	}

	public static void showDialog() {
		// Called with no request pending, the flag stays set until a later request, and that
		// switch then waits for this loading.
		dialog.reset();
		dialogShown = true;
	}

	public static void setLoadingSteps(int steps) {
		dialog.setTotalSteps(steps);
	}

	public static void enableCleanup() {
		cleanup = true;
	}

	public static void disableCleanup() {
		cleanup = false;
	}

	public static boolean isEnteringBattle() {
		// nextId is -1 outside a pending switch, so these checks can be true only between a
		// request and its switch.
		return nextId == 7 && currentId != 7;
	}

	public static boolean isInBattle() {
		return nextId == 7 && currentId == 7;
	}

	public static boolean isReturningToLevel() {
		return isEnteringBattle() && battleEntered;
	}

	/**
	 * The game has no sound; this only turns the music flag back on.
	 */
	public static void resetMusicState() {
		musicOn = true;
	}
}
