/*
 * Places a door at a spawn point read from a per-level data resource and keeps its animation and
 * collision box in step. The constructor loads the point and builds an Actor from three door
 * resources. Each update shows sequence 1 once setOpen(true) was called, or sequence 0 after
 * setOpen(false). It also places the sprite relative to the camera and hands a 20 by 40 box to
 * GameScreen.handleHit.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Door {
    private int spawnX;
    private int spawnY;

    private int boxTop;
    private int boxBottom;
    private int boxLeft;
    private int boxRight;
    private int boxWidth;
    private int boxHeight;

    private Vector resourcePaths;
    private boolean open = false;
    private boolean wasOpen = false;
    private Actor sprite;

    public Door(int level) {
        // Must come first, because the sprite position and box below are built from spawnX and
        // spawnY; both stay 0 if loading fails.
        loadNpcData(level);

        if (resourcePaths == null) {
            resourcePaths = new Vector();
            resourcePaths.addElement("/door/door.anu");
            resourcePaths.addElement("/door/door.png");
            resourcePaths.addElement("/door/arrow.png");
        }

        if (sprite == null) {
            sprite = new Actor(GameScreen.imageLoader.loadSprite(resourcePaths), spawnX, spawnY);
            sprite.setSequence(0);
            sprite.setLoopFrame(0);
        }

        // The spawn point is the box's bottom-left corner: spawn (100, 200) gives top 160, bottom
        // 200, left 100, right 120.
        boxWidth = 20;
        boxHeight = 40;
        boxTop = spawnY - boxHeight;
        boxBottom = spawnY;
        boxLeft = spawnX;
        boxRight = spawnX + boxWidth;
    }

    /**
     * The resource holds an int count, that many triples of ints, two more ints, then x and y;
     * only x and y are kept.
     */
    private void loadNpcData(int level) {
        try {
            InputStream resource = getClass().getResourceAsStream(new StringBuffer()
                    .append("/npc_data/npc").append(level).append(".data").toString());
            DataInputStream in = new DataInputStream(resource);
            int regionCount;
            if ((regionCount = in.readInt()) != 0) {
                for (int i = 0; i < regionCount; i++) {
                    in.readInt();
                    in.readInt();
                    in.readInt();
                }
            }
            in.readInt();
            in.readInt();
            spawnX = in.readInt();
            // The stored y is shifted 25 pixels down before use.
            spawnY = in.readInt() + 25;
            in.close();
            resource.close();
        } catch (Exception e) {
            System.out.println("load door data error");
            e.printStackTrace();
        }
    }

    public final void update(int offsetX, int offsetY) {
        // The animation restarts only when the flag differs from last frame, so repeated setOpen
        // calls with one value do not restart it.
        if (open != wasOpen) {
            if (open) {
                sprite.setSequence(1);
                sprite.setLoopFrame(0);
            } else {
                sprite.setSequence(0);
                sprite.setLoopFrame(0);
            }
            wasOpen = open;
        }

        sprite.setX(spawnX - offsetX);
        sprite.setY(spawnY - offsetY);
        sprite.advance();

        boxTop = spawnY - boxHeight;
        boxBottom = spawnY;
        boxLeft = spawnX;
        boxRight = spawnX + boxWidth;

        GameScreen.handleHit(4, 1, getBox());
    }

    public final void draw(Graphics g) {
        sprite.paint(g);
    }

    /**
     * Returns a fresh array on each call, ordered top, bottom, left, right.
     */
    private int[] getBox() {
        int[] box = new int[4];
        box[0] = boxTop;
        box[1] = boxBottom;
        box[2] = boxLeft;
        box[3] = boxRight;
        return box;
    }

    public final void setOpen(boolean isOpen) {
        open = isOpen;
    }
}
