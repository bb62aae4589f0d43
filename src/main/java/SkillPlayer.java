/*
 * Runs a skill's ground effects from two fixed pools of ten animated actors that share one loaded
 * sprite set. Side 0 uses the player arrays with sequence 0, and side 1 uses the target arrays
 * with sequence 1. cast fills free slots through spawnEffect, either at once for levels 1 to 3 or,
 * for level 4, spread over later update calls on one side. Each update frees and parks slots,
 * places actors relative to the camera, builds world-space hit boxes from animation event data,
 * reports playing slots to GameScreen.handleHit and advances their animations. draw paints only
 * playing slots.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SkillPlayer {
    // Effect slot states: 0 = free, 1 = playing, 2 = finished (freed on the next update).
    private int[] playerState;
    /**
     * Last state handled by the transition step in update, so a slot's sequence is set once each
     * time it enters state 1.
     */
    private int[] playerPrevState;
    private int[] targetState;
    private int[] targetPrevState;
    // Hit boxes per slot: top, bottom, left, right.
    private int[][] playerHitBoxes;
    private int[][] targetHitBoxes;
    /**
     * World positions per slot; screen positions are derived in update by subtracting the camera
     * offset.
     */
    private int[] playerX;
    private int[] playerY;
    private int[] targetX;
    private int[] targetY;
    private Vector resourcePaths = new Vector();
    private SpriteData skillImages;
    private Actor[] playerEffects;
    private Actor[] targetEffects;
    /**
     * Pool sizes; every per-slot array is sized from these in the constructor, so changing one
     * resizes its whole side.
     */
    private int playerEffectCount = 10;
    private int targetEffectCount = 10;
    private int cameraX;
    private int cameraY;
    private int castTimer;
    /**
     * Values of castTimer at which the level 4 wave spawns its next effect.
     */
    private int firstHitFrame = 5;
    private int secondHitFrame = 10;
    private int thirdHitFrame = 15;
    private int finalHitFrame = 20;
    /**
     * Set by a level 4 cast and cleared after the final wave spawn; while set, update counts
     * castTimer up.
     */
    private boolean triggered = false;
    private int castX;
    private int castY;
    private int castDirection;

    public SkillPlayer()
    {
        resourcePaths.addElement("/skill/skill.anu");
        resourcePaths.addElement("/skill/1.png");
        resourcePaths.addElement("/skill/2.png");
        resourcePaths.addElement("/skill/3.png");
        resourcePaths.addElement("/skill/4.png");
        skillImages = GameScreen.imageLoader.loadSprite(resourcePaths);

        playerEffects = new Actor[playerEffectCount];
        targetEffects = new Actor[targetEffectCount];

        // Every actor shares skillImages and starts parked at -200, -200 until a spawn gives it a
        // position.
        for (int i = 0; i < playerEffectCount; i++)
        {
            playerEffects[i] = new Actor(skillImages, -200, -200);
            playerEffects[i].setSequence(0);
            playerEffects[i].setLoopFrame(-1);
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            targetEffects[i] = new Actor(skillImages, -200, -200);
            targetEffects[i].setSequence(1);
            targetEffects[i].setLoopFrame(-1);
        }

        playerHitBoxes = new int[playerEffectCount][4];
        targetHitBoxes = new int[targetEffectCount][4];

        allocateArrays();

        playerX = new int[playerEffectCount];
        playerY = new int[playerEffectCount];
        targetX = new int[targetEffectCount];
        targetY = new int[targetEffectCount];
    }

    /**
     * Marks every slot free, with previous state equal, so no transition is seen on the first
     * update.
     */
    private void allocateArrays()
    {
        playerState = new int[playerEffectCount];
        playerPrevState = new int[playerEffectCount];
        targetState = new int[targetEffectCount];
        targetPrevState = new int[targetEffectCount];

        for (int i = 0; i < playerEffectCount; i++)
        {
            playerState[i] = 0;
            playerPrevState[i] = 0;
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            targetState[i] = 0;
            targetPrevState[i] = 0;
        }
    }

    public final void update(int camX, int camY, int reservedA, int reservedB)
    {
        cameraX = camX;
        cameraY = camY;

        // Freeing runs before the finish check below. A slot marked 2 in this call is not freed
        // until the next update, so for one tick it is neither drawn nor reported as a hit.
        for (int i = 0; i < playerEffectCount; i++)
        {
            if (playerState[i] == 2)
            {
                playerState[i] = 0;
                playerEffects[i].setFrame(0);
            }
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            if (targetState[i] == 2)
            {
                targetState[i] = 0;
                targetEffects[i].setFrame(0);
            }
        }

        for (int i = 0; i < playerEffectCount; i++) {
            // The check uses the frame reached by the previous update's advance, so an effect ends
            // once it has shown its last frame.
            if ((playerState[i] == 1) && (playerEffects[i].getFrame() == playerEffects[i].getFrameCount() - 1)) {
                playerState[i] = 2;
            }
        }

        for (int i = 0; i < targetEffectCount; i++) {
            if ((targetState[i] == 1) && (targetEffects[i].getFrame() == targetEffects[i].getFrameCount() - 1))
            {
                targetState[i] = 2;
            }
        }

        for (int i = 0; i < playerEffectCount; i++) {
            if (playerState[i] == 0)
            {
                // Free slots are parked at -200, -200 in world space, hit box included, so that
                // stale positions never carry into the screen placement or the hit checks below.
                playerEffects[i].setX(-200);
                playerEffects[i].setY(-200);
                playerX[i] = -200;
                playerY[i] = -200;
                playerHitBoxes[i][0] = -200;
                playerHitBoxes[i][1] = -200;
                playerHitBoxes[i][2] = 0;
                playerHitBoxes[i][3] = 0;
            }
        }

        for (int i = 0; i < targetEffectCount; i++) {
            if (targetState[i] == 0)
            {
                targetEffects[i].setX(-200);
                targetEffects[i].setY(-200);
                targetX[i] = -200;
                targetY[i] = -200;
                targetHitBoxes[i][0] = -200;
                targetHitBoxes[i][1] = -200;
                targetHitBoxes[i][2] = 0;
                targetHitBoxes[i][3] = 0;
            }
        }

        // Parked slots end up at -200 minus the camera offset on screen, while the hit boxes stay
        // in world coordinates.
        for (int i = 0; i < playerEffectCount; i++)
        {
            playerEffects[i].setX(playerX[i] - cameraX);
            playerEffects[i].setY(playerY[i] - cameraY);
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            targetEffects[i].setX(targetX[i] - cameraX);
            targetEffects[i].setY(targetY[i] - cameraY);
        }

        // A box is rebuilt only on frames that carry events; on other frames it keeps its last
        // value, which is still used for the hit report below.
        for (int i = 0; i < playerEffectCount; i++) {
            if (playerEffects[i].countEvents() != 0)
            {
                // The event data is read as x offset, y offset, width and height from the slot's
                // world position. For playerY 150, hitY -30 and hitH 40, the box runs from top 120
                // to bottom 160.
                int[] eventData = playerEffects[i].findEvent(0);
                int hitX = eventData[0];
                int hitY = eventData[1];
                int hitW = eventData[2];
                int hitH = eventData[3];

                if (playerState[i] == 1) {
                    playerHitBoxes[i][0] = (playerY[i] + hitY);
                    playerHitBoxes[i][1] = (playerY[i] + hitY + hitH);
                    playerHitBoxes[i][2] = (playerX[i] + hitX);
                    playerHitBoxes[i][3] = (playerX[i] + hitX + hitW);
                }
                else
                {
                    playerHitBoxes[i][0] = -200;
                    playerHitBoxes[i][1] = -200;
                    playerHitBoxes[i][2] = 0;
                    playerHitBoxes[i][3] = 0;
                }
            }
        }

        for (int i = 0; i < targetEffectCount; i++) {
            if (targetEffects[i].countEvents() != 0)
            {
                int[] eventData = targetEffects[i].findEvent(0);
                int hitX = eventData[0];
                int hitY = eventData[1];
                int hitW = eventData[2];
                int hitH = eventData[3];

                if (targetState[i] == 1) {
                    targetHitBoxes[i][0] = (targetY[i] + hitY);
                    targetHitBoxes[i][1] = (targetY[i] + hitY + hitH);
                    targetHitBoxes[i][2] = (targetX[i] + hitX);
                    targetHitBoxes[i][3] = (targetX[i] + hitX + hitW);
                }
                else
                {
                    targetHitBoxes[i][0] = -200;
                    targetHitBoxes[i][1] = -200;
                    targetHitBoxes[i][2] = 0;
                    targetHitBoxes[i][3] = 0;
                }
            }
        }

        // Both pools pass 3 and the slot index with the box, and only playing slots report, so
        // finished or free slots never produce hits.
        for (int i = 0; i < playerEffectCount; i++)
        {
            if (playerState[i] == 1)
            {
                GameScreen.handleHit(3, i, playerHitBoxes[i]);
            }
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            if (targetState[i] == 1)
            {
                GameScreen.handleHit(3, i, targetHitBoxes[i]);
            }
        }

        // On entering state 1 the actor gets its side's sequence again. Together with the frame
        // reset on freeing, this makes a reused slot replay from its start.
        for (int i = 0; i < playerEffectCount; i++)
        {
            if (playerState[i] != playerPrevState[i])
            {
                switch (playerState[i])
                {
                    case 1:
                        playerEffects[i].setSequence(0);
                        playerEffects[i].setLoopFrame(-1);
                        break;
                    default:
                        break;
                }

                playerPrevState[i] = playerState[i];
            }
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            if (targetState[i] != targetPrevState[i])
            {
                switch (targetState[i])
                {
                    case 1:
                        targetEffects[i].setSequence(1);
                        targetEffects[i].setLoopFrame(-1);
                        break;
                    default:
                        break;
                }

                targetPrevState[i] = targetState[i];
            }
        }

        // Only playing slots advance, so a finished slot holds its frame until it is freed.
        for (int i = 0; i < playerEffectCount; i++)
        {
            if (playerState[i] == 1)
            {
                playerEffects[i].advance();
            }
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            if (targetState[i] == 1)
            {
                targetEffects[i].advance();
            }
        }

        // Level 4 cast: spawns a wave of effects on one side over several ticks.
        if (triggered)
        {
            // The timer is incremented before it is compared, so the first spawn comes on the
            // fifth update after the cast.
            castTimer += 1;

            if (castTimer == firstHitFrame)
            {
                // Only direction 0 or 1 spawns anything; any other value still runs the timer to
                // its end.
                if (castDirection == 0)
                {
                    spawnEffect(castX - 40, castY, 0);
                }
                if (castDirection == 1)
                {
                    spawnEffect(castX + 40, castY, 1);
                }
            }
            if (castTimer == secondHitFrame)
            {
                if (castDirection == 0)
                {
                    spawnEffect(castX - 60, castY, 0);
                }
                if (castDirection == 1)
                {
                    spawnEffect(castX + 60, castY, 1);
                }
            }
            if (castTimer == thirdHitFrame)
            {
                if (castDirection == 0)
                {
                    spawnEffect(castX - 80, castY, 0);
                }
                if (castDirection == 1)
                {
                    spawnEffect(castX + 80, castY, 1);
                }
            }
            // Resetting here makes each level 4 cast produce one wave of four spawns, at offsets
            // 40, 60, 80 and 120 from castX.
            if (castTimer == finalHitFrame)
            {
                if (castDirection == 0)
                {
                    spawnEffect(castX - 120, castY, 0);
                }
                if (castDirection == 1)
                {
                    spawnEffect(castX + 120, castY, 1);
                }
                castTimer = 0;
                triggered = false;
            }
        }
    }

    /**
     * Positions come from the last update, so a slot spawned since then is painted at its previous
     * screen place until update runs.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < playerEffectCount; i++)
        {
            if (playerState[i] == 1)
            {
                playerEffects[i].paint(g);
            }
        }

        for (int i = 0; i < targetEffectCount; i++)
        {
            if (targetState[i] == 1)
            {
                targetEffects[i].paint(g);
            }
        }
    }

    /**
     * Levels 1 to 3 spawn pairs at once, mirrored around centerX, and any other level does
     * nothing. For level 2 with centerX 200, effects go to x 160 and 120 on side 0 and to 240 and
     * 280 on side 1.
     */
    public final void cast(int skillLevel, int centerX, int groundY, int targetSide) {
        if (skillLevel == 1) {
            spawnEffect(centerX - 40, groundY, 0);
            spawnEffect(centerX + 40, groundY, 1);
        }

        if (skillLevel == 2) {
            spawnEffect(centerX - 40, groundY, 0);
            spawnEffect(centerX + 40, groundY, 1);
            spawnEffect(centerX - 80, groundY, 0);
            spawnEffect(centerX + 80, groundY, 1);
        }

        if (skillLevel == 3) {
            spawnEffect(centerX - 40, groundY, 0);
            spawnEffect(centerX + 40, groundY, 1);
            spawnEffect(centerX - 80, groundY, 0);
            spawnEffect(centerX + 80, groundY, 1);
            spawnEffect(centerX - 120, groundY, 0);
            spawnEffect(centerX + 120, groundY, 1);
        }

        // A second level 4 cast during a wave replaces the position and direction but keeps
        // castTimer, so the wave goes on from its current tick at the new place.
        if (skillLevel == 4) {
            castX = centerX;
            castY = groundY;
            triggered = true;
            castDirection = targetSide;
        }
    }

    // Starts an effect in the first free slot of the given side (0 = left, 1 = right).
    private void spawnEffect(int x, int y, int side)
    {
        // Slots are scanned from index 0. If every slot on that side is playing or finished, the
        // request is dropped, and sides other than 0 or 1 spawn nothing.
        if (side == 0) {
            for (int i = 0; i < playerEffectCount; i++)
            {
                if (playerState[i] == 0)
                {
                    playerState[i] = 1;
                    playerX[i] = x;
                    playerY[i] = y;
                    break;
                }
            }
        }

        if (side == 1)
        {
            for (int i = 0; i < targetEffectCount; i++)
            {
                if (targetState[i] == 0)
                {
                    targetState[i] = 1;
                    targetX[i] = x;
                    targetY[i] = y;
                    return;
                }
            }
        }
    }

    /**
     * Releases every actor in both pools and nulls its entry, so update and draw need their actors
     * rebuilt before they are called again.
     */
    public final void dispose()
    {
        for (int i = 0; i < playerEffects.length; i++)
        {
            playerEffects[i].release();
            playerEffects[i] = null;
            System.out.println("clean resource in skill_player");
        }

        for (int i = 0; i < targetEffects.length; i++)
        {
            targetEffects[i].release();
            targetEffects[i] = null;
        }
    }
}
