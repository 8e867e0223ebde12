package albezo;

/**
 * The game's time source: every caller compares the milliseconds of now().
 */
public final class Clock {
    private Clock() {
    }

    /**
     * Wall-clock time, so a change of the phone's clock shifts every interval measured with it.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Busy while a save is being written, so the menu does not reload under it.
     */
    public static boolean isBusy() {
        return SaveData.isBusy;
    }
}
