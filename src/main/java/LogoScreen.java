import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the opening animation, then waits for any key.
 */
public final class LogoScreen implements Screen {
    private Vector cgFiles;

    private Actor cg;

    private Image keyImage;

    public LogoScreen() {
        this.cgFiles = new Vector();
        // Order matters: the .anu descriptor comes first and the images follow in the order it
        // expects.
        this.keyImage = ResourceLoader.loadImage("/key_img.png");
        this.cgFiles.addElement("/CG/cg2.anu");
        this.cgFiles.addElement("/CG/boy.png");
        this.cgFiles.addElement("/CG/girl.png");
        this.cgFiles.addElement("/CG/map1.png");
        this.cgFiles.addElement("/CG/map2.png");
        this.cgFiles.addElement("/CG/map3.png");
        this.cgFiles.addElement("/CG/map4.png");
        this.cgFiles.addElement("/CG/bg1.png");
        this.cgFiles.addElement("/CG/bg2.png");
        this.cgFiles.addElement("/CG/lei.png");
        this.cgFiles.addElement("/CG/1.png");
        this.cgFiles.addElement("/CG/2.png");
        this.cgFiles.addElement("/CG/3.png");
        this.cgFiles.addElement("/CG/4.png");
        this.cgFiles.addElement("/CG/5.png");
        this.cgFiles.addElement("/CG/6.png");
        this.cg = new Actor(ScreenManager.gameContext.loadSprite(this.cgFiles), 0, 0);
        this.cg.setSequence(0);
        this.cg.setFrame(0);
        this.cg.setX(0);
        this.cg.setY(0);
    }

    public final void update() {
        this.cg.advance();
        // A negative loop frame, set on every frame, stops the animation on its last frame; then
        // isVisible turns false and the screen starts accepting keys.
        this.cg.setLoopFrame(-1);
        // Once the animation is over, any key leaves the screen
        if (!this.cg.isVisible() && GameCanvas.pressedKeys != 0) {
            ScreenManager.disableCleanup();
            ScreenManager.showDialog();
            ScreenManager.requestScreen(2);
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.cg.paint(g);
        // Depends on whether the current millisecond is even, so the key hint flickers unevenly
        // instead of at a fixed rate.
        if (!this.cg.isVisible() && System.currentTimeMillis() % 2L == 0L) {
            g.drawImage(this.keyImage, 120 - this.keyImage.getWidth() / 2, 320 - this.keyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void releaseResources() {
        this.cgFiles = null;
        // cg is nulled after release, so update or render after this would fail.
        this.cg.release();
        this.cg = null;
        System.gc();
        System.out.println("clean resource in screen of logo_screen");
    }
}
