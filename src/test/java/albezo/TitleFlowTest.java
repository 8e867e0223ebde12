/*
 * Drives the title menu through one running MIDlet: the selection wraps over seven items, the help
 * pages turn and stop at their ends, the sound item flips the setting and writes it to GAMESTATUS,
 * and the last item exits. Each test but the last goes back to menu state 1 with the right soft
 * key, so the next one can choose from the menu.
 */
package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** In the order of the tests' names: exit ends the MIDlet, and its test's name comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleFlowTest {
    private static CMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.midlet();
        Phone.startToMenu(midlet);
    }

    @Test
    public void theMenuWrapsAroundItsSevenItems() throws Exception {
        assertNotNull(Phone.menu.menuIcon9);
        // Set directly because choose only presses DOWN; UP from item 0 wraps to item 6, the last
        // of items 0 to 6.
        TitleScreen.selectedItem = 0;
        Phone.press(Phone.UP);
        assertEquals(6, TitleScreen.selectedItem);
        // Key '8' moves down like DOWN, so from item 6 it wraps to item 0.
        Phone.press('8');
        assertEquals(0, TitleScreen.selectedItem);
    }

    @Test
    public void theHelpPagesTurnAndStopAtTheirEnds() throws Exception {
        // Item 0 is the start, so choose(3) presses DOWN three times.
        TitleScreen.selectedItem = 0;
        Phone.choose(3);
        assertEquals(3, Phone.menu.state);
        // the page count is found when the page is painted, at the end of a tick
        Phone.nextTick();
        Phone.nextTick();
        assertEquals(3, TitleScreen.pageCount);
        // UP on the first page leaves the index at 0.
        Phone.press(Phone.UP);
        assertEquals(0, TitleScreen.pageIndex);
        // Three DOWN presses from page 0 stop at page 2, the last of three pages.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, TitleScreen.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(1, TitleScreen.pageIndex);
        // Leaving the help resets the page index, so the next visit opens on page 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu.state);
        assertEquals(0, TitleScreen.pageIndex);
    }

    @Test
    public void theSoundItemTurnsTheMusicOffAndOnAndSavesIt() throws Exception {
        // The help test left item 3 selected, so one DOWN reaches item 4.
        Phone.choose(4);
        assertEquals(4, Phone.menu.state);
        // Each FIRE flips the setting and saves it, so the stored boolean follows it: off, then on
        // again.
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.soundAllowed);
        assertFalse(savedSound());
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.soundAllowed);
        assertTrue(savedSound());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu.state);
    }

    @Test
    public void theTitleMenusLastItemExitsTheGame() throws Exception {
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.choose(6);
        // After exit the bridge no longer holds this MIDlet.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * The sound setting is the boolean after the record's two ints.
     */
    private static boolean savedSound() throws Exception {
        DataInputStream stream = Phone.savedRecord();
        stream.readInt();
        stream.readInt();
        return stream.readBoolean();
    }
}
