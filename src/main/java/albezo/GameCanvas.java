/*
 * Drives the program from one thread. The constructor restores saved settings from the record
 * store, builds the loading images and sound slots, shows the title screen and starts run. On each
 * tick, run snapshots the key bits from the key callbacks and advances the current screen, or runs
 * its load when phase is 3. It then repaints synchronously and sleeps out the rest of frameMs, and
 * paint uses the same screen and phase choice. Quick key releases fill a four-slot combo buffer,
 * and hideNotify either pauses play or parks the program on screen 3.
 */
package albezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen ids: 0 title menu, 1 select screen, 2 play screen, 3 the plain "Lua chon" screen shown
 * after hideNotify. Phase 3 means the screen's loading step runs on the next tick and then phase
 * becomes 1.
 */
public final class GameCanvas extends Canvas implements FontConstants, Runnable {
    public GameBase game;

    /**
     * Release masks gathered within keyWindow of each other; 0 marks an empty slot.
     */
    public static int[] keyBuffer = new int[4];
    public static int phase = -1;
    private static int screenId;
    private static int prevScreen;

    /**
     * Written by the key callbacks under this object's lock. run copies them into the static last*
     * fields, so isHeld, isPressed and isReleased give the same answer for a whole tick.
     */
    private int heldKeys;
    private int pressedKeys;
    private int releasedKeys;
    private static int lastHeld;
    private static int lastPressed;
    private static int lastReleased;

    /**
     * Ticks since the last press with no release yet: keyPressed raises it from 0, run adds one
     * only while it is above zero, and keyReleased zeroes it.
     */
    private static int idleTicks;
    public static boolean keyUp;
    private static SoundPlayer sound;
    public static boolean soundAllowed = true;

    private Thread thread = new Thread(this);

    private static TitleScreen menu;
    GameScreen selectScreen;
    GameScreen2 playScreen;

    /**
     * Tick length in milliseconds; the play screen resets it each tick, and the last value stays
     * after leaving that screen.
     */
    public static int frameMs = 80;
    private long frameStart;
    private long frameEnd;
    private static boolean isGameRunning;
    private static Image loadingImage;
    private static Image progressImage;
    public static int progress;

    private static int blinkTimer;
    public static int lastTrack;
    public static int lastLoop;

    public GameCanvas() {
        setFullScreenMode(true);
        try {
            RecordStore save;
            // The record holds two ints and then three booleans, read in that order. With no
            // records the SaveData defaults stand, and any failure is only printed.
            if ((save = RecordStore.openRecordStore("GAMESTATUS", true)).getNumRecords() != 0) {
                byte[] data = save.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream stream;
                SaveData.part = (stream = new DataInputStream(bytes)).readInt();
                SaveData.chapter = stream.readInt();
                SaveData.soundEnabled = stream.readBoolean();
                SaveData.unlocked = stream.readBoolean();
                SaveData.finished = stream.readBoolean();
                stream.close();
                bytes.close();
            }
            save.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundAllowed = SaveData.soundEnabled;
        try {
            ImageLoader loader;
            // progressImage keeps the loaded colours; the recoloured copy becomes loadingImage,
            // drawn in full with the original clipped over it.
            progressImage = (loader = ImageLoader.load("/loading.png")).createImage();
            loader.replaceColor(14680064, 8947848);
            loader.replaceColor(16711680, 11184810);
            loader.replaceColor(16540928, 12303291);
            loader.replaceColor(16761114, 13421772);
            loader.replaceColor(16774656, 15658734);
            loadingImage = loader.createImage();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        sound = new SoundPlayer(2);
        try {
            sound.load(0, "/caidan.mid");
            sound.load(1, "/bg1.mid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // menu must exist before setScreen(0) reads menu.state. setScreen sets phase to 3 and the
        // next line sets it to 1, so the first tick calls updateState, not loadMenu.
        menu = new TitleScreen(this);
        setScreen(0);
        phase = 1;
        isGameRunning = true;
        thread.start();
    }

    public final void run() {
        // The try encloses the loop, so any exception ends the game thread.
        try {
            while (isGameRunning) {
                frameStart = Clock.now();
                if (idleTicks > 0) {
                    idleTicks++;
                }
                // The key methods take the same lock, so no key event falls between copy and clear.
                synchronized (this) {
                    lastHeld = heldKeys;
                    lastPressed = pressedKeys;
                    lastReleased = releasedKeys;
                    pressedKeys = 0;
                    releasedKeys = 0;
                }
                // Phase 1 advances the screen, phase 3 loads it once and switches to 1, and phase
                // 2 or any other value does nothing; screen 3 has no per-tick work.
                switch (screenId) {
                    case 0:
                        switch (phase) {
                            case 1:
                                menu.updateState();
                                break;
                            case 2:
                            default:
                                switch (phase) {
                                    case 3:
                                        menu.loadMenu();
                                        phase = 1;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (phase) {
                            case 1:
                                selectScreen.advance();
                                break;
                            case 2:
                            default:
                                switch (phase) {
                                    case 3:
                                        selectScreen.loadImages();
                                        phase = 1;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (phase) {
                            case 1:
                                GameBase game = playScreen.game;
                                if (!GameBase.paused) {
                                    game.update();
                                }
                                // Example: running with isWin and isFlashing false gives 120 ms;
                                // with isWin or isFlashing, 200 ms; neither running nor failed, 30
                                // ms. Pausing skips update but still picks a rate.
                                if (!GameBase.isFail && !GameBase.isRunning) {
                                    frameMs = 30;
                                    break;
                                }
                                if (!GameBase.isWin && !GameBase.isFlashing) {
                                    frameMs = 120;
                                    break;
                                }
                                frameMs = 200;
                                break;
                            case 2:
                            default:
                                switch (phase) {
                                    case 3:
                                        playScreen.load();
                                        phase = 1;
                                }
                                break;
                        }
                        break;
                }

                long curTime = Clock.now();
                // With no new release for keyWindow ms the combo is dropped, and lastKeyTime 0
                // marks that none is pending.
                if (lastKeyTime != 0L && curTime - lastKeyTime >= keyWindow) {
                    clearKeyBuffer();
                    lastKeyTime = 0L;
                }
                repaint(0, 0, 240, 320);
                // paint finishes before the tick is timed, so the sleep covers drawing. Example:
                // frameMs 80 with 30 ms of work sleeps 50 ms; a longer tick sleeps not at all.
                serviceRepaints();

                if ((frameEnd = Clock.now()) - frameStart < frameMs) {
                    Thread.sleep(frameMs - (frameEnd - frameStart));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phase 3 shows the loading screen and phase 2 draws nothing; screen 3 centres its text on
     * 120, 160 with anchor 17, TOP | HCENTER.
     */
    protected final void paint(Graphics g) {
        switch (screenId) {
            case 0:
                switch (phase) {
                    case 1:
                        menu.paint(g);
                        return;
                    case 2:
                    default:
                        switch (phase) {
                            case 3:
                                drawLoading(g);
                        }
                        return;
                }
            case 1:
                switch (phase) {
                    case 1:
                        selectScreen.paint(g);
                        return;
                    case 2:
                    default:
                        switch (phase) {
                            case 3:
                                drawLoading(g);
                        }
                        return;
                }
            case 2:
                switch (phase) {
                    case 1:
                        playScreen.paint(g);
                        return;
                    case 2:
                    default:
                        switch (phase) {
                            case 3:
                                drawLoading(g);
                        }
                        return;
                }
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("Lua chon", 120, 160, 17);
        }
    }

    /**
     * Lets a loader move the bar while the load runs.
     */
    public final void setProgress(int value) {
        progress = value;
        repaint();
    }

    /**
     * x and y hold the free space and are halved when drawing. Example: a 100x40 image gives x
     * 140, y 280, drawn at 70, 140; the text goes at (320 + 40 >> 1) + 10 = 190, since + binds
     * before >>. Without loadingImage everything draws from the top left.
     */
    private static void drawLoading(Graphics g) {
        int loadW = 0;
        int loadH = 0;
        int x = 0;
        int y = 0;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (loadingImage != null) {
            loadW = loadingImage.getWidth();
            loadH = loadingImage.getHeight();
            x = 240 - loadW;
            y = 320 - loadH;
            g.drawImage(loadingImage, x >> 1, y >> 1, 20);
        }
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(progress).append("%").toString(), 110, (320 + loadH >> 1) + 10, 20);
        if (progressImage != null) {
            // the coloured image is revealed up to the current progress
            g.setClip(x >> 1, y >> 1, progress, progressImage.getHeight());
            // The clip width is progress in pixels, so 50 shows the first 50 pixels whatever the
            // image width.
            g.drawImage(progressImage, x >> 1, y >> 1, 20);
            g.setClip(0, 0, 240, 320);
        }
    }

    public static void drawBackButton(Graphics g) {
        g.setFont(FONT);
        g.setColor(16777215);
        // Right-aligns the text one pixel from the right and bottom edges, measured with the font.
        g.drawString("Tro lai", 240 - FONT.stringWidth("Tro lai") - 1, 320 - FONT_HEIGHT - 1, 20);
    }

    /**
     * Gives each key its own bit so keys combine in one int: -6 and -7 take bits 0 and 1, star and
     * pound bits 2 and 3, digits bits 4 to 13, and -1 to -5 bits 14 to 18. Other codes give 0,
     * which sets no bit.
     */
    private static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 2;
            case -6:
                return 1;
            case -5:
                return 262144;
            case -4:
                return 131072;
            case -3:
                return 65536;
            case -2:
                return 32768;
            case -1:
                return 16384;
            case KEY_POUND:
                return 8;
            case KEY_STAR:
                return 4;
            case KEY_NUM0:
                return 16;
            case KEY_NUM1:
                return 32;
            case KEY_NUM2:
                return 64;
            case KEY_NUM3:
                return 128;
            case KEY_NUM4:
                return 256;
            case KEY_NUM5:
                return 512;
            case KEY_NUM6:
                return 1024;
            case KEY_NUM7:
                return 2048;
            case KEY_NUM8:
                return 4096;
            case KEY_NUM9:
                return 8192;
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        int mask = keyCodeToMask(keyCode);

        synchronized (this) {
            heldKeys |= mask;
            pressedKeys |= mask;
        }
        keyUp = false;
        idleTicks++;
        // Key input is ignored while a screen is loading; screen 3 loads nothing and always takes
        // keys, as hideNotify may leave the phase of an unfinished load on it.
        if (phase != 3 || screenId == 3) {
            switch (screenId) {
                case 0:
                    menu.keyPressed(mask);
                    return;
                case 1:
                    selectScreen.handleKey(mask);
                    return;
                case 2:
                    playScreen.handleKey(mask);
                    return;
                case 3:
                    // Only mask 262144, code -5, acts here: it turns sound on, restarts the last
                    // requested track and returns to prevScreen 0 or 1.
                    switch (mask) {
                        case 262144:
                            soundAllowed = true;
                            playSound(lastTrack, lastLoop);
                            switch (prevScreen) {
                                case 0:
                                    setScreen(0);
                                    return;
                                case 1:
                                    setScreen(1);
                                    return;
                                default:
                                    return;
                            }
                    }
            }
        }
    }

    /**
     * Holds the same lock as run's snapshot; the XOR clears the bit that keyPressed set.
     */
    protected final synchronized void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);

        heldKeys ^= mask;
        releasedKeys |= mask;
        keyUp = true;
        long previousKeyTime = lastKeyTime;

        lastKeyTime = Clock.now();
        // lastKeyTime 0 means no combo is pending, so the first release counts as diff 0 and is
        // stored.
        if (previousKeyTime == 0L) {
            previousKeyTime = lastKeyTime;
        }
        long diff = lastKeyTime - previousKeyTime;
        // releases that follow each other within keyWindow are collected as a combo
        if (diff < keyWindow) {
            // A full buffer is wiped first, so a fifth quick release starts over at slot 0. Each
            // slot takes releasedKeys, that is all releases since the last tick. Example: releases
            // at 1000 and 1100 ms fill slots 0 and 1; with none more by 1340 ms, the next tick
            // wipes them.
            if (keyBuffer[keyBuffer.length - 1] != 0) {
                clearKeyBuffer();
            }
            int i;
            for (i = 0; i < keyBuffer.length; i++) {
                if (keyBuffer[i] != 0) continue;
                keyBuffer[i] = releasedKeys;
                break;
            }
        } else {
            clearKeyBuffer();
        }
        // Ends the hold count, so isHeld stays false until a new press lasts a few ticks.
        idleTicks = 0;
    }

    protected final void keyRepeated(int keyCode) {
        keyUp = false;
    }

    /**
     * Example: a press sets idleTicks to 1 and each tick adds one before the snapshot, so the
     * fourth tick after it first reports the key held.
     */
    public static boolean isHeld(int mask) {
        if ((lastHeld & mask) != 0 && idleTicks > 4) {
            return true;
        }
        return false;
    }

    /**
     * A press shows for one tick only, as run clears pressedKeys after copying it.
     */
    public static boolean isPressed(int mask) {
        if ((lastPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isReleased(int mask) {
        if ((lastReleased & mask) != 0) {
            return true;
        }
        return false;
    }

    public static void clearKeyBuffer() {
        for (int i = 0; i < keyBuffer.length; i++) {
            keyBuffer[i] = 0;
        }
    }

    private static long lastKeyTime;
    private static long keyWindow = 240L;

    public static void drawBlinkBar(Graphics g, int startY, int endY, int width, int height) {
        // When neither flag is set, blinkTimer returns to 0, so the next blink starts with the
        // first colour; otherwise the colour alternates on each call.
        if (!GameBase.isWin && !GameBase.isFlashing) {
            blinkTimer = 0;
        } else {
            if (blinkTimer % 2 == 0) {
                g.setColor(16777215);
            } else {
                g.setColor(16711680);
            }
            g.fillRect(0, endY, 240, height);
            blinkTimer++;
        }
    }

    /**
     * Screens 0 to 2 get phase 3 so the next tick loads them, while screen 3 keeps the phase it
     * finds. Screen 0 starts track 0 only when menu.state is 1; other screens start track 1.
     */
    public static void setScreen(int newScreen) {
        prevScreen = screenId;
        screenId = newScreen;
        if (newScreen != 3) {
            phase = 3;
        }
        progress = 0;
        switch (screenId) {
            case 0:
                if (menu.state == 1) {
                    playSound(0, -1);
                    return;
                }
                break;
            default:
                playSound(1, -1);
                break;
        }
    }

    public static void stopSound() {
        try {
            sound.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int id, int loop) {
        // Recorded even while sound is off, so screen 3's key can restart the right track.
        lastTrack = id;
        lastLoop = loop;
        if (!soundAllowed) {
            return;
        }
        try {
            sound.play(id, loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play screen stays current, paused with resumeState 0. Screens 0 and 1 are saved in
     * prevScreen, and screenId is set directly rather than through setScreen, so phase and
     * progress stay unchanged.
     */
    protected final void hideNotify() {
        soundAllowed = false;
        if (screenId == 2) {
            playScreen.resumeState = 0;
            GameBase.paused = true;
            return;
        }
        switch (screenId) {
            case 0:
                prevScreen = 0;
                break;
            case 1:
                prevScreen = 1;
                break;
            default:
                break;
        }
        screenId = 3;
    }

    /**
     * Nothing is restored here; screens 0 and 1 come back only through screen 3's key.
     */
    protected final void showNotify() {
    }
}
