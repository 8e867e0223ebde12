package albezo;

/**
 * The saved game: record 1 of the record store GAMESTATUS.
 */
public final class SaveData {
    public static int level;
    public static int points;
    public static int part;
    public static int chapter;
    public static boolean soundEnabled = true;
    public static boolean unlocked;
    public static boolean finished;
    public static boolean isBusy;

    private SaveData() {
    }

    public static void save() {
    }
}
