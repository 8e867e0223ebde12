/*
 * Saves the story at chapter 6 before the MIDlet starts, taps through the story's lines to the
 * fight against fighter 7 and wins it. It then checks that the lines after the win lead back to
 * the menu with the chapter still 6.
 */
package albezo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastChapterTest {
    @Test
    public void theLastChapterWonEndsInTheMenu() throws Exception {
        CMidlet midlet = Phone.midlet();
        SaveData.chapter = 6;
        SaveData.save();
        Phone.startToMenu(midlet);
        Phone.choose(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 2 && GameCanvas.phase == 1, 3000);
        StoryDialog dialog = Phone.canvas.game.dialog;
        Phone.waitFor(() -> {
            Phone.tap(Phone.FIRE);
            return GameBase.isRunning;
        }, 20000);
        assertEquals(7, GameScreen2.enemyId);
        // At 5 health, one punch of 5 wins the fight.
        Phone.canvas.playScreen.stage.health[1] = 5;
        Phone.waitFor(() -> {
            Phone.tap('7');
            return GameBase.isWin;
        }, 10000);
        Phone.waitFor(() -> !GameBase.isRunning && dialog.step == 0 && GameCanvas.phase == 1, 5000);
        // a select key that came after the lines would choose the menu's story item again
        Phone.waitFor(() -> {
            if (Phone.screen() == 2) {
                Phone.tap(Phone.FIRE);
            }
            return Phone.screen() == 0 && GameCanvas.phase == 1 && Phone.menu.state == 1;
        }, 20000);
        assertEquals(6, StoryDialog.chapter);
    }
}
