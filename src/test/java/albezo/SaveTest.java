/*
 * Checks that a GAMESTATUS record written before start-up is read back into the chapter and the
 * sound setting, and that the continue screen either keeps the saved chapter or sets it to 0 and
 * saves that. The setup saves one set of values, then changes the statics, so the first test's
 * values can only come from the record.
 */
package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {
    private static int chapterAtStart;
    private static boolean soundAtStart;

    /** A record written before the MIDlet starts, as one left by an earlier run. */
    @BeforeClass
    public static void start() throws Exception {
        CMidlet midlet = Phone.midlet();
        SaveData.chapter = 2;
        GameCanvas.soundAllowed = false;
        SaveData.save();
        // Changed after saving, so chapter 2 and sound off at start can only come from the record.
        SaveData.chapter = 0;
        SaveData.soundEnabled = true;
        Phone.startToMenu(midlet);
        // Kept here because the other test changes the chapter, and JUnit doesn't fix the order of
        // these tests.
        chapterAtStart = StoryDialog.chapter;
        soundAtStart = GameCanvas.soundAllowed;
    }

    @Test
    public void theSavedChapterAndSoundSettingAreReadBackAtStart() {
        assertEquals(2, chapterAtStart);
        assertFalse(soundAtStart);
    }

    @Test
    public void theContinueScreenKeepsTheChapterOrStartsAgain() throws Exception {
        // Item 1 with a saved game opens state 5, the continue screen; the right soft key leaves
        // it for the menu.
        Phone.choose(1);
        assertEquals(5, Phone.menu.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.menu.state == 1 && GameCanvas.phase == 1, 2000);

        Phone.choose(1);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameBase.gameState);
        assertEquals(2, StoryDialog.chapter);
        assertEquals(2, savedChapter());

        // back to the menu once the play screen has loaded, whose load would end by setting phase 1
        Phone.waitFor(() -> Phone.screen() == 2 && GameCanvas.phase == 1, 3000);
        GameCanvas.setScreen(0);
        Phone.waitFor(() -> GameCanvas.phase == 1, 2000);
        Phone.choose(1);
        // DOWN moves to the second choice, which starts again at chapter 0 and saves it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameBase.gameState);
        assertEquals(0, StoryDialog.chapter);
        assertEquals(0, savedChapter());
    }

    /**
     * The chapter is the record's second int; the first is read only to skip it.
     */
    private static int savedChapter() throws Exception {
        DataInputStream stream = Phone.savedRecord();
        stream.readInt();
        return stream.readInt();
    }
}
