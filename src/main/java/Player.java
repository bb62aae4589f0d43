/*
 * Drives a computer-controlled fighter that approaches a target x, using a state machine of twelve
 * states whose numbers are also its animation sequences. Each update first ends finished moves and
 * knockbacks, forces a dying state once health is gone, then walks, idles or attacks according to
 * the distance to targetX. It next applies the state's acceleration, clamps velocity and moves,
 * keeping the fighter inside the stage, above the ground level and between the walls. It then
 * reports its box to GameScreen.handleHit and places the sprite relative to the camera. draw
 * paints the sprite and health bar and reads the hitbox from the current frame's event.
 */
import javax.microedition.lcdui.Graphics;

public final class Player {
    /**
     * 0/1 idle facing left/right, 2/3 walking left/right, 4/5 the move started after waiting near
     * the target facing left/right, 6/7 dying, 8/9 knockback after takeHit, 10/11 ended like 4/5;
     * the value also selects the sprite sequence.
     */
    private int state;
    /**
     * Holds the state from the previous frame; the animation and entry effects change only when
     * state differs from it.
     */
    private int prevState;
    private Actor sprite;
    private int x;
    private int y;
    private int velX;
    private int velY;

    /**
     * Counts updates spent within 40 pixels of the target; reaching waitLimit starts state 4 or 5
     * and resets the count.
     */
    private int waitCounter;
    private int waitLimit = 20;

    private int accelX;
    private int accelY;

    private int cameraX;
    private int cameraY;

    private int[] topEdges;
    private int[] bottomEdges;
    private int[] leftEdges;
    private int[] rightEdges;
    private int regionCount;

    private int rightWallCount;
    private int[] rightWalls;
    private int leftWallCount;
    private int[] leftWalls;

    /**
     * Holds a world-space hitbox from the current frame's first event, set in draw; all values are
     * zero when the frame has no events.
     */
    private int hitTop;
    private int hitBottom;
    private int hitLeft;
    private int hitRight;
    /**
     * Counts cycleState calls; every tenth call changes state and resets the count.
     */
    private int stepCounter;
    private int targetX;
    private int boxTop;
    private int boxBottom;
    private int boxLeft;
    private int boxRight;
    private int boxWidth;
    private int boxHeight;
    /**
     * 0 faces left and 1 faces right; this chooses between the paired dying states and, in
     * takeHit, the knockback direction.
     */
    private int facing;
    /**
     * Counts updates in which the animation of state 4, 5, 10 or 11 sits on its last frame; at
     * maxHits the fighter goes back to idle.
     */
    private int hitCount;
    private int maxHits = 2;
    private int id;
    private int health = 1000;
    /**
     * Counts updates spent in knockback; state 8 or 9 ends only on the last frame and after at
     * least attackLimit updates.
     */
    private int attackCounter;
    private int attackLimit = 3;
    private EnemyHpBar hpBar;

    /**
     * The unused argument is ignored. setRegions, setRightWalls and setLeftWalls must all be called
     * before the first update, because the edge and barrier lookups read index 0 of those arrays.
     */
    public Player(SpriteData bank, int startX, int startY, int unused, int id) {
        this.id = id;

        x = startX;
        y = startY;

        sprite = new Actor(bank, startX, startY);
        state = 0;
        prevState = state;
        sprite.setSequence(0);
        sprite.setLoopFrame(0);

        // (x, y) is the box's bottom-left corner: start (50, 300) gives left 50, right 90, top
        // 260, bottom 300.
        boxWidth = 40;
        boxHeight = 40;

        boxLeft = x;
        boxRight = x + boxWidth;
        boxTop = y - boxHeight;
        boxBottom = y;
        health = 1000;
        hpBar = new EnemyHpBar(boxHeight);
    }

    public final void update(int offsetX, int offsetY) {
        this.cameraX = offsetX;
        this.cameraY = offsetY;
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // A ground level of 0 or less means there is no ground, so nothing is snapped.
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                    velX = 0;
                    velY = 0;
                    accelX = 0;
                    accelY = 0;
                }
                break;
            case 4:
                // With a six-frame animation, each update on frame 5 adds one, so the second such
                // update returns to idle facing left.
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    hitCount++;
                    if (hitCount == maxHits) {
                        state = 0;
                        hitCount = 0;
                        sprite.setFrame(0);
                    }
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
            case 5:
                // Ends in state 1 instead of 0, so the fighter keeps facing right.
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    hitCount++;
                    if (hitCount == maxHits) {
                        hitCount = 0;
                        state = 1;
                        sprite.setFrame(0);
                    }
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
            // Dying states make no change here; they stay until isFinished reports the last frame.
            case 6:
            case 7:
            default:
                break;
            case 8:
                attackCounter++;
                // Both conditions must hold, so even a short animation lasts at least three
                // updates.
                if (sprite.getFrame() == sprite.getFrameCount() - 1 && attackCounter >= attackLimit) {
                    attackCounter = 0;
                    state = 0;
                    sprite.setFrame(0);
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
            case 9:
                attackCounter++;
                if (sprite.getFrame() == sprite.getFrameCount() - 1 && attackCounter >= attackLimit) {
                    attackCounter = 0;
                    sprite.setFrame(0);
                    state = 1;
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
            case 10:
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    hitCount++;
                    if (hitCount == maxHits) {
                        state = 0;
                        hitCount = 0;
                        sprite.setFrame(0);
                    }
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
            case 11:
                if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    hitCount++;
                    if (hitCount == maxHits) {
                        hitCount = 0;
                        state = 1;
                        sprite.setFrame(0);
                    }
                }
                if (y > getGroundLevel() && getGroundLevel() > 0) {
                    y = getGroundLevel();
                }
                break;
        }
        // Runs after the state switch, so death overrides any transition above; it repeats on each
        // update while health stays at or below 0.
        if (health <= 0) {
            if (facing == 0) {
                state = 6;
                velX = 0;
                velY = 0;
                accelX = 0;
                accelY = 0;
            }
            if (facing == 1) {
                state = 7;
                velX = 0;
                velY = 0;
                accelX = 0;
                accelY = 0;
            }
        }

        // The two checks are exclusive. Farther than 100 pixels cycleState takes over; closer,
        // steer walks or attacks. Dying and knockback states are never changed here, so they play
        // out.
        if (x >= targetX) {
            if (x - targetX > 100 && state != 8 && state != 9 && state != 6 && state != 7) {
                cycleState();
            } else if (state != 8 && state != 9 && state != 6 && state != 7) {
                steer();
            }
        }

        if (x < targetX) {
            if (targetX - x > 100 && state != 8 && state != 9 && state != 6 && state != 7) {
                cycleState();
            } else if (state != 8 && state != 9 && state != 6 && state != 7) {
                steer();
            }
        }

        // The bar follows the world position through the camera offset and is hidden while dying.
        hpBar.update(cameraX, cameraY, x, y);
        if (state == 6 || state == 7) {
            hpBar.hide();
        }
        // Every state pulls toward larger y by 1 per update; only walking adds a sideways pull of
        // -1 or 1.
        switch (state) {
            case 0:
                accelX = 0;
                accelY = 1;
                break;
            case 1:
                accelX = 0;
                accelY = 1;
                break;
            case 2:
                accelX = -1;
                accelY = 1;
                break;
            case 3:
                accelX = 1;
                accelY = 1;
                break;
            case 4:
                accelX = 0;
                accelY = 1;
                break;
            case 5:
                accelX = 0;
                accelY = 1;
                break;
            case 6:
                accelX = 0;
                accelY = 1;
                break;
            case 7:
                accelX = 0;
                accelY = 1;
                break;
            case 8:
                accelX = 0;
                accelY = 1;
                break;
            case 9:
                accelX = 0;
                accelY = 1;
                break;
            case 10:
                accelX = 0;
                accelY = 1;
                break;
            case 11:
                accelX = 0;
                accelY = 1;
                break;
        }
        if (accelX > 0 && accelX >= 6) {
            accelX = 6;
        }
        if (accelX < 0 && accelX < -6) {
            accelX = -6;
        }
        if (accelY > 0 && accelY > 6) {
            accelY = 6;
        }
        if (accelY < 0 && accelY < -6) {
            accelY = -6;
        }
        // Velocity is capped at 8 either way: walking right from rest gives 1, 2 and so on up to
        // 8, then stays at 8.
        velX += accelX;
        velY += accelY;
        if (Math.abs(velX) > 8) {
            if (velX > 0) {
                velX = 8;
            }
            if (velX < 0) {
                velX = -8;
            }
        }
        if (Math.abs(velY) > 8) {
            if (velY > 0) {
                velY = 8;
            }
            if (velY < 0) {
                velY = -8;
            }
        }
        // Switch the animation when the state changed since the last frame
        if (prevState != state) {
            // Entry effects run once per change. Idle zeroes velocity, and 8 or 9 starts a slide
            // of 5 pixels per update to the right or left. The zeroed acceleration lasts only this
            // frame, since the table above sets accelY to 1 again on the next update.
            switch (state) {
                case 0:
                    sprite.setSequence(0);
                    sprite.setLoopFrame(0);
                    velX = 0;
                    velY = 0;
                    break;
                case 1:
                    sprite.setSequence(1);
                    sprite.setLoopFrame(0);
                    velX = 0;
                    velY = 0;
                    break;
                case 2:
                    sprite.setSequence(2);
                    sprite.setLoopFrame(0);
                    break;
                case 3:
                    sprite.setSequence(3);
                    sprite.setLoopFrame(0);
                    break;
                case 4:
                    sprite.setSequence(4);
                    sprite.setLoopFrame(-1);
                    break;
                case 5:
                    sprite.setSequence(5);
                    sprite.setLoopFrame(-1);
                    break;
                case 6:
                    sprite.setSequence(6);
                    sprite.setLoopFrame(-1);
                    break;
                case 7:
                    sprite.setSequence(7);
                    sprite.setLoopFrame(-1);
                    break;
                case 8:
                    velX = 5;
                    velY = 0;
                    accelX = 0;
                    accelY = 0;
                    sprite.setSequence(8);
                    sprite.setLoopFrame(-1);
                    break;
                case 9:
                    velX = -5;
                    velY = 0;
                    accelX = 0;
                    accelY = 0;
                    sprite.setSequence(9);
                    sprite.setLoopFrame(-1);
                    break;
                case 10:
                    sprite.setSequence(10);
                    sprite.setLoopFrame(-1);
                    break;
                case 11:
                    sprite.setSequence(11);
                    sprite.setLoopFrame(-1);
                    break;
            }
            prevState = state;
        }

        // Moves, then keeps x within 0 to stageWidth minus boxWidth and y within 0 to stageHeight.
        x += velX;
        y += velY;
        if (x > GameScreen.stageWidth - boxWidth) {
            x = GameScreen.stageWidth - boxWidth;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > GameScreen.stageHeight) {
            y = GameScreen.stageHeight;
        }

        if (y > getGroundLevel() && getGroundLevel() > 0) {
            y = getGroundLevel();
            velY = 0;
        }
        // The walls are checked against the box from the previous frame, which is refreshed only
        // below, and a wall value of 0 or less is ignored. With a right wall at 300, x becomes 300
        // - 40 = 260.
        if (boxLeft < getLeftWall() && getLeftWall() > 0) {
            x = getLeftWall();
            velX = 0;
        }
        if (boxRight > getRightWall() && getRightWall() > 0) {
            x = getRightWall() - (boxRight - boxLeft);
            velX = 0;
        }
        boxLeft = x;
        boxRight = x + boxWidth;
        boxTop = y - boxHeight;
        boxBottom = y;


        // Reports the box with this fighter's id after the box is refreshed.
        GameScreen.handleHit(1, id, getBox());
        sprite.setX(x - cameraX);
        sprite.setY(y - cameraY);
        sprite.advance();
    }

    public final void draw(Graphics g) {
        sprite.paint(g);
        hpBar.draw(g);
        hpBar.setHealth(1000, health);

        // Event values are offsets from (x, y) followed by width and height: y 300 and event {10,
        // -30, 20, 15} give top 270, bottom 285, left x+10, right x+30.
        if (sprite.countEvents() != 0) {
            int[] hitBox = sprite.findEvent(0);
            hitTop = y + hitBox[1];
            hitBottom = y + hitBox[1] + hitBox[3];
            hitLeft = x + hitBox[0];
            hitRight = x + hitBox[0] + hitBox[2];
        } else {
            hitTop = 0;
            hitBottom = 0;
            hitLeft = 0;
            hitRight = 0;
        }
    }

    // Walks towards the target, or attacks now and then when it is near
    private void steer() {
        // Farther than 40 pixels, the fighter walks toward the target. Within 40, waitCounter
        // climbs: the 20th update starts the move, and otherwise the fighter turns idle when the
        // animation reaches its last frame. When targetX equals x, neither branch runs.
        if (targetX > x) {
            if (targetX - x > 40) {
                state = 3;
                facing = 1;
                if (targetX - x < 30) {
                    state = 1;
                }
            } else {
                waitCounter++;
                if (waitCounter == waitLimit) {
                    waitCounter = 0;
                    state = 5;
                    facing = 1;
                } else if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    state = 1;
                    facing = 1;
                }
            }
        }
        if (targetX < x) {
            if (x - targetX > 40) {
                state = 2;
                facing = 0;
                if (x - targetX < 30) {
                    state = 0;
                    facing = 0;
                }
            } else {
                waitCounter++;
                if (waitCounter == waitLimit) {
                    waitCounter = 0;
                    state = 4;
                    facing = 0;
                } else if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                    state = 0;
                    facing = 0;
                }
            }
        }
    }

    // Every tenth call, turns between walking and standing while the target is far away
    private void cycleState() {
        stepCounter++;
        if (10 == stepCounter) {
            stepCounter = 0;
            // States other than 0 to 3 are left as they are. From 0 the cycle runs 3, 1, 2, 0,
            // that is walking right, idling, walking left, idling, each for ten calls, whichever
            // side the target is on.
            switch (state) {
                case 0:
                    state = 3;
                    facing = 1;
                    break;
                case 1:
                    state = 2;
                    facing = 0;
                    break;
                case 2:
                    state = 0;
                    facing = 0;
                    break;
                case 3:
                    state = 1;
                    facing = 1;
                    break;
            }
        }
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setTargetX(int x, int unused) {
        targetX = x;
    }

    /**
     * Returns the largest top edge of all regions, plus 5 when positive: tops 200 and 240 give
     * 245. Callers treat a result of 0 or less as no ground.
     */
    private int getGroundLevel() {
        int max = topEdges[0];
        for (int i = 0; i < regionCount; i++) {
            if (topEdges[i] > max) {
                max = topEdges[i];
            }
        }
        if (max > 0) {
            max += 5;
        }
        return max;
    }

    /**
     * Each row is top, bottom, left, right and needs at least four entries; the rows are copied
     * into separate arrays.
     */
    public final void setRegions(int[][] regions) {
        regionCount = regions.length;
        topEdges = new int[regionCount];
        bottomEdges = new int[regionCount];
        leftEdges = new int[regionCount];
        rightEdges = new int[regionCount];
        for (int i = 0; i < regionCount; i++) {
            topEdges[i] = regions[i][0];
            bottomEdges[i] = regions[i][1];
            leftEdges[i] = regions[i][2];
            rightEdges[i] = regions[i][3];
        }
    }

    public final int[] getBox() {
        int[] box = new int[4];
        box[0] = boxTop;
        box[1] = boxBottom;
        box[2] = boxLeft;
        box[3] = boxRight;
        return box;
    }

    /**
     * Returns the smallest fourth value of the barriers passed to setLeftWalls.
     */
    private int getLeftWall() {
        int min = leftWalls[0];
        for (int i = 0; i < leftWallCount; i++) {
            if (min > leftWalls[i]) {
                min = leftWalls[i];
            }
        }
        return min;
    }

    private int getRightWall() {
        int min = rightWalls[0];
        for (int i = 0; i < rightWallCount; i++) {
            if (rightWalls[i] < min) {
                min = rightWalls[i];
            }
        }
        return min;
    }

    /**
     * This keeps each barrier's third value. getRightWall uses the smallest of these as the right
     * wall.
     */
    public final void setRightWalls(int[][] barriers) {
        rightWallCount = barriers.length;
        rightWalls = new int[rightWallCount];
        for (int i = 0; i < rightWallCount; i++) {
            rightWalls[i] = barriers[i][2];
        }
    }

    /**
     * Keeps each barrier's fourth value; getLeftWall uses the smallest.
     */
    public final void setLeftWalls(int[][] barriers) {
        leftWallCount = barriers.length;
        leftWalls = new int[leftWallCount];
        for (int i = 0; i < leftWallCount; i++) {
            leftWalls[i] = barriers[i][3];
        }
    }

    /**
     * Knocks a left-facing living fighter into state 8 and every other case into 9; the next
     * update puts a dead fighter back into 6 or 7. Damage is subtracted with no floor.
     */
    public final void takeHit(int damage) {
        if (facing == 0 && state != 6 && state != 7) {
            state = 8;
        } else {
            state = 9;
        }
        health -= damage;
    }

    /**
     * The values come from the last draw, ordered top, bottom, left, right.
     */
    public final int[] getHitBox() {
        int[] box = new int[4];
        box[0] = hitTop;
        box[1] = hitBottom;
        box[2] = hitLeft;
        box[3] = hitRight;
        return box;
    }

    /**
     * True only in a dying state with the animation on its last frame.
     */
    public final boolean isFinished() {
        if ((state == 6 || state == 7) && sprite.getFrame() == sprite.getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * The box follows x only on the next update.
     */
    public final void setX(int x) {
        this.x = x;
    }

    /**
     * y stays at -100 only until the next update, which clamps y to at least 0.
     */
    public final void moveOffscreen(int unused) {
        y = -100;
    }

    public final void release() {
        try {
            // hpBar is assumed non-null whenever sprite is non-null. A second call does nothing.
            if (sprite != null) {
                hpBar.dispose();
                hpBar = null;
                sprite = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("clean resource in enmey error");
        }
    }
}
