/*
 * Holds one game mode's state: a countdown set by setup, frame counters, action flags and a
 * position, plus static flags (gameState, subState, paused, isRunning, isWin, isFail, isFlashing)
 * that the canvas loop reads directly. Subclasses supply update and render, setState and trySelect
 * move gameState and subState together, and reset returns a round's values to their defaults.
 * Because these flags are static, all instances share them.
 */
package albezo;

public abstract class GameBase  implements FontConstants {
    public static int frameDelay = 5;
    public int timeLeft;
    public int frameCounter;
    public GameScreen2 screen;
    public static int score;

    public static int gameState = 1;
    public static int maxTime = 60;

    public static int subState = 1;

    public static boolean isRunning;
    public static boolean isWin;
    public static boolean isFail;
    public static boolean isFlashing;

    public StoryDialog dialog;
    public long startTime;
    public long endTime;
    public static boolean paused;
    public boolean moving;
    public boolean jumping;
    public boolean punching;
    public boolean kicking;
    public boolean charging;
    public boolean special;
    public boolean blocking;
    public int posX;
    public int posY;
    public static boolean finished;
    public static boolean soundEnabled;
    public boolean isBusy;
    public static int sleepMs;
    public static boolean isOver;
    public boolean selectionLocked;

    public static final String[] codesA = {"XX11", "XX06", "XX14", "XX17", "XX02", "XX03"};
    public static final String[] codesB = {"XX07", "XX10", "XX04", "XX21", "XX22", "XX08"};
    public static final String[] fightTips = {"Phim phai de xem huong dan choi nhe..",
            "Phim 2,4,6 de di chuyen..",
            "Phim 5 de danh cuoc..", "Phim 7 de danh quyen..",
            "Phim 0 va 7 la tuyet chieu..",
            "Phim 8 de gong lai nang luong ...bat dau nao."};
    public static final String[] jumpTips = {"Bam huong dan de tim hieu cach choi..",
            "Phim 1.3 de nhay..",
            "Phim 2,4,6 de di chuyen..",
            "Phim 0 va 7 la tuyet chieu..",
            "Phim 8 de gong lai nang luong ...bat dau nao.",
            "Ha doi thu trong thoi gian nhanh nhat.."};
    public static int tipIndex;
    /**
     * -1 means nothing is chosen; trySelect stores 0 or 1, and setState(2) and reset put it back
     * to -1.
     */
    public static int selection = -1;

    public abstract void update();

    /**
     * Accepts only options 0 and 1, and only while selectionLocked is false; option 1 also sets
     * gameState and subState to 2. Any other case changes nothing and returns false.
     */
    public final boolean trySelect(int option) {
        if (!selectionLocked && option == 0) {
            selection = option;
            return true;
        } else if (!selectionLocked && option == 1) {
            gameState = 2;
            selection = option;
            subState = 2;
            return true;
        }
        return false;
    }

    /**
     * For 1 the result depends on the lock: unlocked, trySelect(1) turns gameState into 2 with
     * subState 2; locked, gameState stays 1 with subState 1. Other values only store gameState.
     */
    public final void setState(int newState) {
        gameState = newState;
        switch (newState) {
            case 0:

                trySelect(newState);
                subState = 0;
                // Created once and kept, so reset can reuse it through dialog.reset.
                if (dialog == null) {
                    dialog = new StoryDialog(this);

                }
                return;
            case 1:
                if (!trySelect(newState)) {
                    subState = 1;
                    return;
                }
                return;
            case 2:
                selection = -1;
                subState = 2;
                return;
        }
    }

    /**
     * gameState, subState, tipIndex, selectionLocked, isBusy, sleepMs, isOver, finished and
     * soundEnabled keep their values.
     */
    public void reset() {
        frameDelay = 5;
        timeLeft = 0;
        frameCounter = 0;
        score = 0;
        maxTime = 60;
        isRunning = false;
        isWin = isFail = isFlashing = false;
        if (dialog != null) dialog.reset();
        startTime = 0L;
        endTime = 0L;
        paused = false;
        moving = false;
        jumping = false;
        punching = false;
        kicking = false;
        charging = false;
        special = false;
        blocking = false;
        posX = 0;
        posY = 0;
        selection = -1;
    }

    public abstract void render();

    /**
     * index is not read. A countdown still above zero is left running, and a delay of zero or less
     * keeps frameDelay. Example: setup(0, 7, 0) from timeLeft 0 gives 8; -3 gives -2, since Java's
     * % keeps the sign.
     */
    public final void setup(int index, int time, int delay) {
        if (timeLeft > 0) {
            return;
        }
        if (delay > 0) {
            frameDelay = delay;
        }
        // time is rounded up to an even value
        timeLeft = (time % 2 == 0 ? time : time + 1);
        frameCounter = 0;
    }
}
