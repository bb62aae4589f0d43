import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class NpcManager {
	private Npc[] npcs;
	
	private int[] xs;
	private int[] ys;
	private int[] ids;
	private int count;
	
	public NpcManager(int mapIndex){
		load(mapIndex);
		// Npcs are built only for map 1; for any other map count stays 0, so the loops below never
		// touch the null array.
		if(mapIndex==1)
			createNpcs();
	}
	private void load(int mapIndex){//read npc info such as x,y id
		try{
			if(mapIndex==1){
				InputStream is=getClass().getResourceAsStream("/npc_data/npc1.data");
				DataInputStream in=new DataInputStream(is );
				
				count=in.readInt();
				ids=new int[count];
				xs=new int[count];
				ys=new int[count];
				for(int i=0;i<count;i++){
					ids[i]=in.readInt();
					xs[i]=in.readInt();
					// Every stored y is shifted down by 25 before use.
					ys[i]=in.readInt()+25;
				}//end of for
				is.close();
				in.close();
				
			}
		}
		catch(Exception e){			
			e.printStackTrace();
			System.out.println("load npc data error");
		}
	}//end of method
	//create npcs;
	private void createNpcs(){
		npcs=new Npc[count];
		for(int i=0;i<count;i++){
			npcs[i]=new Npc(xs[i],ys[i],ids[i]);
		}//end of for
		
	}//end of method
	
	public final void update(int x,int y,int offsetX ,int offsetY){
		for(int i=0;i<count;i++){
			npcs[i].update(x, y, offsetX, offsetY);
		}//end of for
		
	}
	
	public final void render(Graphics g){
		for(int i=0;i<count;i++){
			npcs[i].render(g);
		}//end of for
	}
	
	public final void dispose(){
		for(int i=0;i<count;i++){
			if(npcs[i]!=null){
				npcs[i].dispose();
				npcs[i]=null;
			}
		}//end of for	
	}
	
	public final int findTriggered(){
		int index=-1;
		for(int i=0;i<count;i++){
			// The flag is shared, so when it is set the first index, 0, is always returned.
			if(Npc.isTriggered()){
				index=i;
				// The shared state is cleared only once the dialog is finished, so the trigger
				// stays active while it is shown.
				if(DialogBox.isFinished())
					Npc.reset();//when user click it will reset for update;
				break;	
			}
		}
		return index;
	}//end of method;
	
	
}//end of class
