/*
 * Health and mana bar that paints head-sprite sequences through clips whose widths follow hp and
 * mp. The bar image is drawn on top, right-aligned.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar {
	private Vector iconPaths;
	private Actor icon;
	private Image barImage;
	private int barX;
	private int hp;
	private int mp;
	private int maxHp=1000;
	private int maxMp=1000;
	
	public StatusBar(){
		hp=maxHp;
		mp=maxMp;
		iconPaths=new Vector();
		iconPaths.addElement("/head.anu");
		iconPaths.addElement("/head.png");
		barImage=ResourceLoader.loadImage("/skill_img.png");
		icon=new Actor(GameScreen.imageLoader.loadSprite(iconPaths),0,0);
		icon.setSequence(0);
		// Right-aligns the bar image against the 240-pixel width.
		barX=240-barImage.getWidth();
	
	}//end of constructor;
	public final void render(Graphics g) {
		g.setClip(0, 0, 240, 320);
		//offset 12 bar 80 height is 6;
		icon.setSequence(0);
		icon.paint(g);
		
		icon.setSequence(1);
		// Width moves in tenths: at hp 550, 5500/1000 gives 5, and 5*80/10 gives 40 pixels. At
		// full hp the bar is 80 pixels wide.
		g.setClip(54, 12, (hp*10/maxHp)*80/10, 6);//space+bar left
		icon.paint(g);
		g.setClip(0, 0, 240, 320);
		//offset 24 bar 67 height is 6;
		icon.setSequence(2);
		// Same tenth steps with a 67-pixel maximum, so mp 1000 gives 67 and mp 990 gives 9*67/10 =
		// 60.
		g.setClip(54, 24, (mp*10/maxMp)*67/10, 6);
		icon.paint(g);
		g.setClip(0, 0, 240, 320);
		g.drawImage(barImage, barX, 0, Graphics.LEFT | Graphics.TOP);
		
		
	}
	
	public final  void setValues(int hp,int mp){		
		this.hp=hp;
		this.mp=mp;
	}//end of method;
	public final int getHp(){
		return hp;
	}
	public final int getMp(){
		return mp;
	}


}//end of class
