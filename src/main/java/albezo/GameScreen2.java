package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen (screen 2): the fight between GameBase's fighters, on the stage, and in story
 * mode (GameBase.subState 0) the story's lines around it.
 */
public final class GameScreen2 implements Screen {
    /**
     * The fighters chosen on the select screen: the player and the opponent of the fight modes.
     */
    public static int firstTarget;
    public static int secondTarget;
    /**
     * The fighters loadBattle() loads.
     */
    public static int playerId;
    public static int enemyId;
    public GameBase game;
    public Stage stage = new Stage();
    /**
     * 0 once the canvas is hidden, 1 once the select key has resumed the game.
     */
    public int resumeState;
    /**
     * The frame GameBase.render() draws and paint() shows.
     */
    public Image frame = Image.createImage(240, 320);
    private GameCanvas canvas;
    /**
     * The how-to-play guide is shown in place of the fight.
     */
    private boolean guide;

    public GameScreen2(GameCanvas canvas) {
        this.canvas = canvas;
        game = canvas.game;
    }

    /**
     * Runs while the canvas shows its loading bar.
     */
    protected final void load() {
        // In story mode only the arena is reset and the lines' assets are loaded; no fighters are
        // loaded here.
        if (GameBase.subState == 0) {
            stage.init();
            stage.scrollX = 0;
            game.dialog.loadAssets();
            return;
        }
        // The fight modes fight the fighters chosen on the select screen.
        playerId = firstTarget;
        enemyId = secondTarget;
        loadBattle();
        stage.init();
        stage.prepare();
        // Drawn once, so the frame shows the opening positions before the first tick.
        game.render();
    }

    protected final void paint(Graphics g) {
        if (guide) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setFont(FontConstants.FONT);
            TitleScreen.drawHelp(g);
            return;
        }
        if (GameBase.subState == 0 && !GameBase.isRunning) {
            game.dialog.render(g);
        } else {
            // Anchor 20 is TOP | LEFT.
            g.drawImage(frame, 0, 0, 20);
        }
        GameCanvas.drawBlinkBar(g, 0, stage.groundY - 8, 240, 8);
        if (GameBase.paused) {
            g.setColor(16777215);
            g.drawString("Lua chon", 120, 160, 17);
        }
    }

    /**
     * The right soft key opens and closes the guide; while paused, the select key resumes the
     * game with sound on, as on the canvas's screen 3. The fight and the story's lines read their
     * own keys.
     */
    protected final void handleKey(int mask) {
        if (guide) {
            if (mask == 2) {
                guide = false;
                GameBase.paused = false;
            }
            return;
        }
        if (GameBase.paused) {
            if (mask == 262144) {
                resumeState = 1;
                GameBase.paused = false;
                // Sound is allowed again, whatever it was before the pause.
                GameCanvas.soundAllowed = true;
                GameCanvas.playSound(GameCanvas.lastTrack, GameCanvas.lastLoop);
            }
            return;
        }
        if (mask == 2) {
            guide = true;
            GameBase.paused = true;
        }
    }

    public final void setProgress(int value) {
        canvas.setProgress(value);
    }

    /**
     * Loads the fighters playerId and enemyId; a new fight runs from the next tick.
     */
    public final void loadBattle() {
        // A failed load is only printed; the fight still starts, with whatever fighters the stage
        // held before.
        try {
            stage.fighters[0] = new TesSprite("/fighter.tes", ImageLoader.load(playerId));
            stage.fighters[1] = new TesSprite("/fighter.tes", ImageLoader.load(enemyId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // startTime 0 makes update() reset the fight's state on its next tick.
        game.startTime = 0L;
        GameBase.isRunning = true;
    }
}
