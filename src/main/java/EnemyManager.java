/*
 * Loads a level's enemy records from a resource, builds one Player per record once sprites are
 * supplied, and each frame refreshes, culls, draws and hit-tests those enemies. The constructor
 * reads a record count and a flat table of three ints per enemy. setSprites must run before
 * updateView, draw or any query, because those methods index the array that setSprites fills.
 * updateView stores the view rectangle that draw reuses, so drawing follows the view from the last
 * update. countInRect and isInRect leave their matching indices in two arrays, and the first of
 * these is read back through getHitList.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class EnemyManager{

	/**
	 * One Player per record, in the same order as the records in data; entries stay null until
	 * setSprites runs.
	 */
	private Player[] enemies;
	/**
	 * Number of records read from the file; stays 0 when the file holds none or reading fails
	 * before the count is read.
	 */
	private int count =0;
	/**
	 * Flat records of three ints each: a kind code, then two ints passed to the Player
	 * constructor. Record i occupies data[i*3] to data[i*3+2], so record 2 starts at index 6.
	 */
	private int[] data;
	/**
	 * Rectangle from the latest updateView; draw shows only enemies inside it.
	 */
	private int viewX, viewY, viewWidth, viewHeight;
    /**
     * Passed to every updated enemy's setTargetX; never assigned in this class, so they read 0
     * until another class in the package sets them.
     */
    int baseX;
    int baseY;
    /**
     * When false, updateView still records the view but skips all enemy work; pause and resume
     * toggle it.
     */
    private boolean active=true;
    private SpriteData enemy_spr;
    private SpriteData enemy_spr2;
    private SpriteData enemy_spr3;
    private SpriteData enemy_spr4;
    /**
     * Indices found by countInRect; only the first n entries count, where n is that call's return
     * value.
     */
    private int[] enemy_list_int=null;
    /**
     * Element 0 holds the index found by isInRect.
     */
    private int[] enemy_list=null;

	public EnemyManager(int level) {
		loadData(level);
	}

	private void loadData(int level) {
		try {
			// The path is built from the level number, e.g. level 3 reads /enmey_data/data3.data.
			InputStream is = getClass().getResourceAsStream("/enmey_data/data"+level+".data");
			DataInputStream dis = new DataInputStream(is);

			// Layout: one int count, then count*3 ints. A count of zero or less leaves enemies and
			// data null.
			count = dis.readInt();
			if (count>0){
				enemies = new Player[count];
				data = new int[count * 3];
				for (int i = 0; i < count * 3; i++) {
					data[i] = dis.readInt();
				}
			}
            is.close();
            dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("load enmey data error in enmey_mannger.init_enmey_data" + level);
		}

	}

	/**
	 * Creates each Player from its record and picks the sprite by kind: kinds 1 to 4 use the
	 * matching sprite, and kinds 5 to 8 reuse the first. A kind-2 record at index 4 becomes
	 * Player(enemy_spr2, data[13], data[14], 2, 4). Kinds outside 1 to 8 leave their slot null.
	 */
	public void setSprites(SpriteData enemy_spr,SpriteData enemy_spr2,SpriteData enemy_spr3,SpriteData enemy_spr4) {

        this.enemy_spr =enemy_spr;
        this.enemy_spr2 = enemy_spr2;
        this.enemy_spr3 = enemy_spr3;
        this.enemy_spr4 = enemy_spr4;

		if (count>0){
			for (int i=0;i<count;i++){
				if (data[i*3]==1){
					enemies[i]= new Player(this.enemy_spr,data[i*3+1],data[i*3+2],1,i);
				}
				if (data[i*3]==2){
					enemies[i]= new Player(this.enemy_spr2,data[i*3+1],data[i*3+2],2,i);
				}
				if (data[i*3]==3){
					enemies[i]= new Player(this.enemy_spr3,data[i*3+1],data[i*3+2],3,i);
				}
				if (data[i*3]==4){
					enemies[i]= new Player(this.enemy_spr4,data[i*3+1],data[i*3+2],4,i);
				}

				if (data[i*3]==5){
					enemies[i]= new Player(this.enemy_spr,data[i*3+1],data[i*3+2],5,i);
				}
				if (data[i*3]==7){
					enemies[i]= new Player(this.enemy_spr,data[i*3+1],data[i*3+2],7,i);
				}
				if (data[i*3]==8){
					enemies[i]= new Player(this.enemy_spr,data[i*3+1],data[i*3+2],8,i);
				}
				if (data[i*3]==6){
					enemies[i]= new Player(this.enemy_spr,data[i*3+1],data[i*3+2],6,i);
				}

			}
		}else{
			// With no records, a one-slot array keeps enemies non-null; the loops bounded by count
			// never touch it.
			enemies= new Player[1];
		}
	}

	/**
	 * Only unfinished enemies inside the half-open view rectangle are drawn, e.g. with viewX 100
	 * and width 240, x from 100 to 339.
	 */
	public void draw(Graphics g) {
		if (count>0){
			for (int i = 0; i < count; i++) {
			    if (enemies[i].getX()>=viewX && enemies[i].getX() <viewX+viewWidth){
			    	if (enemies[i].getY()>=viewY && enemies[i].getY() <viewY+viewHeight) {
			    		if (!enemies[i].isFinished()){
		         		 enemies[i].draw(g);
			    		}
			        }
			    }
		  }
		}
	}

	public void updateView(int viewX, int viewY, int width, int height) {
		this.viewX = viewX;
		this.viewY = viewY;
		this.viewWidth = width;
		this.viewHeight = height;
		if(active){
		  for (int i=0;i<count;i++){
			 // Blocking rectangles of kinds 0, 1 and 2 around each enemy's box are fetched from
			 // the stage every frame, even for enemies outside the update area.
			 enemies[i].setRegions(GameScreen.stage.getBlockedRects(enemies[i].getBox(), 0));
			 enemies[i].setRightWalls(GameScreen.stage.getBlockedRects(enemies[i].getBox(), 1));
			 enemies[i].setLeftWalls(GameScreen.stage.getBlockedRects(enemies[i].getBox(), 2));
			 
			// The update area is wider than the draw area: it starts 200 pixels left of the view
			// and reaches 50 pixels below it. With viewX 100 and width 240, x runs from -100 to
			// 339.
			if (enemies[i].getX()>=viewX-200 && enemies[i].getX() <viewX+viewWidth){
		    	if (enemies[i].getY()>=viewY && enemies[i].getY() <viewY+viewHeight+50) {
		    		if (!enemies[i].isFinished()){
			           enemies[i].update(viewX,viewY);
			           enemies[i].setTargetX(baseX, baseY);
		    	    }else{
		    	    	// A finished enemy inside the area is moved to x -100. That is outside
		    	    	// both the update and draw ranges whenever viewX is above 100, so later
		    	    	// frames skip it.
		    	    	enemies[i].setX(-100);
		    	    	enemies[i].moveOffscreen(-100);
		            }
		        }
		    }
		  
		  }
		}
		
	}

	public void damageEnemy(int index, int strength) {
		// Hits on a finished enemy are ignored.
		if (!enemies[index].isFinished()){
			enemies[index].takeHit(strength);
		}
	}

	public int getEnemyX(int index) {
		return enemies[index].getX();
	}

	public int getEnemyY(int index) {
		return enemies[index].getY();
	}

	/**
	 * A finished enemy is moved to x -200 as a side effect; the return value is its finished
	 * state.
	 */
	public boolean removeIfDead(int index) {
		if (enemies[index].isFinished()){
			enemies[index].setX(-200);
		}
		return enemies[index].isFinished();
	}

	/**
	 * Boxes are ordered left, right, top, bottom, and touching edges count as overlap. For
	 * example, an enemy box [0,10,0,10] and objBox [10,20,5,6] overlap because 0<=20, 10>=10, 0<=6
	 * and 10>=5. The first pass sizes enemy_list_int, and the second pass fills it with indices in
	 * ascending order. The return value is the number of matches.
	 */
	public int countInRect(int[] objBox) {
		int m=0;
		int x1,y1,x2,y2;
		int xx1,yy1,xx2,yy2;
		int j=0;
		for (int i =0;i<count;i++){
        x1 = enemies[i].getBox()[0];
        x2 = enemies[i].getBox()[1];
        y1 = enemies[i].getBox()[2];
        y2 = enemies[i].getBox()[3];
        xx1 = objBox[0];
        xx2 = objBox[1];
        yy1 = objBox[2];
        yy2 = objBox[3];
        if ((x1 <= xx2 && x2 >= xx1 && y1 <= yy2 && y2 >= yy1)){
        	m++;
        }
       }
		if (m>0){
			enemy_list_int = new int[m];
		}
		for (int i =0;i<count;i++){
	        x1 = enemies[i].getBox()[0];
	        x2 = enemies[i].getBox()[1];
	        y1 = enemies[i].getBox()[2];
	        y2 = enemies[i].getBox()[3];
	        xx1 = objBox[0];
	        xx2 = objBox[1];
	        yy1 = objBox[2];
	        yy2 = objBox[3];
	        
	        if ((x1 <= xx2 && x2 >= xx1 && y1 <= yy2 && y2 >= yy1)){
	        	enemy_list_int[j]=i;
	        	j++;
	        }
	       }
		
		return j;
	}
	
	// returns 1 and stores the first hit enemy in enemy_list[0], or 0 if none is hit
	public int isInRect(int[] objBox) {
		int m = 0;
		int x1,y1,x2,y2;
		int xx1,yy1,xx2,yy2;
        xx1 = objBox[0];
        xx2 = objBox[1];
        yy1 = objBox[2];
        yy2 = objBox[3];
		for (int i =0;i<count;i++){
	        // The hit box, not the box that countInRect tests, decides overlap here.
	        x1 = enemies[i].getHitBox()[0];
	        x2 = enemies[i].getHitBox()[1];
	        y1 = enemies[i].getHitBox()[2];
	        y2 = enemies[i].getHitBox()[3];
	        if (x1 <= xx2 && x2 >= xx1 && y1 <= yy2 && y2 >= yy1){
		        m++;
	        }
	       }
		if (m>0){
			enemy_list =new int[m];
		}
		int found = 0;
		// Stops at the lowest matching index, so only enemy_list[0] is written even when several
		// enemies match.
		for (int i =0;i<count;i++){
	        x1 = enemies[i].getHitBox()[0];
	        x2 = enemies[i].getHitBox()[1];
	        y1 = enemies[i].getHitBox()[2];
	        y2 = enemies[i].getHitBox()[3];
	        if (x1 <= xx2 && x2 >= xx1 && y1 <= yy2 && y2 >= yy1){
	        	enemy_list[0] = i;
		        found++;
		        break;
	        }
	       }
		return found;
	}

    /**
     * Only stops updateView's enemy work; draw keeps running.
     */
    public void pause(){
    	active=false;
    }

    public void resume(){
    	active=true;
    }
    
    /**
     * After a countInRect call with no match, this still returns the array from the last call that
     * found one.
     */
    public int[] getHitList(){
    	return enemy_list_int;
    }

	/**
	 * Releases every Player and sets the enemies array to null, so this manager cannot be used
	 * afterwards.
	 */
	public void release() {
		for (int i=0;i<count;i++){
			enemies[i].release();
			enemies[i] = null;
		}
		enemies =null;

		enemy_spr=null;
		enemy_spr3 =null;
		enemy_spr4 = null;

        System.gc();
		System.out.println("clean data in enmey_mannger");
	}
}
