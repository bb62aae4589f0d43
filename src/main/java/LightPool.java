/*
 * Keeps a fixed pool of 40 pickup lights that fly toward the player and heal or restore energy on
 * contact. The lights are stored as parallel arrays indexed by slot. spawn fills the first free
 * slot. update re-aims every live light at the latest focus point, consumes or frees it, and then
 * moves it. draw paints the live lights relative to the camera saved by the last update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LightPool {
    private int capacity;
    private int[] startX;
    private int[] posX;
    private int[] targetX;
    private int[] startY;
    private int[] posY;
    private int[] targetY;
    private int[] kind;
    /**
     * 1 marks a live slot and 0 a free one. update zeroes every position of a free slot.
     */
    private int[] active;
    private int cameraX;
    private int cameraY;
    private int focusX;
    private int focusY;
    private Image redImage = ResourceLoader.loadImage("/light/red.png");
    private Image blueImage = ResourceLoader.loadImage("/light/blue.png");

    public LightPool() {
        this.capacity = 40;
        this.startX = new int[this.capacity];
        this.targetX = new int[this.capacity];
        this.startY = new int[this.capacity];
        this.targetY = new int[this.capacity];
        this.posX = new int[this.capacity];
        this.posY = new int[this.capacity];
        this.kind = new int[this.capacity];
        this.active = new int[this.capacity];
        for (int i = 0; i < this.capacity; i++) {
            this.active[i] = 0;
        }
    }

    public final void update(int cameraX, int cameraY, int focusX, int focusY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.focusX = focusX;
        this.focusY = focusY;
        for (int i = 0; i < this.capacity; i++) {
            if (this.active[i] == 1) {
                // The target is replaced on every call, so lights chase a moving player and the
                // target given to spawn lasts only until the next update.
                this.targetX[i] = this.focusX;
                this.targetY[i] = this.focusY;
                int hit;
                // a light touching the player's 30x80 box is consumed
                if (this.posY[i] >= this.targetY[i] && this.posY[i] - 20 <= this.targetY[i] + 80 && this.posX[i] >= this.targetX[i] && this.posX[i] - 20 <= this.targetX[i] + 30) {
                    // With focus (100, 200), a light at (110, 250) is caught: 110 >= 100, 90 <=
                    // 130, 250 >= 200 and 230 <= 280. Kind 0 calls healPlayer and any other kind
                    // calls restorePlayerEnergy.
                    if (this.kind[i] == 0) {
                        GameScreen.healPlayer(1);
                        hit = 1;
                    } else {
                        GameScreen.restorePlayerEnergy(1);
                        hit = 1;
                    }
                } else {
                    hit = 0;
                }
                // Lights are freed when caught or when they lie outside the 240x320 view. The
                // check uses their position from before this frame's move.
                if (hit != 0 || this.posX[i] < this.cameraX || this.posX[i] > this.cameraX + 240 || this.posY[i] < this.cameraY || this.posY[i] > this.cameraY + 320) {
                    this.active[i] = 0;
                }
            }
            if (this.active[i] != 0) continue;
            this.posX[i] = 0;
            this.posY[i] = 0;
            this.startX[i] = 0;
            this.startY[i] = 0;
            this.targetX[i] = 0;
            this.targetY[i] = 0;
        }
        for (int i = 0; i < this.capacity; i++) {
            if (this.active[i] != 1) continue;
            // Each axis moves 5 px while more than 20 px from the target, and 2 px once within 20.
            // When exactly level with the target it moves +2. A light 23 px right of its target
            // goes to 18, then to 16.
            if (Math.abs(this.posX[i] - this.targetX[i]) > 20) {
                if (this.posX[i] > this.targetX[i]) {
                    this.posX[i] = this.posX[i] - 5;
                } else {
                    this.posX[i] = this.posX[i] + 5;
                }
            } else if (this.posX[i] > this.targetX[i]) {
                this.posX[i] = this.posX[i] - 2;
            } else {
                this.posX[i] = this.posX[i] + 2;
            }
            if (Math.abs(this.posY[i] - this.targetY[i]) > 20) {
                if (this.posY[i] > this.targetY[i]) {
                    this.posY[i] = this.posY[i] - 5;
                    continue;
                }
                this.posY[i] = this.posY[i] + 5;
                continue;
            }
            if (this.posY[i] > this.targetY[i]) {
                this.posY[i] = this.posY[i] - 2;
                continue;
            }
            this.posY[i] = this.posY[i] + 2;
        }
    }

    /**
     * Draws only live lights at screen coordinates (world minus camera).
     * Kind 0 uses the red image, kind 1 the blue, and any other kind is not drawn.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < this.capacity; i++) {
            if (this.active[i] != 1) continue;
            if (this.kind[i] == 0) {
                g.drawImage(this.redImage, this.posX[i] - this.cameraX, this.posY[i] - this.cameraY, Graphics.TOP | Graphics.LEFT);
            }
            if (this.kind[i] != 1) continue;
            g.drawImage(this.blueImage, this.posX[i] - this.cameraX, this.posY[i] - this.cameraY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Even x gives kind 0 (red, heals) and odd x gives kind 1 (blue, energy); x = 115 gives kind
     * 1. When all 40 slots are live the new light is silently dropped.
     */
    public final void spawn(int x, int y, int targetX, int targetY) {
        int selectedKind = x % 2;
        for (int i = 0; i < this.capacity; i++) {
            if (this.active[i] != 0) continue;
            this.active[i] = 1;
            this.posX[i] = x;
            this.posY[i] = y;
            this.startX[i] = x;
            this.startY[i] = y;
            this.targetX[i] = targetX;
            this.targetY[i] = targetY;
            this.kind[i] = selectedKind;
            return;
        }
    }
}
