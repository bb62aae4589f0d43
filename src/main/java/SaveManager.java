/*
 * Keeps one int level value in the record store "level", as a 4-byte int in record 1, and loads
 * the images the save notice needs. load copies a stored value into lock, getLock reloads before
 * returning it, and save writes 0 but only over a record that already exists. MainMenuScreen
 * writes the same record layout itself and sets lock directly. getInstance offers one shared
 * lazily created instance, while MainMenuScreen builds its own.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SaveManager {
    public Image saveImage;

    /**
     * Package-visible so MainMenuScreen can set it before its own write; it stays 0 until load
     * finds a record.
     */
    int lock = 0;

    private static SaveManager instance;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }

    /**
     * Shared images are filled only when still null, while the save image is loaded anew for each
     * instance.
     */
    public SaveManager() {
        if (HelpScreen.helpBackground == null) {
            HelpScreen.helpBackground = ResourceLoader.loadImage("/helpbg.png");
        }
        if (GameImages.backImage == null) {
            GameImages.backImage = ResourceLoader.loadImage("/img_back.png");
        }
        this.saveImage = ResourceLoader.loadImage("/save.png");
    }

    public final void clearProgressIfRequested() {
        // Pressing bit 65536 while this runs from MainMenuScreen's mode 1 render sends the menu
        // back to its first view.
        if ((GameCanvas.pressedKeys & 65536) != 0) {
            MainMenuScreen.reset();
        }
    }

    public final int getLock() {
        load();
        return this.lock;
    }

    // Resets the stored level to 0, only overwriting an existing record
    public final void save() {
        this.lock = 0;
        try {
            RecordStore record = RecordStore.openRecordStore("level", true);
            ByteArrayOutputStream byte1 = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(byte1);
            data.writeInt(this.lock);
            System.out.println(new StringBuffer().append("lock is").append(this.lock).toString());
            byte[] saveByte = byte1.toByteArray();
            // With no record nothing is written, so a store that is still empty stays empty and
            // later loads keep lock unchanged.
            if (record.getNumRecords() > 0) {
                record.setRecord(1, saveByte, 0, saveByte.length);
            }
            byte1.close();
            record.closeRecordStore();
        } catch (Exception error) {
            System.out.println("Can't save Role RMS");
        }
    }

    public final void load() {
        try {
            RecordStore record = RecordStore.openRecordStore("level", true);
            // An empty store leaves lock as it was, 0 on a fresh instance; a record holding 3 sets
            // lock to 3.
            if (record.getNumRecords() > 0) {
                ByteArrayInputStream byte1 = new ByteArrayInputStream(record.getRecord(1));
                DataInputStream data = new DataInputStream(byte1);
                this.lock = data.readInt();
                System.out.println(new StringBuffer().append("lock is").append(this.lock).toString());
                data.close();
                byte1.close();
            }
            record.closeRecordStore();
        } catch (Exception error) {
            System.out.println("Can't load Role RMS");
        }
    }
}
