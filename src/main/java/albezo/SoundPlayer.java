package albezo;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: a MIDI player for each track, one track playing at a time.
 */
public final class SoundPlayer {
    private final Player[] players;

    public SoundPlayer(int tracks) {
        players = new Player[tracks];
    }

    public final void load(int id, String path) throws Exception {
        // Each track is created and realized when it is loaded, so play() only has to start it.
        players[id] = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
        players[id].realize();
    }

    /**
     * A loop of -1 repeats the track without end; the track playing before is stopped.
     */
    public final void play(int id, int loop) throws Exception {
        // All tracks are stopped first, so at most one plays.
        stop();
        // A loop count of 1 plays the track once.
        players[id].setLoopCount(loop);
        players[id].start();
    }

    public final void stop() throws Exception {
        for (int i = 0; i < players.length; i++) {
            // Slots never loaded are skipped.
            if (players[i] != null) {
                players[i].stop();
            }
        }
    }
}
