/*
 * Plays one story from a new game: chapter 0's lines lead to its fight, a lost fight plays two
 * lines and the same fight again, and a won fight plays its closing lines and then chapter 1. The
 * dialog and the stage are read once in the setup, and each test starts where the one before it
 * stopped, so they rely on running in name order.
 */
package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One story, from a new game on: the tests run in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    private static StoryDialog dialog;
    private static Stage stage;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        // The stage is taken from the play screen before it is shown, while the dialog is read
        // only once the play screen has loaded.
        stage = Phone.canvas.playScreen.stage;
        Phone.choose(1);
        Phone.waitFor(() -> Phone.screen() == 2 && GameCanvas.phase == 1, 3000);
        dialog = Phone.canvas.game.dialog;
    }

    @Test
    public void a_theFirstChaptersLinesLeadToItsFight() throws Exception {
        assertEquals(0, StoryDialog.chapter);
        assertEquals(0, dialog.step);
        // Each tap is over only after the tick that read it, so the step can be checked right
        // after it: 1 to 8, with the fight still stopped.
        for (int line = 1; line <= 8; line++) {
            Phone.tap(Phone.FIRE);
            assertEquals(line, dialog.step);
            assertFalse(GameBase.isRunning);
        }
        // A ninth tap ends the lines; the fight starts with the step at -1.
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> GameBase.isRunning && GameCanvas.phase == 1, 3000);
        assertEquals(2, GameBase.gameState);
        assertEquals(1, GameScreen2.playerId);
        assertEquals(0, GameScreen2.enemyId);
        assertEquals(-1, dialog.step);
    }

    @Test
    public void b_aLostFightPlaysTwoLinesAndTheSameFightAgain() throws Exception {
        // With health[0] at 5 the fight ends as a loss within the wait, with no key sent.
        stage.health[0] = 5;
        Phone.waitFor(() -> !GameBase.isRunning && dialog.step == 0 && GameCanvas.phase == 1, 10000);
        assertFalse(dialog.beforeBattle);
        assertEquals(0, dialog.defeatedBy);
        Phone.tap(Phone.FIRE);
        assertEquals(1, dialog.step);
        Phone.tap(Phone.FIRE);
        // A non-zero start time marks the fight as begun again, and health[0] is back at 100.
        Phone.waitFor(() -> GameBase.isRunning && Phone.canvas.game.startTime != 0L, 3000);
        assertEquals(0, GameScreen2.enemyId);
        assertEquals(100, stage.health[0]);
        // The opponent's x changing shows the fight is being played again, not only set up.
        int opponent = stage.x[1];
        Phone.waitFor(() -> stage.x[1] != opponent, 3000);
        assertFalse(GameBase.isFail);
    }

    @Test
    public void c_aWonFightPlaysTheClosingLinesThenTheNextChapter() throws Exception {
        // With health[1] at 5, key '7' is tapped once per tick until the game counts a win.
        stage.health[1] = 5;
        Phone.waitFor(() -> {
            Phone.tap('7');
            return GameBase.isWin;
        }, 10000);
        Phone.waitFor(() -> !GameBase.isRunning && dialog.step == 0 && GameCanvas.phase == 1, 5000);
        assertFalse(dialog.beforeBattle);
        // The loss set defeatedBy to 0; a win leaves it at -1.
        assertEquals(-1, dialog.defeatedBy);
        for (int line = 1; line <= 6; line++) {
            Phone.tap(Phone.FIRE);
        }
        // beforeBattle with step 0 marks chapter 1's opening lines, and both StoryDialog and
        // SaveData now hold chapter 1.
        Phone.waitFor(() -> dialog.beforeBattle && dialog.step == 0 && GameCanvas.phase == 1, 3000);
        assertEquals(1, StoryDialog.chapter);
        assertEquals(1, SaveData.chapter);
        assertTrue(dialog.leftSprite != null);
    }
}
