/*
 * Drives one side-scrolling character from the key bit masks that GameCanvas exposes. Each update
 * turns pressed, held and released keys into a state code, picks an acceleration, clamps velocity
 * and, when the state changed, sets the starting velocity and the Actor animation sequence. It
 * then applies per-state rules (landing, the peak of a jump, the end of an attack animation),
 * moves the position, pushes it back inside the ground, wall, ceiling and stage limits, and places
 * the sprite relative to the camera. The level constructor loads the start position and builds the
 * Actor. setGroundData and both wall setters must run before the first update, while ceiling data
 * is optional. takeHit, the health and energy setters and the animation-finished queries let other
 * code change or watch the state between updates.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NpcController {
    // Enum for states
    private static final int NPC_STAND_RIGHT=1;
    /**
     * State codes are plain ints held in state and compared only by switch and ==, so they need to
     * be distinct but not contiguous. Most come in left/right pairs, and update picks the member
     * of a pair from facing.
     */
    private static final int NPC_STAND_LEFT=0;
    private static final int NPC_MOVE_LEFT=2;
    private static final int NPC_MOVE_RIGHT=3;
    private static final int NPC_ATTACK_LEFT1=12;
    private static final int NPC_ATTACK_RIGHT1=13;
    private static final int NPC_ATTACK_LEFT2=14;
    private static final int NPC_ATTACK_RIGHT2=15;
    private static final int NPC_ATTACK_RIGHT3=16;
    private static final int NPC_ATTACK_LEFT3=17;
    private static final int NPC_JUMP_LEFT=36;
    private static final int NPC_JUMP_RIGHT=37;
    private static final int NPC_FALL_LEFT=38;
    private static final int NPC_FALL_RIGHT=39;
    private static final int NPC_AIR_ATTACK_LEFT=32;
    private static final int NPC_AIR_ATTACK_RIGHT=33;
    private static final int NPC_DOUBLE_JUMP_LEFT=10;
    private static final int NPC_DOUBLE_JUMP_RIGHT=11;
    private static final int NPC_KICK_LEFT=28;
    private static final int NPC_KICK_RIGHT=29;
    private static final int NPC_HIT_LEFT1=18;
    private static final int NPC_HIT_RIGHT1=19;
    private static final int NPC_HIT_LEFT2=20;
    private static final int NPC_HIT_RIGHT2=21;
    private static final int NPC_HURT_LEFT=22;
    private static final int NPC_HURT_RIGHT=23;
    private static final int NPC_DEAD_LEFT=40;
    private static final int NPC_DEAD_RIGHT=41;
    
// Enum for sprite sequences
 
    private static final int SEQ_STAND_LEFT=0;
    /**
     * Sequence ids are passed straight to sprite.setSequence. The numeric cases 0 to 27 in
     * update's animation switch are written against these exact values, so renumbering one needs
     * the other changed too.
     */
    private static final int SEQ_STAND_RIGHT=1;
    private static final int SEQ_MOVE_LEFT=2;
    private static final int SEQ_MOVE_RIGHT=3;
    private static final int SEQ_ATTACK_LEFT1=4;
    private static final int SEQ_ATTACK_RIGHT1=5;
    private static final int SEQ_ATTACK_LEFT2=6;
    private static final int SEQ_ATTACK_RIGHT2=7;
    private static final int SEQ_ATTACK_LEFT3=8;
    private static final int SEQ_ATTACK_RIGHT3=9;
    private static final int SEQ_KICK_LEFT=10;
    private static final int SEQ_KICK_RIGHT=11;
    private static final int SEQ_JUMP_LEFT=12;
    private static final int SEQ_JUMP_RIGHT=13;
    private static final int SEQ_JUMP_ATTACK_LEFT=14;
    private static final int SEQ_JUMP_ATTACK_RIGHT=15;
    private static final int SEQ_JUMP_ATTACK_LANDLEFT=16;
    private static final int SEQ_JUMP_ATTACK_LANDRIGHT=17;
    private static final int SEQ_AIR_ATTACK_LEFT=18;
    private static final int SEQ_AIR_ATTACK_RIGHT=19;
    private static final int SEQ_HIT_LEFT1=20;
    private static final int SEQ_HIT_RIGHT1=21;
    private static final int SEQ_HIT_LEFT2=22;
    private static final int SEQ_HIT_RIGHT2=23;
    private static final int SEQ_HURT_LEFT=24;
    private static final int SEQ_HURT_RIGHT=25;
    private static final int SEQ_DEATH_LEFT=26;
    private static final int SEQ_DEATH_RIGHT=27;

  
    
    // Position and size

    private int posX, posY;
    /**
     * posX is the left edge and posY the bottom edge in world coordinates; refreshBounds puts top
     * at posY - height. The constructor fixes width and height at 40.
     */
    private int width, height;
    
    // Velocity and acceleration

    private int velX, velY;
    /**
     * Per-frame increments added to velX and velY before the clamps. update sets them per state,
     * and states without a case in that switch keep the previous values.
     */
    private int accelX, accelY;
    
    // Set when a jump starts; allows one more jump while airborne
    private boolean doubleJumpReady;
    
    // Health and energy

    private int health;
    /**
     * Starting values for health and energy. heal and restoreEnergy compare against them but do
     * not cap the result.
     */
    private int maxHealth = 1000;
    private int energy;
    private int maxEnergy = 1000;

    
    // Physics limits

    private int maxVelY;
    
    // Collision bounds

    private int left, right, top, bottom;
    
    // Sprite
    private Vector spritePaths;
    /**
     * Created only by the level constructor. draw, update and the frame queries all dereference
     * it.
     */
    private Actor sprite;
    
    // Animation & state
    private int state;
    /**
     * The state the change handler last applied. update runs the handler only when state differs
     * from it, so a state set by takeHit, or late in update, gets its velocity and sequence on the
     * next update.
     */
    private int lastState;
    private int prevState;
    /**
     * 0 means left and 1 means right. Direction keys set it even when the current state ignores
     * the movement.
     */
    private int facing;
    /**
     * Position in the three-step ground attack combo, 0 to 2. Nothing but the combo itself resets
     * it, so a later attack continues where the last press left off.
     */
    private int attackPhase;
    
    // Environment collision data
    private int[] groundLevels;
    private int[] groundBottoms;
    private int[] groundLefts;
    private int[] groundRights;
    /**
     * Null until setRightWallData runs. update reads index 0 of this array and of leftWallLimits
     * every frame.
     */
    private int[] rightWallLimits;
    
    private int leftWallCount;
    private int[] leftWallLimits;
    
    // Set once an air attack was used; cleared on landing
    private boolean airAttackUsed;
    
    private int rightWallCount;
    private int groundCount;
    /**
     * Saved each update and subtracted from the world position to get the sprite's screen
     * position.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Sequence id chosen by the change handler, one of the SEQ values.
     */
    private int animationId;
    private int ceilingCount;
    /**
     * The single default 0 makes getCeilingLevel return 0, and every ceiling check requires a
     * level above 0, so no ceiling applies until setCeilingData runs.
     */
    private int[] ceilingLevels = new int[1];
    
    /**
     * Leaves sprite, spritePaths and the collision arrays unset; only the level constructor builds
     * the Actor.
     */
    public NpcController() {
    }
    
    /**
     * Constructor with the level whose start position is loaded
     */
    public NpcController(int level) {
        // Sprite resource paths
        if (spritePaths == null) {
            spritePaths = new Vector();
            spritePaths.addElement("/Actor.anu");
            spritePaths.addElement("/1.png");
            spritePaths.addElement("/2.png");
            spritePaths.addElement("/3.png");
            spritePaths.addElement("/4.png");
            spritePaths.addElement("/5.png");
            spritePaths.addElement("/6.png");
            spritePaths.addElement("/7.png");
            spritePaths.addElement("/8.png");
        }
        
        // Must come before the Actor is created, because the Actor takes posX and posY as its
        // start position.
        loadNpcData(level);
        resetState();
        
        // NPC size (not from sprite)
        this.width  = 40;
        this.height = 40;
        // Runs after width and height are set, since the bounds are derived from them.
        updateBounds();
        
        // Initial health and energy
        health = maxHealth;
        energy = maxEnergy;
        
        // Create Actor
        if (sprite == null) {
            // The whole path list goes to the game context's loader, and the result becomes the
            // Actor placed at the loaded start position.
            sprite = (new Actor(ScreenManager.gameContext.loadSprite(spritePaths), posX, posY));
        }
        
        // Overrides the sequence for the starting fall state; see resetState.
        startIdle();
    }
    
    /**
     * Loads NPC position from resource file
     */
    public final void loadNpcData(int level) {
        try {
            // getResourceAsStream returns null for a missing file. The first readInt then throws,
            // and the catch leaves posX and posY at their earlier values, 0 on a fresh object.
            InputStream is = this.getClass().getResourceAsStream("/npc_data/npc" + level + ".data");
            DataInputStream dis = new DataInputStream(is);
            // Skip the leading records of three ints each
            int regionCount = dis.readInt();
            if (regionCount != 0) {
                for (int i = 0; i < regionCount; i++) {
                    dis.readInt();
                    dis.readInt();
                    dis.readInt();
                }
            }
            // Read NPC position
            posX = dis.readInt();
            // The count at the head of the file is followed by that many three-int records, which
            // are read and dropped before the position. The stored y gets 25 added, so 400 in the
            // file gives posY 425.
            posY = dis.readInt() + 25;
            is.close();
            dis.close();
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("load npc data error" + level);
        }
    }
    
    public final void resetState() {
        // Because lastState is set equal to state, the first update does not run the change
        // handler for this fall. Velocity is not zeroed and the idle sequence from startIdle stays
        // until the fall lands and the state becomes STAND_RIGHT.
        state    = NPC_FALL_RIGHT;
        lastState = this.state;
        facing = 1;
    }
    
    public final void startIdle() {
        // Sequence 1 is SEQ_STAND_RIGHT, matching facing = 1, with the same loop frame that update
        // gives the stand and move sequences.
        animationId = 1;
        sprite.setSequence(animationId);
        sprite.setLoopFrame(0);
    }
    
    public final void updateBounds() {
        // Same formula as refreshBounds; the constructor uses this public copy.
        left   = posX;
        right  = posX + width;
        top    = posY - height;
        bottom = posY;
    }
    
    public final void draw(Graphics g) {
        // The sprite's screen position is set only inside update, so the frame drawn reflects the
        // latest update call.
        sprite.paint(g);
        // Query the first frame event, if any
        int eventCount = sprite.countEvents();
        if (eventCount > 0) {
            sprite.findEvent(0);
        }
    }
    
    /**
     * The phases run in a fixed order: key input, acceleration, clamps, change handler, per-state
     * rules, death, move, then limits. A state set by a later phase is handled by the next call's
     * change handler.
     */
    public final void update(int cameraX, int cameraY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        
        // These bounds are not refreshed again until the end, so the wall and stage checks after
        // the move still see the position from before this frame's move.
        refreshBounds();
        
        // Move left
        if ((GameCanvas.pressedKeys & 0x1000) != 0 || (GameCanvas.heldKeys & 0x1000) != 0
                || (GameCanvas.heldKeys & 0x10) != 0 || (GameCanvas.pressedKeys & 0x10) != 0) {
            // On the ground this only switches the state, and the change handler supplies the
            // speed. In the air each frame with the key down nudges velX by 1, and a right-facing
            // fall turns into a left-facing one.
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    state = NPC_MOVE_LEFT;
                    break;
                case NPC_JUMP_LEFT:
                case NPC_JUMP_RIGHT:
                case NPC_FALL_LEFT:
                    velX--;
                    break;
                case NPC_FALL_RIGHT:
                    state = NPC_FALL_LEFT;
                    velX--;
                    break;
                default:
                    break;
            }
            // Set even in states the switch ignores, such as attacks, so the next facing-based
            // choice uses the latest key.
            facing = 0;
        }
        
        // Move right
        if ((GameCanvas.pressedKeys & 0x2000) != 0 || (GameCanvas.heldKeys & 0x2000) != 0
                || (GameCanvas.heldKeys & 0x40) != 0 || (GameCanvas.pressedKeys & 0x40) != 0) {
            // Runs after the left block, so with both directions down in one frame the state ends
            // as MOVE_RIGHT with facing 1.
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    state = NPC_MOVE_RIGHT;
                    break;
                case NPC_JUMP_LEFT:
                case NPC_JUMP_RIGHT:
                    velX++;
                    break;
                case NPC_FALL_LEFT:
                    // A left-facing fall flips to right and then shares the velX step of
                    // FALL_RIGHT.
                    state = NPC_FALL_RIGHT;
                    // falls through
                case NPC_FALL_RIGHT:
                    velX++;
                    break;
                default:
                    break;
            }
            facing = 1;
        }
        
        // First strike
        if ((GameCanvas.pressedKeys & 0x80) != 0) {
            // Each attack-type block acts only on standing or walking states, and an earlier block
            // moves the state out of that set. Within one frame the priority is therefore first
            // strike, second strike, combo, kick, then jump.
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    if (facing == 1) {
                        state = NPC_HIT_RIGHT1;
                        break;
                    }
                    state = NPC_HIT_LEFT1;
                    break;
                default:
                    break;
            }
        }
        
        // Second strike
        if ((GameCanvas.pressedKeys & 0x200) != 0) {
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    if (facing == 1) {
                        state = NPC_HIT_RIGHT2;
                        break;
                    }
                    state = NPC_HIT_LEFT2;
                    break;
                default:
                    break;
            }
        }
        
        // Attack combo on the ground, single attack in the air
        if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.heldKeys & 0x4000) != 0
                || (GameCanvas.heldKeys & 0x20) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    // Three successive triggers cycle 0 to 1 to 2 to 0, giving attack 1, attack 2
                    // and attack 3, then attack 1 again. Holding the key re-triggers it once the
                    // previous attack has ended and the state is back to standing.
                    switch (attackPhase) {
                        case 0:
                            if (facing == 1) {
                                state = NPC_ATTACK_RIGHT1;
                            } else {
                                state = NPC_ATTACK_LEFT1;
                            }
                            attackPhase = 1;
                            break;
                        case 1:
                            if (facing == 1) {
                                state = NPC_ATTACK_RIGHT2;
                            } else {
                                state = NPC_ATTACK_LEFT2;
                            }
                            attackPhase = 2;
                            break;
                        case 2:
                            if (facing == 0) {
                                state = NPC_ATTACK_LEFT3;
                            } else {
                                state = NPC_ATTACK_RIGHT3;
                            }
                            attackPhase = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case NPC_JUMP_LEFT:
                case NPC_FALL_LEFT:
                    // airAttackUsed lets only one air attack per airborne spell. It is cleared
                    // only when a falling state reaches the ground.
                    if (!airAttackUsed) {
                        state = NPC_AIR_ATTACK_LEFT;
                        airAttackUsed = true;
                    }
                    break;
                case NPC_JUMP_RIGHT:
                case NPC_FALL_RIGHT:
                    if (!airAttackUsed) {
                        airAttackUsed = true;
                        state = NPC_AIR_ATTACK_RIGHT;
                    }
                    break;
                default:
                    break;
            }
        }
        
        // Kick
        if ((GameCanvas.pressedKeys & 0x800) != 0 || (GameCanvas.heldKeys & 0x800) != 0
                || (GameCanvas.heldKeys & 0x100) != 0 || (GameCanvas.pressedKeys & 0x100) != 0) {
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    if (facing == 1) {
                        state = NPC_KICK_RIGHT;
                        break;
                    }
                    state = NPC_KICK_LEFT;
                    break;
                default:
                    break;
            }
        }
        
        // Jump, and a second jump while airborne
        if ((GameCanvas.pressedKeys & 0x400) != 0 || (GameCanvas.pressedKeys & 4) != 0) {
            // From the ground this starts a jump and sets doubleJumpReady. While airborne, rising
            // or falling, it allows one more jump into a double jump and uses up the flag.
            switch (state) {
                case NPC_STAND_LEFT:
                case NPC_STAND_RIGHT:
                case NPC_MOVE_LEFT:
                case NPC_MOVE_RIGHT:
                    if (facing == 1) {
                        state = NPC_JUMP_RIGHT;
                    } else {
                        state = NPC_JUMP_LEFT;
                    }
                    // Set on every ground jump, so each jump allows exactly one extra jump while
                    // airborne.
                    doubleJumpReady = true;
                    break;
                case NPC_JUMP_LEFT:
                case NPC_FALL_LEFT:
                case NPC_JUMP_RIGHT:
                case NPC_FALL_RIGHT:
                    if (doubleJumpReady) {
                        if (facing == 1) {
                            // The state-change block then pushes velX +5 to the right or -5 to
                            // the left. Both set velY to -20.
                            state = NPC_DOUBLE_JUMP_RIGHT;
                        } else {
                            state = NPC_DOUBLE_JUMP_LEFT;
                        }
                        doubleJumpReady = false;
                    }
                    break;
                default:
                    break;
            }
        }
        
        // Stop walking when a direction key is released
        if ((GameCanvas.releasedKeys & 0x1000) != 0 || (GameCanvas.releasedKeys & 0x2000) != 0
                || (GameCanvas.releasedKeys & 0x10) != 0 || (GameCanvas.releasedKeys & 0x40) != 0) {
            // Releasing any of the four direction keys stops a walk, even when another direction
            // key is still held. Airborne states are left unchanged.
            if (state == NPC_MOVE_LEFT) {
                state = NPC_STAND_LEFT;
            }
            if (state == NPC_MOVE_RIGHT) {
                state = NPC_STAND_RIGHT;
            }
        }
        
        // Apply acceleration based on state
        switch (state) {
            // Hurt, dead, kick, air attack and double jump have no case here or only a partial
            // one, so they keep whatever accelX and accelY were set before.
            case NPC_STAND_LEFT:
            case NPC_STAND_RIGHT:
                accelX = 0;
                accelY = 0;
                break;
            
            case NPC_MOVE_LEFT:
                // Only accelX changes. accelY keeps its value, which the MOVE entry in the change
                // handler sets to 3 so that a walk off a ledge starts to sink.
                accelX = -2;
                break;
            
            case NPC_MOVE_RIGHT:
                accelX = 2;
                break;
            
            case NPC_JUMP_LEFT:
                accelX = -2;
                accelY = 3;
                break;
            
            case NPC_JUMP_RIGHT:
                accelX = 2;
                accelY = 3;
                break;
            
            case NPC_FALL_LEFT:
                accelX = 0;
                accelY = 3;
                break;
            
            case NPC_FALL_RIGHT:
                accelX = 0;
                accelY = 3;
                break;
            
            case NPC_ATTACK_LEFT1:
            case NPC_ATTACK_RIGHT1:
            case NPC_ATTACK_LEFT2:
            case NPC_ATTACK_RIGHT2:
            case NPC_ATTACK_LEFT3:
            case NPC_ATTACK_RIGHT3:
            case NPC_HIT_LEFT1:
            case NPC_HIT_RIGHT1:
            case NPC_HIT_LEFT2:
            case NPC_HIT_RIGHT2:
                accelX = 0;
                accelY = 0;
                break;
            
            case NPC_KICK_RIGHT:
            case NPC_KICK_LEFT:
                // Zeroing both stops any slide during a kick, and accelY is left unchanged.
                if (velX != 0) {
                    velX = 0;
                    accelX = 0;
                }
                break;
        }
        
        // Velocity update
        velX += accelX;
        velY += accelY;
        
        // Horizontal velocity clamp
        if (Math.abs(velX) > 10) {
            // For example, a velX of 8 plus an accelX of 2 stays at 10, while 10 plus 2 gives 12
            // and is cut back to 10.
            if (velX > 0) {
                velX = 10;
            }
            if (velX < 0) {
                velX = -10;
            }
        }
        
        // Vertical velocity clamp
        if (state == NPC_FALL_LEFT ||
            state == NPC_FALL_RIGHT ||
            state == NPC_AIR_ATTACK_LEFT ||
            state == NPC_AIR_ATTACK_RIGHT) {
            // Falling and air attacks are limited to 10 per frame, and all other states to 15.
            maxVelY = 10;
        } else {
            maxVelY = 15;
        }
        
        // A jump's entry velY of -20 is set after this clamp, so it moves the full 20 on the first
        // frame. The next frames give -17 clamped to -15, then -12, -9, -6, -3 and 0, which ends
        // the rise after 65 pixels.
        if (Math.abs(velY) > maxVelY) {
            if (velY > 0) {
                velY = maxVelY;
            }
            if (velY < 0) {
                velY = -maxVelY;
            }
        }
        
        // Pass current bounds to the screen
        GameScreen.handleHit(0, 1, getBounds());
        
        // State-change handler
        if (lastState != state) {
            // Sets the starting velocity and animation once per state change. Kick, air attack,
            // hurt and death leave velY untouched, so they keep moving vertically under gravity.
            switch (state) {
                case NPC_STAND_LEFT:
                    animationId = SEQ_STAND_LEFT;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_STAND_RIGHT:
                    animationId = SEQ_STAND_RIGHT;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_MOVE_LEFT:
                    animationId = SEQ_MOVE_LEFT;
                    // Walking starts at full speed, and the per-frame accelX of ±2 then keeps it
                    // pinned at the clamp of 10.
                    velX = -10;
                    velY = 0;
                    accelY = 3;
                    break;
                
                case NPC_MOVE_RIGHT:
                    animationId = SEQ_MOVE_RIGHT;
                    velX = 10;
                    velY = 0;
                    accelY = 3;
                    break;
                
                case NPC_DOUBLE_JUMP_LEFT:
                    animationId = SEQ_JUMP_LEFT;
                    // Adds to the current velX rather than replacing it. A result such as -15 is
                    // cut to -10 by the next frame's clamp, while -20 still applies in full this
                    // frame.
                    velX -= 5;
                    velY = -20;
                    break;
                
                case NPC_DOUBLE_JUMP_RIGHT:
                    animationId = SEQ_JUMP_RIGHT;
                    velX += 5;
                    velY = -20;
                    break;
                
                case NPC_ATTACK_LEFT1:
                    animationId = SEQ_ATTACK_LEFT1;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_ATTACK_RIGHT1:
                    animationId = SEQ_ATTACK_RIGHT1;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_ATTACK_LEFT2:
                    animationId = SEQ_ATTACK_LEFT2;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_ATTACK_RIGHT2:
                    animationId = SEQ_ATTACK_RIGHT2;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_ATTACK_RIGHT3:
                    velX = 0;
                    velY = 0;
                    animationId = SEQ_ATTACK_RIGHT3;
                    break;
                
                case NPC_ATTACK_LEFT3:
                    velX = 0;
                    velY = 0;
                    animationId = SEQ_ATTACK_LEFT3;
                    break;
                
                case NPC_HIT_LEFT1:
                    animationId = SEQ_HIT_LEFT1;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_HIT_RIGHT1:
                    animationId = SEQ_HIT_RIGHT1;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_HIT_LEFT2:
                    animationId = SEQ_HIT_LEFT2;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_HIT_RIGHT2:
                    animationId = SEQ_HIT_RIGHT2;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_HURT_LEFT:
                    animationId = SEQ_HURT_LEFT;
                    velX = 0;
                    accelX = 0;
                    break;
                
                case NPC_HURT_RIGHT:
                    animationId = SEQ_HURT_RIGHT;
                    velX = 0;
                    accelX = 0;
                    break;
                
                case NPC_KICK_LEFT:
                    animationId = SEQ_KICK_LEFT;
                    break;
                
                case NPC_KICK_RIGHT:
                    animationId = SEQ_KICK_RIGHT;
                    break;
                
                case NPC_AIR_ATTACK_LEFT:
                    animationId = SEQ_AIR_ATTACK_LEFT;
                    break;
                
                case NPC_AIR_ATTACK_RIGHT:
                    animationId = SEQ_AIR_ATTACK_RIGHT;
                    break;
                
                case NPC_JUMP_LEFT:
                    // Ground jumps use sequences 14 and 15 and double jumps use 12 and 13. The
                    // sequence constant names do not line up with the state names, so go by this
                    // mapping.
                    animationId = SEQ_JUMP_ATTACK_LEFT;
                    velX = 0;
                    velY = -20;
                    break;
                
                case NPC_JUMP_RIGHT:
                    animationId = SEQ_JUMP_ATTACK_RIGHT;
                    velX = 0;
                    velY = -20;
                    break;
                
                case NPC_FALL_LEFT:
                    // Entering a fall zeroes both velocities. The fall's accelY of 3 then builds
                    // downward speed up to the fall clamp of 10.
                    animationId = SEQ_JUMP_ATTACK_LANDLEFT;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_FALL_RIGHT:
                    animationId = SEQ_JUMP_ATTACK_LANDRIGHT;
                    velX = 0;
                    velY = 0;
                    break;
                
                case NPC_DEAD_LEFT:
                    animationId = SEQ_DEATH_LEFT;
                    velX = 0;
                    accelX = 0;
                    break;
                
                case NPC_DEAD_RIGHT:
                    animationId = SEQ_DEATH_RIGHT;
                    velX = 0;
                    accelX = 0;
                    break;
            }
            
            // Recording the new state here makes the handler run once per change rather than every
            // frame.
            prevState = lastState;
            lastState = state;
            // Every id from 0 to 27 has a case, so each state change restarts a sequence. The
            // stand and move ids get loop frame 0 and all others get -1.
            switch (animationId) {
                case 0:
                case 1:
                case 2:
                case 3:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(0);
                    break;
                
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                case 16:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                
                case 12:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                
                case 14:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                
                case 15:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                
                case 19:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                
                case 18:
                    sprite.setSequence(animationId);
                    sprite.setLoopFrame(-1);
                    break;
                                
                default:
                    break;
            }
        }
        
        // State-based updates
        switch (state) {
            // Runs after the change handler and uses the velocity it set, so a state chosen here
            // takes effect on the next call.
            case NPC_STAND_LEFT:
            case NPC_STAND_RIGHT:
            case NPC_MOVE_LEFT:
            case NPC_MOVE_RIGHT:
                // Start falling when off the ground
                if (Math.abs(posY - getGroundLevel()) > 5) {
                    // For example, with a ground level of 425 and posY 432 the gap is 7, above the
                    // tolerance of 5, so a standing or walking character starts to fall. The next
                    // frame's fall rules then snap it back to 425.
                    if (facing == 0) {
                        state = NPC_FALL_LEFT;
                    } else {
                        state = NPC_FALL_RIGHT;
                    }
                }
                // Ground collision
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    // getGroundLevel returns the largest level over all ground rows, regardless of
                    // posX. A result of 0 or less turns this snap off.
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                }
                break;
            
            case NPC_DOUBLE_JUMP_LEFT:
            case NPC_JUMP_LEFT:
                // Start falling after the peak
                if (velY >= 0) {
                    // The rise ends on the frame velY reaches 0; see the clamp trace above. Double
                    // jumps share this rule.
                    state = NPC_FALL_LEFT;
                    if (accelY < 0) {
                        accelY = -accelY;
                    }
                }
                // Ceiling collision
                if (posY - height < getCeilingLevel() && getCeilingLevel() > 0) {
                    // Uses posY from before this frame's move. With a ceiling of 100 and height
                    // 40, a top of 95 is pushed down to posY 140, which puts the top at 100.
                    posY = getCeilingLevel() + height;
                    velY = 0;
                    accelY = 0;
                }
                break;
            
            case NPC_DOUBLE_JUMP_RIGHT:
            case NPC_JUMP_RIGHT:
                if (velY >= 0) {
                    state = NPC_FALL_RIGHT;
                    if (accelY < 0) {
                        accelY = -accelY;
                    }
                }
                if (posY - height < getCeilingLevel() && getCeilingLevel() > 0) {
                    posY = getCeilingLevel() + height;
                    velY = 0;
                    accelY = 0;
                }
                break;
            
            case NPC_ATTACK_LEFT1:
            case NPC_ATTACK_RIGHT1:
            case NPC_ATTACK_LEFT2:
            case NPC_ATTACK_RIGHT2:
            case NPC_ATTACK_LEFT3:
            case NPC_ATTACK_RIGHT3:
            case NPC_HIT_LEFT1:
            case NPC_HIT_RIGHT1:
            case NPC_HIT_LEFT2:
            case NPC_HIT_RIGHT2:
            case NPC_HURT_LEFT:
            case NPC_HURT_RIGHT:
            case NPC_KICK_LEFT:
            case NPC_KICK_RIGHT:
                if (velY > 15) {
                    velY = 15;
                }
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                }
                // The action ends on the update that finds the sprite on its last frame. This
                // happens before advance, and the state returns to standing on the same side.
                if (facing == 1 && sprite.getFrameCount() - 1 == sprite.getFrame()) {
                    state = NPC_STAND_RIGHT;
                    facing = 1;
                }
                if (facing == 0 && sprite.getFrameCount() - 1 == sprite.getFrame()) {
                    state = NPC_STAND_LEFT;
                    facing = 0;
                }
                break;
            
            case NPC_FALL_LEFT:
                // Upward velocity left on entering a fall, such as from an air attack begun while
                // rising, is replaced by 15 downward. That value moves the full 15 this frame, and
                // the next frame's clamp reduces it to 10.
                if (velY < 0) {
                    velY = 15;
                }
                if (accelY < 0) {
                    accelY = -accelY;
                }
                // Landing is where airAttackUsed is cleared, so the next jump gets a fresh air
                // attack.
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    // A landing from a fall is the only place that clears airAttackUsed.
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                    state = NPC_STAND_LEFT;
                    airAttackUsed = false;
                }
                break;
            
            case NPC_FALL_RIGHT:
                if (velY < 0) {
                    velY = 15;
                }
                if (accelY < 0) {
                    accelY = -accelY;
                }
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                    state = NPC_STAND_RIGHT;
                    airAttackUsed = false;
                }
                break;
            
            case NPC_AIR_ATTACK_LEFT:
                // Reaching the ground does not end the air attack. The state stays until the
                // animation's last frame, then becomes a fall, which lands on the following
                // frames.
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                }
                if (sprite.getFrameCount() - 1 == sprite.getFrame()) {
                    state = NPC_FALL_LEFT;
                    facing = 0;
                }
                break;

            case NPC_AIR_ATTACK_RIGHT:
                if (posY > getGroundLevel() && getGroundLevel() > 0) {
                    posY = getGroundLevel();
                    velY = 0;
                    accelY = 0;
                }
                if (sprite.getFrameCount() - 1 == sprite.getFrame()) {
                    state = NPC_FALL_RIGHT;
                    facing = 1;
                }
                break;
        }
        
        // Death handling
        if (health <= 0) {
            // Runs after the per-state rules, so it overrides any state they chose. The change
            // handler applies the death sequence on the next call, and no input block acts on dead
            // states.
            if (facing == 0) {
                state = NPC_DEAD_LEFT;
            }
            if (facing == 1) {
                state = NPC_DEAD_RIGHT;
            }
        }
        
        // Position update
        posX += velX;
        // The limit checks below compare the bounds from the start of this call, not the position
        // just moved to.
        posY += velY;
        
        // Wall collision
        if (right > getRightWallLimit() && getRightWallLimit() > 0) {
            // right - left equals width, so the character is placed flush against the wall. With a
            // limit of 500 and width 40, a right edge of 510 moves posX to 460. The smallest
            // right-wall entry wins, and an entry of 0 or less turns the check off.
            posX = getRightWallLimit() - (right - left);
            velX = 0;
        }
        if (left < getLeftWallLimit() && getLeftWallLimit() > 0) {
            // See getLeftWallLimit for how the limit is formed from the left-wall rows.
            posX = getLeftWallLimit();
            velX = 0;
        }
        if (bottom > getGroundLevel() && getGroundLevel() > 0) {
            // Unlike the per-state snaps, this one applies in every state, including death, and
            // leaves accelY as it is.
            posY = getGroundLevel();
            velY = 0;
        }
        // Left boundary
        if (left < 0) {
            // Keeps the left edge at world x 0.
            posX = 0;
            velX = 0;
        }
        // Right boundary
        if (right > GameScreen.stageWidth) {
            posX = GameScreen.stageWidth - (right - left);
            velX = 0;
        }
        // Top boundary
        if (top < 0) {
            // bottom - top is always height, so posY becomes 40 and the top sits at 0. Setting
            // velY to 15 sends the character straight back down.
            posY = bottom - top;
            velY = 15;
        }
        // Bottom boundary
        if (bottom > GameScreen.stageHeight) {
            // The stage height caps the bottom edge. A stageWidth of 800 likewise puts posX at 760
            // for a width of 40.
            posY = GameScreen.stageHeight;
            velY = 0;
        }
        
        // Brings the bounds up to the final position for getBounds, getHitBox callers and the next
        // update.
        refreshBounds();
        
        // Sprite position
        sprite.setX(posX - cameraX);
        // World position minus the camera gives the screen position that draw paints at.
        sprite.setY(posY - cameraY);
        // Runs last, so the frame checks in the next update see the frame reached here.
        sprite.advance();
    }
    
    private void refreshBounds() {
        // Same formula as updateBounds. Bottom is the feet at posY and top is height pixels above.
        left   = posX;
        right  = posX + width;
        bottom = posY;
        top    = posY - height;
    }
    
    // ---------------------------------------------------------------------
    // Ground data functions
    // ---------------------------------------------------------------------
    
    public final void setGroundData(int[][] groundData) {
        // Each row is read as {top, bottom, left, right}, and every row needs at least 4 entries. The
        // ground level must be set before the first update, because getGroundLevel reads index 0.
        groundCount = groundData.length;
        // Columns 1 to 3 are copied into groundBottoms, groundLefts and groundRights, but the
        // collision code reads only groundLevels. An empty array makes getGroundLevel throw on
        // index 0.
        groundLevels  = new int[groundCount];
        groundBottoms = new int[groundCount];
        groundLefts   = new int[groundCount];
        groundRights  = new int[groundCount];
        
        for (int i = 0; i < groundCount; i++) {
            groundLevels[i]  = groundData[i][0];
            groundBottoms[i] = groundData[i][1];
            groundLefts[i]   = groundData[i][2];
            groundRights[i]  = groundData[i][3];
        }
    }
    
    private int getGroundLevel() {
        // Takes the largest nonzero value and adds 5 when it is positive. For example, {300, 0,
        // 420} gives 425. All zeros give 0, which turns every ground check off.
        int groundY = groundLevels[0];
        for (int i = 0; i < groundCount; i++) {
            if (groundLevels[i] > groundY && groundLevels[i] != 0) {
                groundY = groundLevels[i];
            }
        }
        if (groundY > 0) {
            groundY += 5;
        }
        return groundY;
    }
    
    public final void setRightWallData(int[][] rightWallData) {
        // Keeps column 2 of each row, so each row needs at least 3 entries and at least one row is
        // needed before update.
        rightWallCount  = rightWallData.length;
        rightWallLimits = new int[rightWallCount];
        for (int i = 0; i < rightWallCount; i++) {
            rightWallLimits[i] = rightWallData[i][2];
        }
    }
    
    public final void setLeftWallData(int[][] leftWallData) {
        // Keeps column 3 of each row, so each row needs 4 entries. update reads index 0, so at
        // least one row is needed.
        leftWallCount  = leftWallData.length;
        leftWallLimits = new int[leftWallCount];
        for (int i = 0; i < leftWallCount; i++) {
            leftWallLimits[i] = leftWallData[i][3];
        }
    }
    
    private int getLeftWallLimit() {
        // Starting from the first entry, any entry below the current limit replaces it with that
        // entry plus 10. For example, {50, 30} gives 40 and {50, 45} gives 55. A result of 0 or
        // less turns the check off.
        int limit = leftWallLimits[0];
        for (int i = 0; i < leftWallCount; i++) {
            if (limit > leftWallLimits[i]) {
                limit = leftWallLimits[i] + 10;
            }
        }
        return limit;
    }

    public final void setCeilingData(int[][] ceilingData) {
        ceilingCount = ceilingData.length;
        // Replaces the default one-element array, whose single 0 turns the ceiling check off. An
        // empty input array makes getCeilingLevel throw.
        ceilingLevels = new int[ceilingCount];
        for (int i = 0; i < ceilingCount; i++) {
            // Keeps column 1 of each row as the ceiling level.
            ceilingLevels[i] = ceilingData[i][1];
        }
    }
    
    private int getRightWallLimit() {
        // Returns the smallest entry. For example, {600, 550} gives 550.
        int y = rightWallLimits[0];
        for (int i = 0; i < rightWallCount; i++) {
            if (rightWallLimits[i] < y) {
                y = rightWallLimits[i];
            }
        }
        return y;
    }
    
    private int getCeilingLevel() {
        // Returns the largest entry. For example, {80, 120} gives 120.
        int y = ceilingLevels[0];
        for (int i = 0; i < ceilingCount; i++) {
            if (ceilingLevels[i] > y) {
                y = ceilingLevels[i];
            }
        }
        return y;
    }
    
    // ---------------------------------------------------------------------
    // Getters / Setters & Utilities
    // ---------------------------------------------------------------------
    
    public final int[] getBounds() {
        // A fresh array each call in {top, bottom, left, right} order. getHitBox uses the same
        // order.
        int[] b = new int[4];
        b[0] = top;
        b[1] = bottom;
        b[2] = left;
        b[3] = right;
        return b;
    }
    
    public final int[] getHitBox() {
        int[] hitbox = new int[4];
        
        // With no events the result is a new all-zero array in the same layout.
        if (sprite.countEvents() != 0) {
            hitbox = sprite.findEvent(0); // Returns [x, y, width, height]

            // Convert to world coordinates
            int topWorld    = hitbox[1] + posY;
            // For example, an event at x 10, y -30, width 20, height 15, with posX 100 and posY
            // 200, gives top 170, bottom 185, left 110 and right 130.
            int bottomWorld = hitbox[1] + posY + hitbox[3]; // h
            int leftWorld   = hitbox[0] + posX;
            int rightWorld  = hitbox[0] + hitbox[2] + posX; // x + w

            // The values are written back into the array findEvent returned, reordered into the
            // getBounds layout.
            hitbox[0] = topWorld;
            hitbox[1] = bottomWorld;
            hitbox[2] = leftWorld;
            hitbox[3] = rightWorld;
        }
        return hitbox;
    }
    
    public final int getVelocityX() {
        return velX;
    }
    
    public final int getVelocityY() {
        return velY;
    }
    
    public final boolean isRecoveryFinished() {
        // update switches to standing on the update that finds this last frame. A caller therefore
        // sees true only after an advance has reached the last frame and before the next update
        // runs.
        if (state == NPC_HIT_LEFT1 || state == NPC_HIT_RIGHT1) {
            if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean isSecondRecoveryFinished() {
        // Same window as isRecoveryFinished, but for the second strike states.
        if (state == NPC_HIT_LEFT2 || state == NPC_HIT_RIGHT2) {
            if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                return true;
            }
        }
        return false;
    }
    
    public final int getFacing() {
        return facing;
    }
    
    public final void takeHit(int damage) {
        // Health always drops by 50 per call, so 1000 health reaches 0 after 20 calls. The next
        // update then sets the dead state.
        health -= 50;

        // A kick toward the current facing is not interrupted, and dead states are never changed
        // here. The hurt state gets its sequence on the next update.
        if (facing == 0 && state != NPC_DEAD_LEFT &&
        	   state != NPC_DEAD_RIGHT && state != NPC_KICK_LEFT) {
        	   state = NPC_HURT_LEFT;
        }
        if (facing == 1 && state != NPC_DEAD_LEFT &&
            state != NPC_DEAD_RIGHT && state != NPC_KICK_RIGHT) {
            state = NPC_HURT_RIGHT;
        }
    }
    
    public final int getHealth() {
        return health;
    }
    
    public final int getEnergy() {
        return energy;
    }
    
    public final void setHealth(int h) {
        // Health is stored as given, with no range check.
        health = h;
    }
    
    public final void setEnergy(int e) {
        energy = e;
    }
    
    public final void heal(int amt) {
        // The check happens before the addition, so 980 healed by 50 becomes 1030.
        if (health < maxHealth) {
            health += amt;
        }
    }
    
    public final void restoreEnergy(int amt) {
        // Same rule as heal: 990 plus 50 energy gives 1040.
        if (energy < maxEnergy) {
            energy += amt;
        }
    }
    
    public final boolean isDeathFinished() {
        // Nothing in update leaves a dead state. Once the death sequence reaches its last frame,
        // this stays true for as long as the sprite reports that frame.
        if (state == NPC_DEAD_LEFT || state == NPC_DEAD_RIGHT) {
            if (sprite.getFrameCount() - 1 == sprite.getFrame()) {
                return true;
            }
        }
        return false;
    }
}
