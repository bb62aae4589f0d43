/*
 * Supplies sprite frames cut from sheet images named in a path list, and caches nine fixed sheet
 * paths in a shared static array. Element 0 of the list is the sprite file path. splitImage
 * answers only requests for that path, loading sheet index+1 and cropping one region from it.
 * update clears every cached slot so the images can be reclaimed. Because the array is static,
 * each constructor call that takes a list replaces the cache for all instances.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCache implements ImageSplitter
{

	/**
	 * Path list from the caller: the sprite file first, then the sheet images.
	 */
	private  Vector paths;
	/**
	 * Ten slots, of which loadImage uses the first nine; shared by every instance.
	 */
	private static Image[] image;

	public ImageCache(Vector spritePaths) {
		this.paths = spritePaths;
        image= new Image[10];
	}

	public ImageCache() {
	}

	/**
	 * Looks up the sheet named by paths.elementAt(index + 1), because element 0 holds the sprite
	 * file path itself. Example: index 0 reads paths.elementAt(1). Returns null when path is not
	 * that first element.
	 */
	public final Image[] splitImage(String path,int index,int tx,int ty,int tw,int th){
		String imgName="";

		Image img=null;
		Image[] resImg=null ;
		// Compared with equals, so any string equal to element 0 matches.
		if (path.equals(paths.elementAt(0))){
			imgName = paths.elementAt(index+1).toString();
			img = loadImage(imgName);
			// only the first slot of the result is filled
            resImg =new Image[3];
			// Crops the rectangle tx, ty, tw, th with no transform; for example, tx 16, ty 0, tw
			// 16, th 16 takes the second 16-pixel frame of the top row.
			resImg[0] = Image.createImage(img,tx,ty,tw,th,Sprite.TRANS_NONE);
			return resImg;
		}
		return null;
	}

	// identity comparison: only the interned literal paths are cached
	private static Image loadImage(String res_path) {
		// Each known path has a fixed slot that is filled on the first request and returned
		// afterwards, e.g. /3.png uses image[2]. If loading fails, the slot stays null and the
		// next call tries again.
		if(res_path == "/1.png"){
			if (image[0] == null){
				try {
					image[0] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[0];
		}else if(res_path == "/2.png"){
			if (image[1] == null){
				try {
					image[1] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[1];
		}else if(res_path == "/3.png"){
			if (image[2] == null){
				try {
					image[2] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[2];
		}else if(res_path == "/4.png"){
			if (image[3] == null){
				try {
					image[3] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[3];
		}else if(res_path == "/5.png"){
			if (image[4] == null){
				try {
					image[4] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[4];
		}else if(res_path == "/6.png"){
			if (image[5] == null){
				try {
					image[5] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[5];
		}else if(res_path == "/7.png"){
			if (image[6] == null){
				try {
					image[6] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[6];
		}else if(res_path == "/8.png"){
			if (image[7] == null){
				try {
					image[7] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[7];
		}else if(res_path == "/9.png"){
			if (image[8] == null){
				try {
					image[8] = Image.createImage(res_path);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("load image error of image:" + res_path);
				}
			}
			return image[8];
		}
		// Any other path is loaded afresh on every call and is not cached; a failure returns null.
		try {
			return Image.createImage(res_path);
		} catch (Exception ex) {
         	ex.printStackTrace();
         	return null;
		}
	}

	/**
	 * Nulls every slot, so the next request for a known path loads it from the resource again.
	 */
	public final void update() {
		for (int i = 0; i < image.length; i++) {
			if (image[i] != null) {
				image[i] = null;
			}
		}
	}

}
