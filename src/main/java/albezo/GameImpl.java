package albezo;

public final class GameImpl extends GameBase {
    public void update() {
    }

    public void render() {
    }
}
