/*
 * Splash screen that paints the intro view on a black 240x240 area. It hands over to screen 0 once
 * the intro frame counter hits 80.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen implements Screen{
	private IntroView view;
	public SplashScreen(){
		view=new IntroView(MainMIDlet.MID);
	}//end of constructor;
	public final void render(Graphics g) {
		g.setClip(0, 0, 240, 240);
		g.setColor(0);
		g.fillRect(0, 0, 240, 240);
		view.paint(g);	
	}
	public final void update() {
		// Needs exactly 80, so a counter that skips past 80 never triggers the switch.
		if(IntroView.introFrame==80)
			ScreenManager.requestScreen(0);
	}
	
}//end of class
