package albezo;

public final class SoundPlayer {
    public SoundPlayer(int tracks) {
    }

    public void load(int id, String path) throws Exception {
    }

    public void play(int id, int loop) throws Exception {
    }

    public void stop() throws Exception {
    }
}
