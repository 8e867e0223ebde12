package albezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the MIDlet in MicroEmulator without a window, as its Headless runner does: the emulator's
 * event thread paints the canvas when the game's loop asks for it, and this sends it key codes.
 * The game keeps its state in static fields, so each test class runs in a JVM of its own.
 */
final class Phone {
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;

    static GameCanvas canvas;
    static TitleScreen menu;

    static {
        try {
            // The emulator's Common instance is private to Headless, so reflection reaches it;
            // "--rms memory" keeps record stores in memory, so every JVM starts with no saved
            // game.
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            ((Common) emulator.get(new Headless())).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        } catch (Exception e) {
            // Thrown from a static initializer, this fails Phone's class initialisation, so every
            // later test that uses Phone errors as well.
            throw new IllegalStateException(e);
        }
    }

    private Phone() {
    }

    /** The MIDlet, made in the emulator but not started. */
    static CMidlet midlet() {
        CMidlet midlet = new CMidlet();
        // as the emulator does when it starts a MIDlet: its threads find resources through it
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    static void startToMenu() throws Exception {
        startToMenu(midlet());
    }

    /** Starts the MIDlet and waits for the title menu. */
    static void startToMenu(CMidlet midlet) throws Exception {
        midlet.startApp();
        canvas = midlet.canvas;
        Field field = GameCanvas.class.getDeclaredField("menu");
        field.setAccessible(true);
        menu = (TitleScreen) field.get(null);
        // every key is ignored until the intro has shown its prompt
        waitFor(() -> {
            // Until the menu reaches state 1 with phase 1, each poll presses FIRE to get through
            // the intro.
            if (menu.state == 1) {
                return GameCanvas.phase == 1;
            }
            press(FIRE);
            return false;
        }, 20000);
    }

    /** The canvas's screen: 0 title menu, 1 select screen, 2 play screen. */
    static int screen() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("screenId");
        field.setAccessible(true);
        return field.getInt(null);
    }

    static void press(int keyCode) {
        // Press and release arrive back to back, so the game only sees keys it latches into
        // pressedKeys, never a held key.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** A key pressed and released, and the tick of the game that read it over. */
    static void tap(int keyCode) throws Exception {
        press(keyCode);
        Field pressed = GameCanvas.class.getDeclaredField("pressedKeys");
        pressed.setAccessible(true);
        // pressedKeys back at 0 shows a tick has consumed the key; the next tick then ensures that
        // tick has finished.
        waitFor(() -> pressed.getInt(canvas) == 0, 3000);
        nextTick();
    }

    /** Waits until the game's loop begins another tick, so the one it is in now is over. */
    static void nextTick() throws Exception {
        Field frameStart = GameCanvas.class.getDeclaredField("frameStart");
        frameStart.setAccessible(true);
        // frameStart changes when a tick begins, so any change marks a new tick.
        long tick = frameStart.getLong(canvas);
        waitFor(() -> frameStart.getLong(canvas) != tick, 3000);
    }

    /** Waits until the condition holds; fails after timeoutMs. */
    static void waitFor(Condition condition, long timeoutMs) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns even
        // with a zero timeout; it is polled every 40 ms.
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.holds(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(40);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Moves the menu's selection to the item and selects it; fails where the menu isn't shown. */
    static void choose(int item) throws InterruptedException {
        // Seven presses cover all seven items of the wrapping menu; an item outside them, or a
        // menu that isn't shown, ends in the error.
        for (int presses = 0; TitleScreen.selectedItem != item; presses++) {
            if (presses == 7) {
                throw new AssertionError("the menu's selection doesn't move");
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** The player of a track: 0 the menu's, 1 the play screen's. */
    static Player music(int track) throws Exception {
        Field sound = GameCanvas.class.getDeclaredField("sound");
        sound.setAccessible(true);
        Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        // An index past the players array throws ArrayIndexOutOfBoundsException.
        return ((Player[]) players.get(sound.get(null)))[track];
    }

    /** Record 1 of GAMESTATUS, the saved game that GameCanvas reads at start. */
    static DataInputStream savedRecord() throws Exception {
        // Opening with false throws when no game has been saved yet; the record's bytes are read
        // out before closing, so the stream outlives the store.
        RecordStore store = RecordStore.openRecordStore("GAMESTATUS", false);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return stream;
    }
}
