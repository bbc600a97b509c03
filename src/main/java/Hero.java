/*
 * Drives one on-screen actor built from five layered animated sprites, positioned in 8.8 fixed
 * point. Each update first applies the previous call's velocity in the given move direction. It
 * then clamps and projects the position and runs the branch for the current state code, which may
 * set new velocities, collect items, shift the actor frame by frame or change state through
 * setState; the sprites advance last. setState keeps the optional shadow, hit and overlay layers
 * on the body's sequence and frame, and render draws the layers that the state and the showShadow
 * and showHitSprite flags select. tryGrab and collectItem test a Player2 against boxes around the
 * actor and change both objects when they meet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position, velocities, action, projectedX/projectedY and hitWidth are inherited from Entity.
 * update treats x and y as 8.8 fixed point: it clamps y to 10 << 8 and takes projectedY as y >> 8,
 * so 256 units are one pixel. hitWidth is in whole pixels and is shifted before it is compared
 * with positions.
 */
public class Hero extends Entity {
    /**
     * Main layer. Its frameIndex paces most state exits in update, and in setState's default
     * branch its sequence index equals the state code.
     */
    AnimatedSprite bodySprite;
    /**
     * Visible layer for talk, cutscene, boss and airborne drawing. In STATE_TALK its frame 7, not
     * the body's, ends the state. It advances on every update.
     */
    AnimatedSprite effectSprite;
    /**
     * Retargeted, advanced and drawn only while showShadow is set; otherwise it holds its last
     * frame.
     */
    AnimatedSprite shadowSprite;
    /**
     * Retargeted, advanced and drawn only while showHitSprite is set, and never drawn in
     * STATE_CUTSCENE.
     */
    AnimatedSprite hitSprite;
    /**
     * Drawn last, over the body, whenever either showShadow or showHitSprite is set. It is cut
     * from bodyImage, like the body layer.
     */
    AnimatedSprite overlaySprite;

    /**
     * Set only in the STATE_STAND branch of update, in screen pixels derived from projectedX and
     * projectedY; other states leave the last value in place.
     */
    int anchorX;
    int anchorY;

    /**
     * Walking speed in whole pixels per update, shifted into 8.8 when it is stored in velocityX or
     * velocityY.
     */
    int moveSpeed;

    /**
     * Added to both ends of every vertical bounce range in tryGrab. For example, bounceBoost 2
     * makes a shallow center landing pick its upward speed from randomRange(5, 8).
     */
    int bounceBoost;
    int spawnDelay;
    /**
     * Counts updates spent in body sequence 13 during STATE_CLIMB. Reaching 5 ends the climb and
     * resets the count to 0.
     */
    int hitCount;

    /**
     * Gates the move step at the top of update. The reaction states clear it at frame 0 when the
     * player bounced, and set it again when they return to standing.
     */
    boolean canControl;
    /**
     * Must be true for tryGrab to test anything. This class only reads it, and as a boolean field
     * it starts false.
     */
    boolean canGrab;
    /**
     * While true, the standing and walking states zero the velocity and skip the anchor update;
     * items are still collected.
     */
    boolean locked;
    boolean hasWeapon;
    boolean showShadow;
    /**
     * Besides enabling the hit layer, it lowers walking speed by one pixel. STATE_TALK and
     * STATE_CLIMB clear it.
     */
    boolean showHitSprite;
    /**
     * Adds one pixel per update to walking speed unless showHitSprite is also set. It is cleared
     * at climb frame 0.
     */
    boolean hasShoes;
    /**
     * Routes render to the first drawing path: the body and effect layers are drawn, with the
     * effect raised 27 px.
     */
    boolean airborne;
    boolean inWater;
    boolean onLadder;
    /**
     * Read by setState(STATE_DEATH): true plays body sequence 14 and lets update leave death at
     * frame 8, while false leaves the hero in STATE_DEATH.
     */
    boolean pendingReset;
    boolean cutsceneDone;

    /**
     * Set when STATE_TALK finishes; this class never clears it.
     */
    boolean isTalking;
    /**
     * Action code of the last item collected. Value 5 also resets the player's jumpCount.
     */
    byte lastItem;
    /**
     * Lowered by 5 at climb frame 0 and zeroed when talking ends.
     */
    int stateTimer;
    int idleTimer;
    int cooldown;

    /**
     * Builds the five layers from two sheets: body and overlay are cut from bodyImage, and effect,
     * shadow and hit from effectImage, each with its own regions, frames and sequences. Control
     * starts enabled and the optional layers and shoes start off. canGrab keeps its default of
     * false, so tryGrab does nothing until it is set.
     */
    public Hero(
            Image bodyImage,
            Image effectImage,
            short[] bodyRegions,
            short[][] bodyFrames,
            short[][] bodySequences,
            short[] effectRegions,
            short[][] effectFrames,
            short[][] effectSequences,
            short[] shadowRegions,
            short[][] shadowFrames,
            short[][] shadowSequences,
            short[] hitRegions,
            short[][] hitFrames,
            short[][] hitSequences,
            short[] overlayRegions,
            short[][] overlayFrames,
            short[][] overlaySequences) {
        this.canControl = true;
        this.hasWeapon = false;
        this.showShadow = false;
        this.showHitSprite = false;
        this.hasShoes = false;
        this.locked = false;

        this.bodySprite = new AnimatedSprite(bodyImage, bodyRegions, bodyFrames,
                bodySequences);
        this.effectSprite = new AnimatedSprite(effectImage, effectRegions, effectFrames,
                effectSequences);
        this.shadowSprite = new AnimatedSprite(effectImage, shadowRegions, shadowFrames,
                shadowSequences);
        this.hitSprite = new AnimatedSprite(effectImage, hitRegions, hitFrames,
                hitSequences);
        this.overlaySprite = new AnimatedSprite(bodyImage, overlayRegions, overlayFrames,
                overlaySequences);
    }

    /**
     * State codes. Most values double as body sequence indices; see setState.
     */
    final byte STATE_STAND = 0, STATE_WALK_UP = 1, STATE_WALK_DOWN = 2,
            STATE_WALK_LEFT = 3, STATE_WALK_RIGHT = 4,
            STATE_ATTACK_LEFT = 5, STATE_ATTACK_RIGHT = 6,
            STATE_GUARD = 7, STATE_PUSH = 8, STATE_DEATH = 10,
            STATE_HURT = 11, STATE_CLIMB = 12, STATE_BOSS = 13,
            STATE_TALK = 14, STATE_CUTSCENE = 15;

    /**
     * Every layer is drawn at projectedX + offsetX + 120, projectedY + offsetY + 154, so the
     * offsets scroll the scene and the constants place its origin on screen. For example,
     * projectedX 10 with offsetX 0 draws at x 130. Later draws cover earlier ones, so the order of
     * calls below is the stacking order.
     */
    public void render(Graphics g, int offsetX, int offsetY) {
        if (this.action == STATE_TALK || this.action == STATE_CUTSCENE || this.action == STATE_BOSS
                || this.airborne) {
            // In this path the body is drawn only for boss or airborne. Talk and cutscene show
            // just the effect layer, plus the hit layer while talking.
            if (this.action == STATE_BOSS || this.airborne) {
                this.bodySprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
            if (this.showHitSprite && this.action != STATE_CUTSCENE) {
                this.hitSprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
            // Airborne lifts the effect 27 px above the point where the other layers are drawn.
            if (this.airborne) {
                this.effectSprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY - 27 + offsetY + 154);
            } else {
                this.effectSprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
        } else if (this.action != STATE_BOSS) {
            // Normal states draw the body first, then shadow and hit over it, and the overlay last
            // whenever either optional layer is active.
            this.bodySprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                    this.projectedY + offsetY + 154);
            if (this.showShadow && this.action != STATE_CUTSCENE) {
                this.shadowSprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
            if (this.showHitSprite && this.action != STATE_CUTSCENE) {
                this.hitSprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
            if (this.showShadow || this.showHitSprite) {
                this.overlaySprite.drawCurrentFrame(g, this.projectedX + offsetX + 120,
                        this.projectedY + offsetY + 154);
            }
        }
    }

    /**
     * Stores the state and chooses sequences; callers in update that restart a reaction also set
     * bodySprite.frameIndex to -1 afterwards. In the default branch the state code is the body
     * sequence, so STATE_WALK_LEFT (3) plays sequence 3. Only layers whose flags are set are
     * retargeted, so a flag turned on later leaves that layer on its old sequence until the next
     * setState.
     */
    public void setState(byte state) {
        this.action = state;

        // Death plays sequence 14 when pendingReset is set; that is the only case in which update
        // lets the hero leave death, at frame 8. Otherwise it plays sequence 0.
        if (this.action == STATE_DEATH) {
            this.bodySprite.setSequence(0);
            if (pendingReset) {
                this.bodySprite.setSequence(14);
            } else {
                this.bodySprite.setSequence(0);
            }
        } else if (this.action == STATE_TALK) {
            // Talk, cutscene and boss park the body on sequence 0 and drive the visible animation
            // through the effect layer, with sequences 4, 7 and 11.
            this.bodySprite.setSequence(0);
            this.effectSprite.setSequence(4);
        } else if (this.action == STATE_CUTSCENE) {
            this.bodySprite.setSequence(0);
            this.effectSprite.setSequence(7);
        } else if (this.action == STATE_BOSS) {
            this.effectSprite.sequenceIndex = -1;
            this.bodySprite.setSequence(0);
            this.effectSprite.setSequence(11);
        } else {
            this.bodySprite.setSequence(this.action);

            // Copying frameIndex after setSequence makes each enabled layer show the same frame
            // number as the body at this moment.
            if (this.showShadow) {
                this.shadowSprite.setSequence(this.action);
                this.shadowSprite.frameIndex = this.bodySprite.frameIndex;
            }
            if (this.showHitSprite) {
                this.hitSprite.setSequence(this.action);
                this.hitSprite.frameIndex = this.bodySprite.frameIndex;
            }
            if (this.showShadow || this.showHitSprite) {
                this.overlaySprite.setSequence(this.action);
                this.overlaySprite.frameIndex = this.bodySprite.frameIndex;
            }
        }
    }

    /**
     * Tests the hero's pickup box against one item. On a hit it marks the item active, records the
     * item's action in lastItem and returns true. It never collects while the player is in
     * deadState.
     */
    public boolean collectItem(ActorSprite item, Player2 player) {
        if (player.state == player.deadState) {
            return false;
        }

        // Shift binds looser than minus, so the hero's box starts ((hitWidth >> 1) - 4) px left of
        // x and 12 px above y, with extents of 19 and 8 px; for hitWidth 24 the left edge is 8 px
        // left of x. The item's box uses its own hitWidth and hitHeight in pixels, scaled to 8.8.
        if (GameUtils.rectsOverlap(super.x - ((this.hitWidth >> 1) - 4 << 8),
                super.y - (12 << 8),
                19 << 8, 8 << 8, item.x, item.y, item.hitWidth << 8,
                item.hitHeight << 8)) {

            System.out.println("item");

            // Items with action 12 are collected only once their finished flag is set; items with
            // any other action are collected on first overlap.
            if (item.action != 12) {
                this.lastItem = item.action;
                // Item 5 also sets the player's jumpCount to 5 and switches the player's tail
                // sprite to sequence 18.
                if (this.lastItem == 5) {
                    player.jumpCount = 5;
                    player.tailSprite.setSequence(18);
                }
                item.active = true;
                return true;
            } else if (item.finished) {
                item.active = true;
                this.lastItem = item.action;
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a falling player lands on the hero; if so, it picks the reaction state and
     * sets the player's bounce. Returns true only when a bounce was applied. Does nothing while
     * climbing, while the player is in deadState, when canGrab is false, or when the player
     * is not moving down (velocityY > 0).
     */
    public boolean tryGrab(Player2 player) {

        // All geometry below is measured from a center column c = x - hitWidth/2 px + 12 px. 1 <<
        // 12 is 16 px and 2 << 12 is 32 px, so the tests use bands 16 and 32 px wide on each side
        // of c.
        if (this.action != STATE_CLIMB) {
            if (player.state != player.deadState) {
                if (this.canGrab) {
                    if (player.velocityY > 0) {

                        // Both of the player's paths are clipped against the span from c - 32 px
                        // to c + 32 px at height y + 10 raw units. A grab is considered only if at
                        // least one call returns non-null. Element 1 of the returned array,
                        // endPath's result first, gives the y that push and guard bounces snap the
                        // player to.
                        int[] s = GameUtils.clipToEdge(player.endPath,
                                super.x - (this.hitWidth >> 1 << 8) + (12 << 8)
                                        - (2 << 12),
                                super.x - (this.hitWidth >> 1 << 8) + (12 << 8)
                                        + (2 << 12),
                                super.y + (10));

                        int[] t = GameUtils.clipToEdge(player.startPath,
                                super.x - (this.hitWidth >> 1 << 8) + (12 << 8)
                                        - (2 << 12),
                                super.x - (this.hitWidth >> 1 << 8) + (12 << 8)
                                        + (2 << 12),
                                super.y + (10));

                        if (s != null || t != null) {
                            // The body frame is reset on any path contact, even when no band
                            // matches and nothing bounces.
                            this.bodySprite.frameIndex = -1;
                            // A depth up to 12 << 9 (6144) is the shallow case, where any of the
                            // four bands bounces the player. Guard is tested after the left-attack
                            // band (c - 16, c), so guard only covers (c - 32, c - 16]. Example
                            // with hitWidth 24 and x at 100 px, giving c = 100 px: a player at 108
                            // px gets STATE_ATTACK_RIGHT, at 90 px STATE_ATTACK_LEFT, at 120 px
                            // STATE_PUSH and at 75 px STATE_GUARD.
                            if (player.depth <= (12 << 9)) {
                                if (player.x >= super.x - (hitWidth >> 1 << 8) + (12 << 8)
                                        && player.x < super.x - (hitWidth >> 1 << 8)
                                                + (12 << 8) + (1 << 12)) {
                                    // A landing right of center throws the player left (negative
                                    // velocityX) and upward at bounceBoost + 3 to + 6 px. The lift
                                    // range is 3..5 while the hero is above y 100 px, and
                                    // randomRange(5, 5) otherwise.
                                    setState(STATE_ATTACK_RIGHT);
                                    player.bounced = true;
                                    if (player.velocityY > 0) {
                                        player.velocityY = -player.velocityY;
                                    }
                                    int speedX = GameUtils.randomRange(2, 4);
                                    int speedY = GameUtils.randomRange(this.bounceBoost + 3,
                                            this.bounceBoost + 6);
                                    int lift = super.y < (100 << 8)
                                            ? GameUtils.randomRange(3, 5)
                                            : GameUtils.randomRange(5, 5);

                                    player.velocityX = -(speedX << 8);
                                    player.velocityY = -(speedY << 8);
                                    player.verticalAccel = lift << 8;
                                    player.jumpTimer = 0;
                                    return true;
                                } else if (player.x > super.x - (this.hitWidth >> 1 << 8)
                                        + (12 << 8) - (1 << 12)
                                        && player.x < super.x - (this.hitWidth >> 1 << 8)
                                                + (12 << 8)) {
                                    // Mirror of the right case: the same ranges, but the player is
                                    // thrown right.
                                    setState(STATE_ATTACK_LEFT);
                                    player.bounced = true;
                                    if (player.velocityY > 0) {
                                        player.velocityY = -player.velocityY;
                                    }
                                    int speedX = GameUtils.randomRange(2, 4);
                                    int speedY = GameUtils.randomRange(this.bounceBoost + 3,
                                            this.bounceBoost + 6);
                                    int lift = super.y < (100 << 8)
                                            ? GameUtils.randomRange(3, 5)
                                            : GameUtils.randomRange(5, 5);

                                    player.velocityX = speedX << 8;
                                    player.velocityY = -(speedY << 8);
                                    player.verticalAccel = lift << 8;
                                    player.jumpTimer = 0;
                                    return true;
                                } else if (player.x >= super.x - (this.hitWidth >> 1 << 8)
                                        + (12 << 8) + (1 << 12)
                                        && player.x < super.x - (this.hitWidth >> 1 << 8)
                                                + (12 << 8) + (2 << 12)) {
                                    // The outer bands snap player.y to the clipped path point and
                                    // give a smaller bounce: 1..3 px sideways, bounceBoost + 2 to
                                    // + 4 px up, and lift 3..4 above y 100 px.
                                    setState(STATE_PUSH);
                                    player.bounced = true;
                                    if (s != null) {
                                        player.y = s[1];
                                    } else if (t != null) {
                                        player.y = t[1];
                                    }
                                    if (player.velocityY > 0) {
                                        player.velocityY = -player.velocityY;
                                    }
                                    int speedX = GameUtils.randomRange(1, 3);
                                    int speedY = GameUtils.randomRange(this.bounceBoost + 2,
                                            this.bounceBoost + 4);
                                    int lift = super.y < (100 << 8)
                                            ? GameUtils.randomRange(3, 4)
                                            : GameUtils.randomRange(5, 5);

                                    player.velocityX = -(speedX << 8);
                                    player.velocityY = -(speedY << 8);
                                    player.verticalAccel = lift << 8;
                                    player.jumpTimer = 0;
                                    return true;
                                } else if (player.x > super.x - (this.hitWidth >> 1 << 8)
                                        + (12 << 8) - (2 << 12)
                                        && player.x < super.x - (this.hitWidth >> 1 << 8)
                                                + (12 << 8)) {
                                    // Far-left band: like push, but the player is thrown right.
                                    setState(STATE_GUARD);
                                    player.bounced = true;
                                    if (s != null) {
                                        player.y = s[1];
                                    } else if (t != null) {
                                        player.y = t[1];
                                    }
                                    if (player.velocityY > 0) {
                                        player.velocityY = -player.velocityY;
                                    }
                                    int speedX = GameUtils.randomRange(1, 3);
                                    int speedY = GameUtils.randomRange(this.bounceBoost + 2,
                                            this.bounceBoost + 4);
                                    int lift = super.y < (100 << 8)
                                            ? GameUtils.randomRange(3, 4)
                                            : GameUtils.randomRange(5, 5);

                                    player.velocityX = speedX << 8;
                                    player.velocityY = -(speedY << 8);
                                    player.verticalAccel = lift << 8;
                                    player.jumpTimer = 0;
                                    return true;
                                } else {
                                    // Path contact outside all four bands clears bounced and grabs
                                    // nothing.
                                    player.bounced = false;
                                    return false;
                                }
                            } else if (player.depth > (12 << 9)) {
                                if (player.depth <= (25 << 9)) {
                                    // The HURT window runs from x - hitWidth/2 to 24 px right of
                                    // that, which is c - 12 px to c + 12 px inclusive. The bands
                                    // below are therefore reached only outside it; for example, a
                                    // right attack only in (c + 12, c + 16) px. Those bands play a
                                    // reaction but report no bounce.
                                    if (player.x >= super.x - (this.hitWidth >> 1 << 8)
                                            && player.x <= super.x
                                                    - (this.hitWidth >> 1 << 8)
                                                    + (24 << 8)) {
                                        // A straight-up bounce: no sideways speed, bounceBoost + 5
                                        // to + 7 px upward and lift 2..3.
                                        setState(STATE_HURT);
                                        player.bounced = true;
                                        if (player.velocityY > 0) {
                                            player.velocityY = -player.velocityY;
                                        }
                                        int speedY = GameUtils.randomRange(this.bounceBoost + 5,
                                                this.bounceBoost + 7);
                                        int lift = GameUtils.randomRange(2, 3);

                                        player.velocityX = 0;
                                        player.velocityY = -(speedY << 8);
                                        player.verticalAccel = lift << 8;
                                        player.jumpTimer = 0;
                                        return true;
                                    } else if (player.x >= super.x - (this.hitWidth >> 1 << 8)
                                            + (12 << 8)
                                            && player.x < super.x
                                                    - (this.hitWidth >> 1 << 8)
                                                    + (12 << 8) + (1 << 12)) {
                                        setState(STATE_ATTACK_RIGHT);
                                        player.bounced = false;
                                        return false;
                                    } else if (player.x > super.x - (this.hitWidth >> 1 << 8)
                                            + (12 << 8) - (1 << 12)
                                            && player.x < super.x - (this.hitWidth >> 1 << 8)
                                                    + (12 << 8)) {
                                        setState(STATE_ATTACK_LEFT);
                                        player.bounced = false;
                                        return false;
                                    } else if (player.x >= super.x - (hitWidth >> 1 << 8)
                                            + (12 << 8) + (1 << 12)
                                            && player.x < super.x - (hitWidth >> 1 << 8)
                                                    + (12 << 8) + (2 << 12)) {
                                        setState(STATE_PUSH);
                                        player.bounced = false;
                                        return false;
                                    } else if (player.x > super.x - (this.hitWidth >> 1 << 8)
                                            + (12 << 8) - (2 << 12)
                                            && player.x < super.x - (this.hitWidth >> 1 << 8)
                                                    + (12 << 8)) {
                                        setState(STATE_GUARD);
                                        player.bounced = false;
                                        return false;
                                    }
                                } else if (player.x >= super.x - (this.hitWidth >> 1 << 8)
                                        && player.x <= super.x - (this.hitWidth >> 1 << 8)
                                                + (24 << 8)) {
                                    // Deeper than 12800 the HURT window only plays the animation:
                                    // no bounce is given and bounced is cleared.
                                    setState(STATE_HURT);
                                    player.bounced = false;
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when any precondition fails, no path reaches the span, or a medium or deep
        // landing misses every window; bounced is written only on the paths above.
        return false;
    }

    /**
     * Called once per frame. Movement uses the velocity stored by the previous call, because the
     * state switch below writes the new velocity only after the move; a new walk state therefore
     * starts moving on its next update. Velocities are stored positive and the sign comes from the
     * case, so 1 and -1 move along x, and 2 decreases y while -2 increases it. Any other value
     * moves nothing, and so does every value while canControl is false.
     */
    public void update(byte moveDirection, Player2 player, ActorSprite[] items, LaunchSprite banner){
        switch (moveDirection) {
            case 1:
                if (canControl) {
                    super.x += super.velocityX;
                }
                break;
            case 2:
                if (canControl) {
                    super.y -= super.velocityY;
                }
                break;
            case -1:
                if (canControl) {
                    super.x -= super.velocityX;
                }
                break;
            case -2:
                if (canControl) {
                    super.y += super.velocityY;
                }
                break;
            case 0:
                break;

            default:
                break;
        }

        // x is held within ±(17 * 1024 + 512) = ±17920 units (±70 px), less half the hit width,
        // since hitWidth << 7 is hitWidth/2 px in 8.8. With hitWidth 24 the allowed range is ±58
        // px. The frame-driven shifts of STATE_GUARD and STATE_PUSH happen after this clamp, so
        // they can overshoot until the next call clamps again.
        if (super.x < -(17 * 1024 + 512) + (this.hitWidth << (8 - 1))) {
            super.x = -(17 * 1024 + 512) + (this.hitWidth << (8 - 1));
        } else if (super.x > 17 * 1024 + 512 - (this.hitWidth << (8 - 1))) {
            super.x = 17 * 1024 + 512 - (this.hitWidth << (8 - 1));
        }

        // y is held between 10 and 160 px.
        if (super.y < (10 << 8)) {
            super.y = (10 << 8);
        } else if (super.y > (160 << 8)) {
            super.y = (160 << 8);
        }

        // The position is projected before the state branch, so a shift made by a state below
        // shows in projectedX only after the next update.
        this.projectedX = GameUtils.normalize(super.x, super.y);
        this.projectedY = super.y >> 8;

        // Only one branch runs per call. A setState inside a branch changes which branch runs on
        // the next update.
        switch (this.action) {
            case STATE_STAND:
                // Each standing or walking state collects at most one item per update: the loop
                // skips null slots and stops at the first item collectItem accepts.
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        if (collectItem(items[i], player)) {
                            break;
                        }
                    }
                }

                // Standing zeroes the velocity, so the move step of the next update is a no-op
                // whatever the direction.
                if (!locked) {
                    if (this.action != STATE_TALK) {
                        if (this.action != STATE_CUTSCENE) {
                            super.velocityX = 0;
                            super.velocityY = 0;

                            // The anchor follows the idle frames, with column offsets 0, -1, 0 and
                            // +1 for frames 0..3. Any other frame leaves anchorX unchanged.
                            this.anchorY = this.projectedY - this.bodySprite.reserved;

                            switch (this.bodySprite.frameIndex) {
                                case 0x00:
                                    this.anchorX = this.projectedX;
                                    break;
                                case 0x01:
                                    this.anchorX = this.projectedX - 1;
                                    break;
                                case 0x02:
                                    this.anchorX = this.projectedX;
                                    break;
                                case 0x03:
                                    this.anchorX = this.projectedX + 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case STATE_WALK_UP:
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        if (collectItem(items[i], player)) {
                            break;
                        }
                    }
                }
                // Movement stops while locked, or while the player is in deadState or
                // idleState.
                if (!locked && this.action != STATE_TALK && this.action != STATE_CUTSCENE
                        && player.state != player.deadState
                        && player.state != player.idleState) {
                    // Base speed is moveSpeed px per frame; hasShoes adds 1 and showHitSprite
                    // subtracts 1. With both set, the later assignment wins and the speed is
                    // moveSpeed-1. For example, moveSpeed 3 gives 768, 1024 or 512 units. The
                    // stored speed is always positive, and the direction comes from moveDirection,
                    // so walking up and walking down both store a positive velocityY.
                    if (!this.hasShoes && !this.showHitSprite) {
                        super.velocityX = 0;
                        super.velocityY = this.moveSpeed << 8;
                    } else {
                        if (this.hasShoes) {
                            super.velocityX = 0;
                            super.velocityY = (this.moveSpeed + 1) << 8;
                        }
                        if (this.showHitSprite) {
                            super.velocityX = 0;
                            super.velocityY = (this.moveSpeed - 1) << 8;
                        }
                    }
                } else {
                    // If the hero is locked, or the player is in deadState or idleState, the
                    // velocity is zeroed so the next move step does nothing.
                    super.velocityX = 0;
                    super.velocityY = 0;
                }
                break;
            // Identical to STATE_WALK_UP; which way the hero goes is chosen only by moveDirection.
            case STATE_WALK_DOWN:
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        if (collectItem(items[i], player)) {
                            break;
                        }
                    }
                }

                if (!locked && this.action != STATE_TALK && this.action != STATE_CUTSCENE
                        && player.state != player.deadState
                        && player.state != player.idleState) {
                    if (!this.hasShoes && !this.showHitSprite) {
                        super.velocityX = 0;
                        super.velocityY = this.moveSpeed << 8;
                    } else {
                        if (this.hasShoes) {
                            super.velocityX = 0;
                            super.velocityY = (this.moveSpeed + 1) << 8;
                        }
                        if (this.showHitSprite) {
                            super.velocityX = 0;
                            super.velocityY = (this.moveSpeed - 1) << 8;
                        }
                    }
                } else {
                    super.velocityX = 0;
                    super.velocityY = 0;
                }
                break;
            // Horizontal walking stores the speed in velocityX instead, also positive, with the
            // same shoes and hit-layer adjustments.
            case STATE_WALK_LEFT:
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        if (collectItem(items[i], player)) {
                            break;
                        }
                    }
                }

                if (!locked && this.action != STATE_TALK && this.action != STATE_CUTSCENE
                        && player.state != player.deadState
                        && player.state != player.idleState) {
                    if (!this.hasShoes && !this.showHitSprite) {
                        super.velocityX = this.moveSpeed << 8;
                        super.velocityY = 0;
                    } else {
                        if (this.hasShoes) {
                            super.velocityX = (this.moveSpeed + 1) << 8;
                            super.velocityY = 0;
                        }
                        if (this.showHitSprite) {
                            super.velocityX = (this.moveSpeed - 1) << 8;
                            super.velocityY = 0;
                        }
                    }
                } else {
                    super.velocityX = 0;
                    super.velocityY = 0;
                }
                break;
            // Same as walking left; moveDirection 1 or -1 chooses the side.
            case STATE_WALK_RIGHT:
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        if (collectItem(items[i], player)) {
                            break;
                        }
                    }
                }
                if (!locked && this.action != STATE_TALK && this.action != STATE_CUTSCENE
                        && player.state != player.deadState
                        && player.state != player.idleState) {
                    if (!this.hasShoes && !this.showHitSprite) {
                        super.velocityX = this.moveSpeed << 8;
                        super.velocityY = 0;
                    } else {
                        if (this.hasShoes) {
                            super.velocityX = (this.moveSpeed + 1) << 8;
                            super.velocityY = 0;
                        }
                        if (this.showHitSprite) {
                            super.velocityX = (this.moveSpeed - 1) << 8;
                            super.velocityY = 0;
                        }
                    }
                } else {
                    super.velocityX = 0;
                    super.velocityY = 0;
                }
                break;
            case STATE_ATTACK_LEFT: // grab left
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        // Frame 0 takes control away only if the player actually bounced
                        // (bounced). Frame 4 returns control and goes back to standing. Both
                        // checks are skipped while the player is in deadState or
                        // idleState, though the animation keeps advancing.
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                if (player.bounced) {
                                    this.canControl = false;
                                }
                                break;
                            case 0x04:
                                this.canControl = true;
                                setState(STATE_STAND);
                                this.bodySprite.frameIndex = -1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Same frame rules as STATE_ATTACK_LEFT.
            case STATE_ATTACK_RIGHT: // grab right
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                if (player.bounced) {
                                    this.canControl = false;
                                }
                                break;
                            case 0x04:
                                this.canControl = true;
                                setState(STATE_STAND);
                                this.bodySprite.frameIndex = -1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Guard slides the hero left frame by frame: 3 px at frame 1, 15 px at frame 3 and 2
            // px at each of frames 5 to 10, 30 px in all. Frames 2 and 4 move nothing. At frame 10
            // it returns control and goes back to standing.
            case STATE_GUARD:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                if (player.bounced) {
                                    this.canControl = false;
                                }
                                break;
                            case 0x01:
                                super.x -= (0x03 << 8);
                                break;
                            case 0x03:
                                super.x -= (0x0F << 8);
                                break;
                            case 0x05:
                                super.x -= (0x02 << 8);
                                break;
                            case 0x06:
                                super.x -= (0x02 << 8);
                                break;
                            case 0x07:
                                super.x -= (0x02 << 8);
                                break;
                            case 0x08:
                                super.x -= (0x02 << 8);
                                break;
                            case 0x09:
                                super.x -= (0x02 << 8);
                                break;
                            case 0x0A:
                                super.x -= (0x02 << 8);
                                this.canControl = true;
                                setState(STATE_STAND);
                                this.bodySprite.frameIndex = -1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Mirror of STATE_GUARD: the same 30 px slide, to the right.
            case STATE_PUSH:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                if (player.bounced) {
                                    this.canControl = false;
                                }
                                break;
                            case 0x01:
                                super.x += (0x03 << 8);
                                break;
                            case 0x03:
                                super.x += (0x0F << 8);
                                break;
                            case 0x05:
                                super.x += (0x02 << 8);
                                break;
                            case 0x06:
                                super.x += (0x02 << 8);
                                break;
                            case 0x07:
                                super.x += (0x02 << 8);
                                break;
                            case 0x08:
                                super.x += (0x02 << 8);
                                break;
                            case 0x09:
                                super.x += (0x02 << 8);
                                break;
                            case 0x0A:
                                super.x += (0x02 << 8);
                                this.canControl = true;
                                setState(STATE_STAND);
                                this.bodySprite.frameIndex = -1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Death holds the hero still but restores canControl. With pendingReset set, the hero
            // stands again at body frame 8, and the flag is cleared first, so a later death plays
            // sequence 0 and stays in this state.
            case STATE_DEATH:
                super.velocityX = 0;
                super.velocityY = 0;
                this.canControl = true;
                if (this.pendingReset) {
                    switch (this.bodySprite.frameIndex) {
                        case 0x08:
                            this.pendingReset = false;
                            setState(STATE_STAND);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Same frame 0 and frame 4 rules as the attack states.
            case STATE_HURT:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                if (player.bounced) {
                                    this.canControl = false;
                                }
                                break;
                            case 0x04:
                                this.canControl = true;
                                setState(STATE_STAND);
                                this.bodySprite.frameIndex = -1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Frame 0 takes 5 from stateTimer and removes the hit layer and shoes. Frame 13
            // switches the body straight to sequence 13, which leaves action at STATE_CLIMB. Each
            // update spent in sequence 13 then adds to hitCount, and the fifth returns to
            // standing, which also puts the body back on sequence 0.
            case STATE_CLIMB:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        super.velocityX = 0;
                        super.velocityY = 0;
                        switch (this.bodySprite.frameIndex) {
                            case 0x00:
                                this.stateTimer -= 5;
                                this.showHitSprite = false;
                                this.hasShoes = false;
                                break;
                            case 0x0D:
                                this.bodySprite.frameIndex = -1;
                                this.bodySprite.setSequence(13);
                                break;
                            default:
                                break;
                        }
                        if (this.bodySprite.sequenceIndex == 0x0D) {
                            this.hitCount++;
                            if (this.hitCount >= 5) {
                                setState(STATE_STAND);
                                this.hitCount = 0;
                                this.canControl = true;
                            }
                        }
                    }
                }
                break;
            // Boss and cutscene end at body frame 3, while the visible animation runs on the
            // effect layer and the body holds sequence 0.
            case STATE_BOSS:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        switch (this.bodySprite.frameIndex) {
                            case 0x03:
                                this.canControl = true;
                                setState(STATE_STAND);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Talking is paced by the effect sprite, on sequence 4. It waits while showHitSprite
            // is set, clearing the flag so the check can run on the next update, and it waits
            // while player.jumpCount is above 0. At effect frame 7 the talk ends: isTalking is
            // set, stateTimer is zeroed, the hero stands, and the player's jumpCount goes back to
            // 5 with animation 0.
            case STATE_TALK: // talking
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        if (!this.showHitSprite) {
                            if (player.jumpCount <= 0) {
                                System.out.println(this.effectSprite.frameIndex);
                                switch (this.effectSprite.frameIndex) {
                                    case 0x07:
                                        this.isTalking = true;
                                        this.stateTimer = 0;
                                        setState(STATE_STAND);
                                        player.jumpCount = 5;
                                        player.animation = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            this.showHitSprite = false;
                        }
                    }
                }
                break;
            // Ends at body frame 3, like STATE_BOSS.
            case STATE_CUTSCENE:
                if (player.state != player.deadState) {
                    if (player.state != player.idleState) {
                        switch (this.bodySprite.frameIndex) {
                            case 0x03:
                                this.canControl = true;
                                setState(STATE_STAND);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
        }

        // The sprites advance last, after any setState above, so a reaction that reset frameIndex
        // to -1 is advanced in the same update. Body and effect advance on every call, even in
        // states that do not draw the effect.
        this.bodySprite.nextFrame();
        this.effectSprite.nextFrame();
        // The optional layers advance under the same flags that setState and render use, which
        // keeps them on the body's frame.
        if (this.showShadow) {
            this.shadowSprite.nextFrame();
        }
        if (this.showHitSprite) {
            this.hitSprite.nextFrame();
        }
        if (this.showShadow || this.showHitSprite) {
            this.overlaySprite.nextFrame();
        }
    }
}
