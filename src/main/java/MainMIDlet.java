/*
 * Entry point that creates the game canvas and shows it. Platform pause and start calls pass on to
 * the canvas as hide and show notifications.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet{
	public GameCanvas mycanvas;
	public static MainMIDlet MID;
	
	public MainMIDlet(){	
		// Sets the static reference first, because other classes reach the MIDlet through MID.
		MID=this;
		mycanvas=new GameCanvas(MID);
		Display.getDisplay(this).setCurrent(mycanvas);
		
	}//end of constructor;
	
	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {
		mycanvas.hideNotify();	
	}

	protected void startApp() {
		mycanvas.showNotify();
	}
	final void quit() {
		try {
			// Tells the platform it is destroyed and then runs the empty destroyApp. Any exception
			// is printed rather than thrown.
			notifyDestroyed();
			destroyApp(true);			
			MID=null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("quit error");
		}
	}
	
	
}//end of class
