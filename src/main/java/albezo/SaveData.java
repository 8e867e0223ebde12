package albezo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: record 1 of the record store GAMESTATUS, read by GameCanvas at start in the
 * order int, int, boolean, boolean, boolean.
 */
public final class SaveData {
    public static int part;
    public static int chapter;
    public static boolean soundEnabled = true;
    public static boolean unlocked;
    public static boolean finished;
    /**
     * True while save() writes the record.
     */
    public static boolean isBusy;

    private SaveData() {
    }

    /**
     * Writes the story position and the sound setting in force now. Any failure is only printed.
     */
    public static void save() {
        // Clock.isBusy() reads this flag while the record is written.
        isBusy = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeInt(part);
            stream.writeInt(chapter);
            // The sound setting is taken from GameCanvas.soundAllowed, not from soundEnabled.
            stream.writeBoolean(GameCanvas.soundAllowed);
            stream.writeBoolean(unlocked);
            stream.writeBoolean(finished);
            stream.close();
            byte[] data = bytes.toByteArray();
            RecordStore save = RecordStore.openRecordStore("GAMESTATUS", true);
            // The first save adds the record, which is record 1 in a new store; later saves
            // rewrite record 1.
            if (save.getNumRecords() == 0) {
                save.addRecord(data, 0, data.length);
            } else {
                save.setRecord(1, data, 0, data.length);
            }
            save.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when the write fails, so the menu is never held busy.
            isBusy = false;
        }
    }
}
