package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleFlowTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void theMenuWrapsAroundItsSevenItems() throws Exception {
        assertNotNull(Phone.menu.menuIcon9);
        TitleScreen.selectedItem = 0;
        Phone.press(Phone.UP);
        assertEquals(6, TitleScreen.selectedItem);
        Phone.press('8');
        assertEquals(0, TitleScreen.selectedItem);
    }

    @Test
    public void theHelpPagesTurnAndStopAtTheirEnds() throws Exception {
        TitleScreen.selectedItem = 0;
        Phone.choose(3);
        assertEquals(3, Phone.menu.state);
        Phone.paint();
        assertEquals(3, TitleScreen.pageCount);
        Phone.press(Phone.UP);
        assertEquals(0, TitleScreen.pageIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, TitleScreen.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(1, TitleScreen.pageIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu.state);
        assertEquals(0, TitleScreen.pageIndex);
    }
}
