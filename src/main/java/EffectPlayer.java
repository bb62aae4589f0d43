/*
 * Plays short one-shot effect animations from one loaded sprite set, keeping two reusable actors
 * for each of six effect types. spawn picks a type in round-robin order, claims the first idle
 * slot of that type and places its actor relative to the origin stored by the last update. update
 * parks idle actors off screen, retires playing actors whose last frame has been reached, and then
 * advances the rest. render paints only the playing slots, so callers are expected to run update
 * before render each frame. The slotState table is the shared record of which actor is in use, and
 * every method reads or writes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectPlayer {
    /**
     * Resource paths handed to the loader as one list: the .anu file first, then six PNG images,
     * in the order the loader receives them.
     */
    private Vector effectPaths;
    private SpriteData effectData;
    /**
     * Two actors per effect type, indexed by slot column. The slotState row for each type is 0
     * sparks, 1 flashes, 2 rings, 3 bursts, 4 trails and 5 puffs, which matches the sequence
     * number each actor is given.
     */
    private Actor[] rings;
    private Actor[] sparks;
    private Actor[] flashes;
    private Actor[] bursts;
    private Actor[] trails;
    private Actor[] puffs;
    /**
     * Type row used by the next spawn. It cycles from 0 to 5 and wraps, and it advances even when
     * no slot was free.
     */
    private int nextType;
    // per effect type and slot: 0 idle, 1 playing, 2 finished during this update
    private int[][] slotState;
    /**
     * Origin from the most recent update, subtracted from spawn coordinates to turn them into
     * actor positions.
     */
    private int originX;
    private int originY;

    public EffectPlayer() {
        this.effectPaths = new Vector();
        this.effectPaths.addElement("/effect/effect.anu");
        this.effectPaths.addElement("/effect/1.png");
        this.effectPaths.addElement("/effect/2.png");
        this.effectPaths.addElement("/effect/3.png");
        this.effectPaths.addElement("/effect/4.png");
        this.effectPaths.addElement("/effect/5.png");
        this.effectPaths.addElement("/effect/6.png");
        // All twelve actors are built from this one SpriteData.
        this.effectData = GameScreen.imageLoader.loadSprite(this.effectPaths);
        this.sparks = new Actor[2];
        this.flashes = new Actor[2];
        this.rings = new Actor[2];
        this.bursts = new Actor[2];
        this.trails = new Actor[2];
        this.puffs = new Actor[2];

        // Each actor starts parked at (-100, -100) with loop frame -1, so its sequence plays once
        // and then ends instead of repeating.
        for (int i = 0; i < 2; ++i) {
            this.sparks[i] = new Actor(this.effectData, -100, -100);
            this.sparks[i].setSequence(0);
            this.sparks[i].setLoopFrame(-1);
            this.flashes[i] = new Actor(this.effectData, -100, -100);
            this.flashes[i].setSequence(1);
            this.flashes[i].setLoopFrame(-1);
            this.rings[i] = new Actor(this.effectData, -100, -100);
            this.rings[i].setSequence(2);
            this.rings[i].setLoopFrame(-1);
            this.bursts[i] = new Actor(this.effectData, -100, -100);
            this.bursts[i].setSequence(3);
            this.bursts[i].setLoopFrame(-1);
            this.trails[i] = new Actor(this.effectData, -100, -100);
            this.trails[i].setSequence(4);
            this.trails[i].setLoopFrame(-1);
            this.puffs[i] = new Actor(this.effectData, -100, -100);
            this.puffs[i].setSequence(5);
            this.puffs[i].setLoopFrame(-1);
        }

        // Every slot starts idle (0), so spawn can claim any of them.
        this.clearSlots();
    }

    /**
     * Replaces the table with a fresh 6 by 2 array, which discards any effect that was marked as
     * playing.
     */
    private void clearSlots() {
        this.slotState = new int[6][2];

        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                this.slotState[i][j] = 0;
            }
        }

    }

    /**
     * Stores the origin for later spawns, then makes three passes over the table in this order:
     * retire finished effects, return them to idle, and advance the ones still playing.
     */
    public final void update(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;

        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Idle actors are held at (-100, -100) on every update.
                if (this.slotState[i][j] == 0) {
                    switch (i) {
                        case 0 -> {
                            this.sparks[j].setX(-100);
                            this.sparks[j].setY(-100);
                        }
                        case 1 -> {
                            this.flashes[j].setX(-100);
                            this.flashes[j].setY(-100);
                        }
                        case 2 -> {
                            this.rings[j].setX(-100);
                            this.rings[j].setY(-100);
                        }
                        case 3 -> {
                            this.bursts[j].setX(-100);
                            this.bursts[j].setY(-100);
                        }
                        case 4 -> {
                            this.trails[j].setX(-100);
                            this.trails[j].setY(-100);
                        }
                        case 5 -> {
                            this.puffs[j].setX(-100);
                            this.puffs[j].setY(-100);
                        }
                    }
                }

                // A playing effect ends once its current frame is the last of its sequence: it is
                // marked 2, rewound to frame 0 and parked. This check runs before advance, so the
                // last frame stays on screen only for the one render after the advance that
                // reached it, whatever that frame's duration is.
                if (this.slotState[i][j] == 1) {
                    switch (i) {
                        case 0 -> {
                            if (this.sparks[j].getFrame() == this.sparks[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.sparks[j].setFrame(0);
                                this.sparks[j].setX(-100);
                                this.sparks[j].setY(-100);
                            }
                        }
                        case 1 -> {
                            if (this.flashes[j].getFrame() == this.flashes[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.flashes[j].setFrame(0);
                                this.flashes[j].setX(-100);
                                this.flashes[j].setY(-100);
                            }
                        }
                        case 2 -> {
                            if (this.rings[j].getFrame() == this.rings[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.rings[j].setFrame(0);
                                this.rings[j].setX(-100);
                                this.rings[j].setY(-100);
                            }
                        }
                        case 3 -> {
                            if (this.bursts[j].getFrame() == this.bursts[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.bursts[j].setFrame(0);
                                this.bursts[j].setX(-100);
                                this.bursts[j].setY(-100);
                            }
                        }
                        case 4 -> {
                            if (this.trails[j].getFrame() == this.trails[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.trails[j].setFrame(0);
                                this.trails[j].setX(-100);
                                this.trails[j].setY(-100);
                            }
                        }
                        case 5 -> {
                            if (this.puffs[j].getFrame() == this.puffs[j].getFrameCount() - 1) {
                                this.slotState[i][j] = 2;
                                this.puffs[j].setFrame(0);
                                this.puffs[j].setX(-100);
                                this.puffs[j].setY(-100);
                            }
                        }
                    }
                }
            }
        }

        // Finished slots return to idle here, before the advance pass. A slot retired in this
        // update is therefore not advanced, and it is free for the next spawn.
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (this.slotState[i][j] == 2) {
                    this.slotState[i][j] = 0;
                }
            }
        }

        // Only slots still playing are stepped. advance counts ticks and moves to the next frame
        // once the current frame's duration is met.
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (this.slotState[i][j] == 1) {
                    switch (i) {
                        case 0 -> {
                            this.sparks[j].advance();
                        }
                        case 1 -> {
                            this.flashes[j].advance();
                        }
                        case 2 -> {
                            this.rings[j].advance();
                        }
                        case 3 -> {
                            this.bursts[j].advance();
                        }
                        case 4 -> {
                            this.trails[j].advance();
                        }
                        case 5 -> {
                            this.puffs[j].advance();
                        }
                    }
                }
            }
        }

    }

    /**
     * Paints the playing slots in type order from 0 to 5, so later types draw over earlier ones
     * where they overlap.
     */
    public final void render(final Graphics g) {
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (this.slotState[i][j] == 1) {
                    switch (i) {
                        case 0 -> {
                            this.sparks[j].paint(g);
                        }
                        case 1 -> {
                            this.flashes[j].paint(g);
                        }
                        case 2 -> {
                            this.rings[j].paint(g);
                        }
                        case 3 -> {
                            this.bursts[j].paint(g);
                        }
                        case 4 -> {
                            this.trails[j].paint(g);
                        }
                        case 5 -> {
                            this.puffs[j].paint(g);
                        }
                    }
                }
            }
        }

    }

    /**
     * Places one effect of the type held in nextType at the given point, converted to coordinates
     * relative to the stored origin.
     */
    public final void spawn(final int effectX, final int effectY) {
        // Example: a point at (150, 80) with origin (100, 50) puts the actor at (50, 30). The
        // actor is not moved again if the origin changes later.
        final int x = effectX - this.originX;
        final int y = effectY - this.originY;
        switch (this.nextType) {
            case 0 -> {
                for (int i = 0; i < 2; ++i) {
                    // Claims the first idle slot and stops. If both slots of this type are
                    // playing, the call spawns nothing. Rewinding to frame 0 also resets the
                    // actor's tick count.
                    if (this.slotState[0][i] == 0 ) {
                        this.sparks[i].setFrame(0);
                        this.sparks[i].setX(x);
                        this.sparks[i].setY(y);
                        this.slotState[0][i] = 1;
                        break;
                    }
                }
            }
            case 1 -> {
                for (int i = 0; i < 2; ++i) {
                    if (this.slotState[1][i] == 0) {
                        this.flashes[i].setFrame(0);
                        this.flashes[i].setX(x);
                        this.flashes[i].setY(y);
                        this.slotState[1][i] = 1;
                        break;
                    }
                }
            }
            case 2 -> {
                for (int i = 0; i < 2; ++i) {
                    if (this.slotState[2][i] == 0 ) {
                        this.rings[i].setFrame(0);
                        this.rings[i].setX(x);
                        this.rings[i].setY(y);
                        this.slotState[2][i] = 1;
                        break;
                    }
                }
            }
            case 3 -> {
                for (int i = 0; i < 2; ++i) {
                    if (this.slotState[3][i] == 0 ) {
                        this.bursts[i].setFrame(0);
                        this.bursts[i].setX(x);
                        this.bursts[i].setY(y);
                        this.slotState[3][i] = 1;
                        break;
                    }
                }
            }
            case 4 -> {
                for (int i = 0; i < 2; ++i) {
                    if (this.slotState[4][i] == 0 ) {
                        this.trails[i].setFrame(0);
                        this.trails[i].setX(x);
                        this.trails[i].setY(y);
                        this.slotState[4][i] = 1;
                        break;
                    }
                }
            }
            case 5 -> {
                for (int i = 0; i < 2; ++i) {
                    if (this.slotState[5][i] == 0 ) {
                        this.puffs[i].setFrame(0);
                        this.puffs[i].setX(x);
                        this.puffs[i].setY(y);
                        this.slotState[5][i] = 1;
                        break;
                    }
                }
            }
        }

        // The type cycles even when nothing was spawned, so six calls in a row make one attempt at
        // each type: 0, 1, 2, 3, 4, 5, then back to 0.
        ++this.nextType;
        if (this.nextType == 6) {
            this.nextType = 0;
        }
    }

    /**
     * Calls release on each spark actor and sets its array entry to null.
     */
    public final void release() {
        for (int i = 0; i < this.sparks.length; ++i) {
            this.sparks[i].release();
            this.sparks[i] = null;
        }
    }
}
