/*
 * Runs the in-game pause menu as a small state machine keyed by the static mode, with subState as
 * the highlighted item. Mode 0 draws an animated menu whose frame follows subState; the confirm
 * key stores the current level and shows a save notice, resumes the game, opens a controls help
 * page, or asks to return to the main screen. Because mode and subState are static, they persist
 * across instances until reset() clears them. The yes and no images are static and shared with
 * ExitConfirmScreen.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainMenuScreen {
    private Font font;

    private SaveManager saveData;

    private Vector menuFiles;

    private Actor menu;

    /**
     * View selector read by both render and update: 0 menu, 1 save notice, 3 blank, 4 controls
     * help, 5 return confirmation.
     */
    public static int mode;

    public static Image yesImage;

    private Image backImage;

    public static Image noImage;

    /**
     * Menu cursor kept in the range 0 to 3; it also serves as the frame index of the menu
     * animation.
     */
    private static int subState;

    /**
     * The help background is loaded only when missing, but the yes and no images are always
     * reloaded, replacing whatever ExitConfirmScreen may have stored.
     */
    public MainMenuScreen() {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.saveData = new SaveManager();
        this.menuFiles = new Vector();
        this.menuFiles.removeAllElements();
        this.menuFiles.addElement("/pmenu/popmenu.anu");
        this.menuFiles.addElement("/pmenu/p1.png");
        this.menuFiles.addElement("/pmenu/p2.png");
        // The actor is built from an animation file plus two sheets and always plays sequence 0
        // from the top-left corner.
        this.menu = new Actor(ScreenManager.gameContext.loadSprite(this.menuFiles), 0, 0);
        this.menu.setSequence(0);
        this.menu.setX(0);
        this.menu.setY(0);
        if (HelpScreen.helpBackground == null) {
            HelpScreen.helpBackground = ResourceLoader.loadImage("/helpbg.png");
        }
        this.backImage = ResourceLoader.loadImage("/isbackmenu/back.png");
        yesImage = ResourceLoader.loadImage("/isbackmenu/yes.png");
        noImage = ResourceLoader.loadImage("/isbackmenu/no.png");
    }

    public final void render(Graphics g) {
        g.setFont(this.font);
        switch (mode) {
            case 0:
                clearScreen(g);
                g.setClip(0, 0, 240, 320);
                g.drawImage(HelpScreen.helpBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                // The frame is reapplied on every paint, so a cursor change in update shows on the
                // next render.
                this.menu.setFrame(subState);
                this.menu.paint(g);
                break;

            case 1:
                // Mode 1 has no case in update; its only key handling is this call, which returns
                // to the menu when bit 65536 is pressed.
                this.saveData.clearProgressIfRequested();
                g.setClip(0, 0, 240, 320);
                g.drawImage(HelpScreen.helpBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(this.saveData.saveImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                // Anchored so the back hint's bottom-right corner meets the screen corner.
                g.drawImage(GameImages.backImage, 240 - GameImages.backImage.getWidth(), 320 - GameImages.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                clearScreen(g);
                g.setClip(0, 0, 240, 320);
                break;

            case 4:
                clearScreen(g);
                if (HelpScreen.helpBackground == null) {
                    HelpScreen.helpBackground = ResourceLoader.loadImage("/helpbg.png");
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(HelpScreen.helpBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                g.setFont(this.font);
                g.setColor(255, 255, 255);
                // Line n of the help text is drawn at y = n times the font height, using shifts
                // for 2, 4 and 8; with a height of 16 the eight lines sit at 16 through 128.
                g.drawString("导航键和2,8,4,6键", 5, this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString("分别对应上下左右", 5, this.font.getHeight() << 1, Graphics.TOP | Graphics.LEFT);
                g.drawString("连续按上可以二段跳", 5, this.font.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("按下键防御", 5, this.font.getHeight() << 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("中间键/5键攻击", 5, this.font.getHeight() * 5, Graphics.TOP | Graphics.LEFT);
                g.drawString("7键9键释放技能", 5, this.font.getHeight() * 6, Graphics.TOP | Graphics.LEFT);
                g.drawString("左软键暂停", 5, this.font.getHeight() * 7, Graphics.TOP | Graphics.LEFT);
                g.drawString("右软键菜单/开始", 5, this.font.getHeight() << 3, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.drawImage(GameImages.backImage, 240 - GameImages.backImage.getWidth(), 320 - GameImages.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.backImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                // Both hints sit 23 pixels above the bottom edge, yes at the left edge and no at
                // x=195.
                g.drawImage(yesImage, 0, 297, Graphics.TOP | Graphics.LEFT);
                g.drawImage(noImage, 195, 297, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    public final void update() {
        switch (mode) {
            case 0:
                // Bit 1024 moves up and bit 2048 moves down, wrapping at both ends: from 0 an up
                // press gives 3, from 3 a down press gives 0.
                if ((GameCanvas.pressedKeys & 1024) != 0) {
                    subState--;
                    if (subState == -1) {
                        subState = 3;
                    }
                }
                if ((GameCanvas.pressedKeys & 2048) != 0) {
                    subState++;
                    if (subState == 4) {
                        subState = 0;
                    }
                }
                // The confirm check runs after the moves in the same update, so a move and a
                // confirm in one frame act on the newly highlighted item.
                if ((GameCanvas.pressedKeys & 16384) != 0) {
                    switch (subState) {
                        case 0:
                            mode = 1;
                            // The level is written as a 4-byte int to the record store "level", in
                            // the same layout SaveManager reads. The mode is already 1, so the
                            // save notice appears even if the write fails and only a message is
                            // printed.
                            this.saveData.lock = GameScreen.getLevel();
                            try {
                                RecordStore record = RecordStore.openRecordStore("level", true);
                                ByteArrayOutputStream byte1 = new ByteArrayOutputStream();
                                DataOutputStream data = new DataOutputStream(byte1);
                                data.writeInt(this.saveData.lock);
                                System.out.println(new StringBuffer().append("lock is").append(this.saveData.lock).toString());
                                byte[] saveByte = byte1.toByteArray();
                                // Record IDs start at 1, so an existing first record is replaced
                                // in place and an empty store gets its first record.
                                if (record.getNumRecords() > 0) {
                                    record.setRecord(1, saveByte, 0, saveByte.length);
                                } else {
                                    record.addRecord(saveByte, 0, saveByte.length);
                                }
                                byte1.close();
                                record.closeRecordStore();
                            } catch (Exception error) {
                                System.out.println("Can't save Role RMS");
                            }
                            break;

                        case 1:
                            // The mode is left unchanged here; any switch away from the menu
                            // happens inside GameScreen.
                            GameScreen.resumeGame();
                            break;

                        case 2:
                            mode = 4;
                            break;

                        case 3:
                            mode = 5;
                            break;
                    }
                }
                break;

            case 3:
                // Both keys return to the menu; bit 65536 also resets the music state first.
                if ((GameCanvas.pressedKeys & 32768) != 0) {
                    mode = 0;
                }
                if ((GameCanvas.pressedKeys & 65536) != 0) {
                    ScreenManager.resetMusicState();
                    mode = 0;
                }
                break;

            case 4:
                if ((GameCanvas.pressedKeys & 65536) != 0) {
                    mode = 0;
                }
                break;

            case 5:
                // Leaves for screen 2 using the same showDialog and disableCleanup calls that
                // IntroScreen makes before its own hand-off.
                if ((GameCanvas.pressedKeys & 32768) != 0) {
                    ScreenManager.showDialog();
                    ScreenManager.disableCleanup();
                    ScreenManager.requestScreen(2);
                }
                if ((GameCanvas.pressedKeys & 65536) != 0) {
                    mode = 0;
                }
                break;
        }
    }

    /**
     * Returns to the menu view with the first item highlighted;
     * SaveManager.clearProgressIfRequested calls this from the save notice.
     */
    public static void reset() {
        subState = 0;
        mode = 0;
    }
}
