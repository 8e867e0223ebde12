package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The arena of the play screen, wider than the screen, and the two fighters on it: 0 is the
 * player and 1 the opponent. x is a fighter's centre in the arena, y its height above the ground.
 */
public final class Stage {
    public int groundY = 240;
    public int width = 400;
    /**
     * The arena's x at the screen's left edge.
     */
    public int scrollX;
    public TesSprite[] fighters = new TesSprite[2];
    public int[] x = new int[2];
    public int[] y = new int[2];
    public int[] health = new int[2];

    /**
     * The sky, the ground with a post every 40 px, so that a pan shows, and the fighters facing
     * each other.
     */
    public final void draw(Graphics g) {
        g.setColor(0x3586);
        g.fillRect(0, 0, 240, groundY);
        g.setColor(0x8a6a3a);
        g.fillRect(0, groundY - 16, 240, 16);
        // Posts stand every 40 px from 0 to width and shift with scrollX: at scrollX 100, the post
        // at 120 is drawn at 20.
        for (int post = 0; post <= width; post += 40) {
            g.fillRect(post - scrollX, groundY - 56, 4, 40);
        }
        for (int i = 0; i < 2; i++) {
            if (fighters[i] != null) {
                // The left fighter is drawn as on the sheet and the right one mirrored; at the
                // same x, neither is mirrored.
                fighters[i].setMode(x[i] <= x[1 - i] ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
                fighters[i].draw(g, x[i] - scrollX, groundY - y[i]);
            }
        }
    }

    /**
     * Both fighters stand apart in the middle of the arena, with all their health.
     */
    public final void init() {
        for (int i = 0; i < 2; i++) {
            // With a width of 400: x 140 and 260, 120 apart.
            x[i] = width / 2 - 60 + 120 * i;
            y[i] = 0;
            health[i] = 100;
            if (fighters[i] != null) {
                fighters[i].setPose(0);
            }
        }
    }

    /**
     * Turns the view to the fighters, as the fight starts and on each of its ticks.
     */
    public final void prepare() {
        // Centres the view on the fighters' midpoint, kept within 0..width - 240. At x 140 and
        // 260: 200 - 120 = 80.
        scrollX = Math.max(0, Math.min(width - 240, (x[0] + x[1]) / 2 - 120));
    }
}
