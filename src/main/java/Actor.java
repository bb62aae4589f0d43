/**
 * Holds a screen position and a visibility flag for a sprite animation. setX and setY overwrite
 * the position while setPosition shifts it, and the frame-change hook shows the sprite while the
 * loop-end hook hides it.
 */
public final class Actor extends SpriteAnimation {
	private int x;
	private int y;
	private boolean visible;
	
	public Actor(SpriteData data,int x,int y){
		//set the layer as the data;
		super(data);
		this.x=x;
		this.y=y;
	}//end of constructor;
	
	public final void setX(int x){
		this.x=x;
	}
	public final void setY(int y){
		this.y=y;
	}
	
	public final void onFrameChanged(){
		visible=true;
	}
	public final void onLoopEnd(){
		visible=false;
	}
	public final boolean isVisible(){
		return visible;
	}
	public final byte getFlip(){
		return 0;
	}
	
	public final int getX(){
		return x;
	}
	public final int getY(){
		return y;
	}
	/**
	 * Adds to the current position rather than replacing it, so calling it with (3,-2) at (10,10)
	 * gives (13,8).
	 */
	public final void  setPosition(int x,int y){
		this.x+=x;
		this.y+=y;
	}

}//end of class
