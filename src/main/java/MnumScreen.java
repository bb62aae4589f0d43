/*
 * Runs the title menu as a small state machine driven by GameCanvas.pressedKeys. State 1 cycles
 * five main entries shown as frames of one sprite, and either opens the two-entry sub menu (state
 * 2) or requests another screen. State 2 starts play by requesting screen 11. State 0 shows a
 * blinking key prompt until any key arrives. The constructor loads the sprites and images and
 * reads the save through SaveManager, whose lock value decides which sub-menu hint is shown and
 * whether entry 1 may start. release drops the references.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MnumScreen implements Screen {
    /**
     * 0 key prompt, 1 main menu, 2 sub menu. The constructor starts in 1.
     */
    private int state;
    private Image background;
    private Image keyImage;
    private Font font;
    private Actor mainSprite;
    private Vector resourcePaths;
    private int mainSelection;
    private Vector menuPaths;
    private Actor subSprite;
    private int subSelection;
    /**
     * True when SaveManager's lock is 0 after load. It picks the hint drawn in the sub menu and
     * blocks confirming sub entry 1.
     */
    private boolean hasRecord;
    private Image footer;
    /**
     * Lets update() change the main sprite frame only when the selection has moved.
     */
    private int lastSelection;
    private int scrollOffset;

    public MnumScreen() {
        this.resourcePaths = new Vector<String>();
        this.menuPaths = new Vector<String>();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.hasRecord = false;
        this.state = 1;
        // Loading progress is reported as 0 and 60, then 80 after the main sprite, then 100 after
        // the key image.
        ScreenManager.setLoadingSteps(0);
        ScreenManager.setLoadingSteps(60);
        this.resourcePaths.addElement("/mnum.anu");
        this.resourcePaths.addElement("/mnum_1.png");
        this.resourcePaths.addElement("/mnum_2.png");
        this.background = ResourceLoader.loadImage("/back_1.png");
        // Built by gameContext.loadSprite from the three paths above and placed at (83, 76). Its
        // frame number equals the main selection.
        this.mainSprite = new Actor(ScreenManager.gameContext.loadSprite(this.resourcePaths), 0, 0);
        this.mainSprite.setSequence(0);
        this.mainSprite.setFrame(0);
        this.mainSprite.setX(83);
        this.mainSprite.setY(76);
        ScreenManager.setLoadingSteps(80);
        this.lastSelection = this.mainSelection = 0;
        this.keyImage = ResourceLoader.loadImage("/key_img.png");
        ScreenManager.setLoadingSteps(100);
        // The save must be loaded before lock is read at the end of the constructor.
        SaveManager.getInstance().load();
        this.menuPaths.addElement("/menu2/menu2.anu");
        this.menuPaths.addElement("/menu2/1.png");
        this.menuPaths.addElement("/menu2/2.png");
        // Sub-menu sprite at (0, 0). Its frame number equals subSelection.
        this.subSprite = new Actor(ScreenManager.gameContext.loadSprite(this.menuPaths), 0, 0);
        this.subSprite.setSequence(0);
        this.subSprite.setFrame(0);
        this.subSprite.setX(0);
        this.subSprite.setY(0);
        this.footer = ResourceLoader.loadImage("/img_back.png");
        if (SaveManager.getInstance().lock == 0) {
            this.hasRecord = true;
            return;
        }
        this.hasRecord = false;
    }

    @Override
    public final void render(Graphics g) {
        // Each menu state repaints the whole screen in black first, so nothing from the previous
        // frame remains.
        if (this.state == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.mainSprite.paint(g);
        }
        if (this.state == 0) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // The prompt is drawn only on frames where the millisecond clock is even, which makes
            // it blink.
            if (System.currentTimeMillis() % 2L == 0L) {
                g.drawImage(this.keyImage, 120 - this.keyImage.getWidth() / 2, 320 - this.keyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.state == 2) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The footer strip sits at y 297, near the bottom of the 320-pixel screen.
            g.drawImage(this.footer, 0, 297, Graphics.TOP | Graphics.LEFT);
            this.subSprite.paint(g);
            // The hint is centered at x 120 and sits at y = 160 + twice the font height, which is
            // 184 for a 12-pixel font. It uses outline 0xFF0000 and text colour -1, whose low 24
            // bits are all set.
            if (this.subSelection == 0 && !this.hasRecord) {
                this.drawScrollingText(g, "\u63d0\u793a:\u65b0\u6e38\u620f\u5c06\u4f1a\u6e05\u9664\u8bb0\u5f55!", 120, 160 + (this.font.getHeight() << 1), Graphics.BOTTOM | Graphics.HCENTER, -1, 16711680);
            }
            if (this.subSelection == 1 && this.hasRecord) {
                this.drawScrollingText(g, "\u63d0\u793a:\u6ca1\u6709\u8bb0\u5f55\uff01", 120, 160 + (this.font.getHeight() << 1), Graphics.BOTTOM | Graphics.HCENTER, -1, 16711680);
            }
        }
    }

    /**
     * Marquee text with a one-pixel outline. The offset moves 2 px left per call and wraps from
     * below -240 back to +240, so one full pass takes 240 calls. The anchor argument is ignored
     * and BOTTOM | HCENTER is always used. The offset is shared, so switching hints keeps the
     * current scroll position.
     */
    private void drawScrollingText(Graphics g, String text, int centerX, int y, int anchor, int textColor, int outlineColor) {
        this.scrollOffset -= 2;
        if (this.scrollOffset < -240) {
            this.scrollOffset = 240;
        }
        g.setFont(this.font);
        g.setColor(outlineColor);
        g.drawString(text, centerX - 1 + this.scrollOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(text, centerX + 1 + this.scrollOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(text, centerX + this.scrollOffset, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(text, centerX + this.scrollOffset, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(textColor);
        g.drawString(text, centerX + this.scrollOffset, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    @Override
    public final void update() {
        // The sub menu is handled before the main menu. The confirm press that opens it in state 1
        // is therefore not also taken as a confirm inside it in the same frame.
        if (this.state == 2) {
            this.subSprite.setSequence(0);
            this.subSprite.setFrame(this.subSelection);
            // Bit 0x8000 returns to the main menu.
            if ((GameCanvas.pressedKeys & 0x8000) != 0) {
                this.state = 1;
            }
            // Two entries wrap: 0 minus one becomes 1, and 1 plus one becomes 0.
            if ((GameCanvas.pressedKeys & 0x400) != 0 || (GameCanvas.pressedKeys & 4) != 0) {
                this.subSelection--;
                if (this.subSelection == -1) {
                    this.subSelection = 1;
                }
            }
            if ((GameCanvas.pressedKeys & 0x800) != 0 || (GameCanvas.pressedKeys & 0x100) != 0) {
                this.subSelection++;
                if (this.subSelection == 2) {
                    this.subSelection = 0;
                }
            }
            // Confirming entry 0 saves through SaveManager, then requests screen 11 with cleanup
            // disabled. Entry 1 does the same without saving, and only when hasRecord is false.
            if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
                if (this.subSelection == 0) {
                    SaveManager.getInstance().save();
                    ScreenManager.requestScreen(11);
                    ScreenManager.disableCleanup();
                }
                if (this.subSelection == 1 && !this.hasRecord) {
                    ScreenManager.requestScreen(11);
                    ScreenManager.disableCleanup();
                }
            }
        }
        if (this.state == 1) {
            // Five entries wrap: 0 minus one becomes 4, and 4 plus one becomes 0.
            if ((GameCanvas.pressedKeys & 0x400) != 0 || (GameCanvas.pressedKeys & 4) != 0) {
                this.mainSelection--;
                if (this.mainSelection == -1) {
                    this.mainSelection = 4;
                }
            }
            if ((GameCanvas.pressedKeys & 0x800) != 0 || (GameCanvas.pressedKeys & 0x100) != 0) {
                this.mainSelection++;
                if (this.mainSelection == 5) {
                    this.mainSelection = 0;
                }
            }
            if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
                // Entry 0 opens the sub menu. Entries 1 to 4 request screens 4, 8, 9 and 10 with
                // cleanup enabled.
                switch (this.mainSelection) {
                    case 0: {
                        this.state = 2;
                        break;
                    }
                    case 1: {
                        ScreenManager.requestScreen(4);
                        ScreenManager.enableCleanup();
                        break;
                    }
                    case 2: {
                        ScreenManager.requestScreen(8);
                        ScreenManager.enableCleanup();
                        break;
                    }
                    case 3: {
                        ScreenManager.requestScreen(9);
                        ScreenManager.enableCleanup();
                        break;
                    }
                    case 4: {
                        ScreenManager.requestScreen(10);
                        ScreenManager.enableCleanup();
                    }
                }
            }
            if (this.lastSelection != this.mainSelection) {
                this.mainSprite.setSequence(0);
                this.mainSprite.setFrame(this.mainSelection);
                this.lastSelection = this.mainSelection;
            }
        }
        // Any set key bit leaves the prompt for the main menu.
        if (this.state == 0 && GameCanvas.pressedKeys != 0) {
            this.state = 1;
        }
    }

    /**
     * An exception while dropping references is printed, and the final message is logged either
     * way.
     */
    public final void release() {
        try {
            this.keyImage = null;
            this.resourcePaths = null;
            this.mainSprite.release();
            this.background = null;
            this.mainSprite = null;
            this.footer = null;
            this.subSprite = null;
            this.menuPaths = null;
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("error in clean resource in mnum_screen");
        }
        System.out.println("clean resource in mnum_screen");
    }
}
