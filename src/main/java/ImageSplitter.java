import javax.microedition.lcdui.Image;

/**
 * Implementations cut an image into a rows by cols grid of tiles.
 */
public interface ImageSplitter {
    Image[] splitImage(String imagePath, int tileWidth, int tileHeight, int rows, int cols, int scaleMode);
    void update();
}
