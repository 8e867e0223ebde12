package albezo;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The fight: the player, fighter 0 of the stage, against the opponent, fighter 1, until one has
 * no health left or maxTime seconds have run.
 */
public final class GameImpl extends GameBase {
    // key masks, as GameCanvas gives them
    private static final int LEFT = 256 | 65536;
    private static final int RIGHT = 1024 | 131072;
    private static final int JUMP = 64 | 16384;
    private static final int JUMP_LEFT = 32;
    private static final int JUMP_RIGHT = 128;
    private static final int KICK = 512;
    private static final int PUNCH = 2048;
    /**
     * 0, then 7: the special.
     */
    private static final int SPECIAL_FIRST = 16;
    private static final int CHARGE = 4096 | 32768;
    /**
     * SELECT shares the bit 512 with KICK, so the kick key also advances the story's lines.
     */
    private static final int SELECT = 1 | 512 | 262144;

    // the poses of fighter.tes
    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int JUMPING = 2;
    private static final int PUNCH_POSE = 3;
    private static final int KICK_POSE = 4;
    private static final int SPECIAL_POSE = 5;
    private static final int CHARGE_POSE = 6;
    private static final int HIT_POSE = 7;

    // by the pose of a blow: how near it reaches, the health it takes and the ticks it lasts
    private static final int[] REACH = {0, 0, 0, 50, 60, 100};
    private static final int[] DAMAGE = {0, 0, 0, 5, 8, 20};
    private static final int[] TICKS = {0, 0, 0, 2, 3, 4};
    /**
     * Energy runs 0 to 100, so a full bar pays for two specials.
     */
    private static final int SPECIAL_ENERGY = 50;

    private final int[] blow = new int[2];
    private final int[] blowTicks = new int[2];
    private final int[] hitTicks = new int[2];
    private int jumpSpeed;
    private int jumpStep;
    private int energy;
    private int opponentWait;
    private long lastTick;
    private final Random random = new Random();

    public final void update() {
        // the flash that setup() counts down
        if (timeLeft > 0 && ++frameCounter >= frameDelay) {
            frameCounter = 0;
            timeLeft--;
        }
        isFlashing = timeLeft > 0;
        if (!isRunning) {
            // the story's lines: the select key shows the next one
            if (subState == 0 && GameCanvas.isPressed(SELECT)) {
                dialog.advance();
                // a chapter is over and the next one's lines are loaded
                if (!isRunning && dialog.step < 0) {
                    GameCanvas.phase = 3;
                }
            }
            return;
        }
        long now = Clock.now();
        // startTime 0, as loadBattle() sets it, marks a new fight: all per-fight state is reset
        // here.
        if (startTime == 0L) {
            startTime = now;
            isWin = isFail = false;
            score = 0;
            energy = 0;
            jumpSpeed = 0;
            blow[0] = blow[1] = blowTicks[0] = blowTicks[1] = hitTicks[0] = hitTicks[1] = 0;
        } else if (now - lastTick > 1000L) {
            // the time the game stood paused does not count
            startTime += now - lastTick;
        }
        // lastTick must move on every running tick, or an ordinary gap would be taken for a pause.
        // Any gap over 1000 ms counts in full: a 5000 ms stop moves startTime 5000 ms later.
        lastTick = now;
        // The final frame stays up for 2000 ms before finish().
        if (isWin || isFail) {
            if (now - endTime > 2000L) {
                finish();
            } else {
                render();
            }
            return;
        }
        Stage stage = screen.stage;
        for (int i = 0; i < 2; i++) {
            if (blowTicks[i] > 0 && --blowTicks[i] == 0) {
                blow[i] = 0;
            }
            if (hitTicks[i] > 0) {
                hitTicks[i]--;
            }
        }
        movePlayer(stage);
        moveOpponent(stage);
        // The opponent's health is checked first, so a tick in which both reach 0 is a win.
        if (stage.health[1] == 0) {
            isWin = true;
            // 10 points for each second left; with 40 s left, 400.
            score += 10 * secondsLeft(now);
        } else if (stage.health[0] == 0 || now - startTime >= maxTime * 1000L) {
            isFail = true;
        }
        if (isWin || isFail) {
            endTime = now;
        }
        // Every 3000 ms the next tip, the fight tips first and then the jump tips. With 3 and 2 of
        // them, at 16 s: 16000 / 3000 = 5, 5 % 5 = 0, the first fight tip.
        tipIndex = (int) ((now - startTime) / 3000L % (fightTips.length + jumpTips.length));
        posX = stage.x[0];
        posY = stage.y[0];
        // Run after both fighters have moved, so the view follows this tick's positions.
        stage.prepare();
        render();
    }

    /**
     * Walking, charging and starting a jump work only on the ground; blows work in the air too.
     */
    private void movePlayer(Stage stage) {
        moving = blocking = charging = false;
        if (stage.y[0] == 0) {
            int step = held(LEFT) ? -6 : held(RIGHT) ? 6 : 0;
            moving = step != 0;
            // stepping away from the opponent guards against its blows
            blocking = moving && (step < 0) == (stage.x[0] < stage.x[1]);
            // Keeps the player 20 px inside the arena: with a width of 400, x stays in 20..380.
            stage.x[0] = Math.max(20, Math.min(stage.width - 20, stage.x[0] + step));
            charging = !moving && held(CHARGE);
            if (charging) {
                energy = Math.min(100, energy + 5);
            }
            if (GameCanvas.isPressed(JUMP | JUMP_LEFT | JUMP_RIGHT)) {
                // The arc adds 16, 12, 8, 4, 0, -4, -8, -12, -16: heights 16, 28, 36, 40, 40, 36,
                // 28, 16, 0, so nine ticks with a peak of 40.
                jumpSpeed = 16;
                // jumpStep is set only as the jump starts and holds for the whole arc.
                jumpStep = GameCanvas.isPressed(JUMP_LEFT) ? -8 : GameCanvas.isPressed(JUMP_RIGHT) ? 8 : 0;
            }
        }
        if (jumpSpeed != 0 || stage.y[0] > 0) {
            stage.x[0] = Math.max(20, Math.min(stage.width - 20, stage.x[0] + jumpStep));
            stage.y[0] += jumpSpeed;
            jumpSpeed -= 4;
            if (stage.y[0] <= 0) {
                stage.y[0] = 0;
                jumpSpeed = 0;
            }
        }
        jumping = stage.y[0] > 0;
        // The special takes priority over a punch or kick under way. Clearing the buffer keeps the
        // same keys from firing it again.
        if (blow[0] != SPECIAL_POSE && energy >= SPECIAL_ENERGY && specialKeys()) {
            GameCanvas.clearKeyBuffer();
            energy -= SPECIAL_ENERGY;
            strike(stage, 0, SPECIAL_POSE);
        } else if (blow[0] == 0 && GameCanvas.isPressed(PUNCH)) {
            strike(stage, 0, PUNCH_POSE);
        } else if (blow[0] == 0 && GameCanvas.isPressed(KICK)) {
            strike(stage, 0, KICK_POSE);
        }
        punching = blow[0] == PUNCH_POSE;
        kicking = blow[0] == KICK_POSE;
        special = blow[0] == SPECIAL_POSE;
        // Pose priority: hit, blow, jump, walk, charge, idle.
        stage.fighters[0].setPose(hitTicks[0] > 0 ? HIT_POSE : blow[0] != 0 ? blow[0] : jumping ? JUMPING
                : moving ? WALK : charging ? CHARGE_POSE : IDLE);
    }

    /**
     * The opponent walks up to the player and strikes every few ticks.
     */
    private void moveOpponent(Stage stage) {
        int gap = stage.x[0] - stage.x[1];
        // The opponent walks until it is within 45 px, 5 inside the punch's reach, so that its
        // punch lands.
        boolean walking = blow[1] == 0 && Math.abs(gap) > REACH[PUNCH_POSE] - 5;
        if (walking) {
            stage.x[1] += gap > 0 ? 4 : -4;
        } else if (blow[1] == 0 && ++opponentWait > 6) {
            opponentWait = 0;
            strike(stage, 1, random.nextInt(2) == 0 ? PUNCH_POSE : KICK_POSE);
        }
        stage.fighters[1].setPose(hitTicks[1] > 0 ? HIT_POSE : blow[1] != 0 ? blow[1] : walking ? WALK : IDLE);
    }

    /**
     * A fighter's blow, which takes health from the other one within its reach.
     */
    private void strike(Stage stage, int fighter, int pose) {
        // The blow is shown for its ticks even when it misses.
        blow[fighter] = pose;
        blowTicks[fighter] = TICKS[pose];
        int other = 1 - fighter;
        // Both fighters must be under 40 px apart in height, so a fighter at a jump's peak of 40
        // neither hits nor is hit from the ground.
        if (Math.abs(stage.x[fighter] - stage.x[other]) <= REACH[pose] && Math.abs(stage.y[fighter] - stage.y[other]) < 40) {
            // Only the player blocks. Halving is integer: punch 5 to 2, kick 8 to 4, special 20 to
            // 10.
            int damage = other == 0 && blocking ? DAMAGE[pose] / 2 : DAMAGE[pose];
            stage.health[other] = Math.max(0, stage.health[other] - damage);
            hitTicks[other] = 2;
            if (fighter == 0) {
                // Only the player's damage scores, and it is never halved.
                score += damage;
            }
        }
    }

    private static boolean held(int mask) {
        // True on the tick of the press as well as while the key is held.
        return GameCanvas.isPressed(mask) || GameCanvas.isHeld(mask);
    }

    /**
     * 0 and then 7 released in quick succession, as GameCanvas collects them in keyBuffer.
     */
    private static boolean specialKeys() {
        int[] keys = GameCanvas.keyBuffer;
        for (int i = 0; i < keys.length; i++) {
            // An entry with the 0 bit counts when it, or the entry after it, also has the 7 bit.
            if ((keys[i] & SPECIAL_FIRST) != 0
                    && ((keys[i] & PUNCH) != 0 || i + 1 < keys.length && (keys[i + 1] & PUNCH) != 0)) {
                return true;
            }
        }
        return false;
    }

    private int secondsLeft(long now) {
        // maxTime before the fight starts; never below 0. With maxTime 60 and 12.5 s gone, 48.
        return startTime == 0L ? maxTime : Math.max(0, maxTime - (int) ((now - startTime) / 1000L));
    }

    /**
     * After a story fight, the story goes on with the lines for a loss (then the same fight again)
     * or for a win; after the other fights, the title menu.
     */
    private void finish() {
        isRunning = false;
        // In story mode, phase 3 loads the next lines, and isWin and isFail are cleared, so
        // update() does not end the story fight again.
        if (subState == 0) {
            dialog.beforeBattle = false;
            dialog.defeatedBy = isFail ? GameScreen2.enemyId : -1;
            isWin = isFail = false;
            GameCanvas.phase = 3;
            return;
        }
        reset();
        GameCanvas.setScreen(0);
    }

    /**
     * Draws the stage, the health bars (the player's on the left), the player's energy, the
     * seconds left, the score and a tip into the play screen's frame.
     */
    public final void render() {
        Stage stage = screen.stage;
        Graphics g = screen.frame.getGraphics();
        stage.draw(g);
        g.setColor(0);
        // A black band under the ground holds the tips.
        g.fillRect(0, stage.groundY, 240, 320 - stage.groundY);
        g.setColor(0x400000);
        g.fillRect(4, 4, 100, 8);
        g.fillRect(136, 4, 100, 8);
        g.setColor(0xff0000);
        // A bar is 1 px per point of health, 0 to 100, so it fills its 100 px track. The
        // opponent's grows from the right end at 236.
        g.fillRect(4, 4, stage.health[0], 8);
        g.fillRect(236 - stage.health[1], 4, stage.health[1], 8);
        g.setColor(0xf89306);
        g.fillRect(4, 14, energy, 4);
        g.setColor(0xffffff);
        g.setFont(FONT);
        // After the end, the time is read at endTime, so the clock stands still. Anchor 17 is TOP
        // | HCENTER.
        g.drawString(String.valueOf(secondsLeft(isWin || isFail ? endTime : Clock.now())), 120, 2, 17);
        g.drawString(String.valueOf(score), 120, 2 + FONT_HEIGHT, 17);
        g.drawString(tipIndex < fightTips.length ? fightTips[tipIndex] : jumpTips[tipIndex - fightTips.length], 120, stage.groundY + 8, 17);
    }
}
