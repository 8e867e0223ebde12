package albezo;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 implements Screen {
    public static int firstTarget;
    public static int secondTarget;
    public static int playerId;
    public static int enemyId;
    public GameBase game;
    public Stage stage = new Stage();
    public int resumeState;
    private GameCanvas canvas;

    public GameScreen2(GameCanvas canvas) {
        this.canvas = canvas;
        game = canvas.game;
    }

    protected final void load() {
    }

    protected final void paint(Graphics g) {
    }

    protected final void handleKey(int mask) {
    }

    public final void setProgress(int value) {
        canvas.setProgress(value);
    }

    public final void loadBattle() {
    }
}
