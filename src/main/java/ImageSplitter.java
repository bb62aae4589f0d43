import javax.microedition.lcdui.Image;

/**
 * Implementations cut the region x, y, width, height out of the sheet with the given index.
 */
public interface ImageSplitter {
    Image[] splitImage(String path, int index, int x, int y, int width, int height);
    void update();
}
