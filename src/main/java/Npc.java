import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc{
	private int x;//position in world coordinate;
	private int y;
	private static int state;//0 no effect;1 bubble;2 ok execute;
	private int lastState;
	
	private Actor sprite;
	private SpriteData animation;
	private Vector pathList;
	
	private int width;
	private int height;
	//camera offset;
	private int offsetX;
	private int offsetY;
	
	public Npc(int x,int y,int index){
		width=42;
		height=71;
		this.x=x;
		this.y=y;
		state=0;//init as no bubble;
		//create actor;
		pathList=new Vector();
		String anu="/npc/npc"+index+".anu";
		String png="/npc/npc"+index+".png";
		pathList.addElement(anu);
		pathList.addElement(png);
		animation=GameScreen.imageLoader.loadSprite(pathList);
		sprite=new Actor(animation,x,y);
		sprite.setSequence(0);
		sprite.setLoopFrame(0);
	}
	public Npc(){}
	
	//offX is camera offset;
	public final void update(int objectX,int objectY,int offX,int offY){
		offsetX=offX;
		offsetY=offY;
		// The state is static, so every Npc shares one value; the last Npc updated in a frame
		// decides it for all.
		switch(state){
		case 0:{//not in area;
			// Overlap test: the object counts as in range from 30 pixels left of x up to x+width,
			// and with y-20 between y-height and y.
			if(objectX+30>=x&&objectX<=x+width){
				if(objectY-20>=y-height&&objectY-20<=y){
					state=1;//ok bubbles
				}
			}			
			break;
		}
		case 1:{//in area , display bubble;	
			if(objectX+30>=x&&objectX<=x+width&&objectY-20>=y-height&&objectY-20<=y){
				state=1;// ok bubble
			}else{
				state=0;//not in area;
			}
			// Mask 0x4000 is the bit keyMask gives key code -5, and 0x20 the bit for key code 53.
			if((GameCanvas.pressedKeys & 0x4000)!=0){
				state=2;//fire key pressed;
			}else if((GameCanvas.pressedKeys & 0x20)!=0){
				state=2;//5 key pressed;
			}
			break;
		}
		}//end of switch;
		
		
		// Sequences change only on a transition, so an unchanged state lets the current animation
		// keep advancing.
		if(lastState!=state){
			switch(state){
			case 0:{
				sprite.setSequence(0);
				sprite.setLoopFrame(0);
				break;
			}
			case 1:{
				sprite.setSequence(1);
				break;
			}
			case 2:{
				sprite.setSequence(2);
				break;
			}
			}
			lastState=state;
		}
		
		sprite.advance();
		// Position is stored in world coordinates; the sprite gets screen coordinates by
		// subtracting the camera offset.
		sprite.setX(x-offsetX);
		sprite.setY(y-offsetY);
	}
	public final void render(Graphics g){
		if(state==1){
			g.setColor(0,0,200);
			g.drawString("ok", x+20-offsetX, y-80-offsetY, Graphics.TOP | Graphics.LEFT);
		}
		sprite.paint(g);
	}
	public final void dispose(){
		sprite.release();
		sprite=null;
		System.gc();
	}
	/**
	 * Static and shared, so this reports whether any Npc reached state 2, not a particular one.
	 */
	public static boolean isTriggered(){
		if(state==2)return true;
		return false;
	}
	public static void reset(){
		state=0;
	}
	
	//maps a key code to its bit in the pressed-keys mask;
	public static int keyMask(int key) {
		switch (key) {
		case -7: 
			return 65536;
		case -6: 
			return 32768;
		case -5: 
			return 16384;
		case -4: 
			return 8192;
		case -3: 
			return 4096;
		case -2: 
			return 2048;
		case -1: 
			return 1024;
		case 10: 
			return 1048576;
		case 11: 
			return 2097152;
		case 35: 
			return 524288;
		case 42: 
			return 262144;
		case 48: 
			return 1;
		case 49: 
			return 2;
		case 50: 
			return 4;
		case 51: 
			return 8;
		case 52: 
			return 16;
		case 53: 
			return 32;
		case 54: 
			return 64;
		case 55: 
			return 128;
		case 56: 
			return 256;
		case 57: 
			return 512;
		default: 
			return 0;
		}
	}//end of key mask
	
}//end of class;
