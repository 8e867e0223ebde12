/*
 * Drives the game from the menu into fights through the Phone helpers and checks how a fight ends:
 * a win by the opponent's health, a loss by health or by time, and a pause of the MIDlet that
 * freezes the fight and its music until the select key. The stage is fetched once before all tests
 * and shared. Each test waits to be back at the menu, so the next one starts from there.
 */
package albezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {
    private static Stage stage;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        stage = Phone.canvas.playScreen.stage;
    }

    /** From the menu item through the select screen's keys into a running fight. */
    private static void fight(int item, int... selectKeys) throws Exception {
        Phone.choose(item);
        // Screen 1 is the select screen; phase 1 is reached once loading is over.
        Phone.waitFor(() -> Phone.screen() == 1 && GameCanvas.phase == 1, 3000);
        // the select screen takes keys once it has slid in
        Thread.sleep(1000);
        for (int key : selectKeys) {
            Phone.press(key);
        }
        Phone.waitFor(() -> Phone.screen() == 2 && GameCanvas.phase == 1 && GameBase.isRunning, 5000);
    }

    private static void backToTheMenu() throws Exception {
        Phone.waitFor(() -> Phone.screen() == 0 && GameCanvas.phase == 1, 5000);
        assertFalse(GameBase.isRunning);
    }

    @Test
    public void theChosenFightersFightAndTheOpponentsHealthWinsIt() throws Exception {
        // two fighters, cancel, two others, confirm
        fight(0, Phone.FIRE, '6', Phone.FIRE, '4', Phone.FIRE, '6', '6', Phone.FIRE, '4', Phone.FIRE, Phone.FIRE);
        // The cancel in the key sequence must leave the second pair, 4 and 6, as the chosen
        // fighters.
        assertEquals(4, GameScreen2.playerId);
        assertEquals(6, GameScreen2.enemyId);

        int start = stage.x[0];
        Phone.canvas.keyPressed('6');
        // The walk is held until the gap is within 50, the punch's reach, so that blows can land.
        Phone.waitFor(() -> stage.x[1] - stage.x[0] <= 50, 5000);
        Phone.canvas.keyReleased('6');
        assertTrue(stage.x[0] > start);
        Phone.waitFor(() -> {
            // '7' is tapped on every poll until the opponent's health is gone.
            Phone.tap('7');
            return GameBase.isWin;
        }, 20000);
        assertEquals(0, stage.health[1]);
        assertTrue(stage.health[0] < 100);
        // Each hit adds its full damage to the score even when the health clamps at 0. Taking 100
        // health therefore scores at least 100, before the seconds bonus.
        assertTrue(GameBase.score >= 100);
        backToTheMenu();
    }

    @Test
    public void theFightIsLostWithTheHealthOrTheTime() throws Exception {
        fight(2, Phone.FIRE, '6', Phone.FIRE, Phone.FIRE);
        // At 8 health, one kick of 8 or two punches of 5 end the fight.
        stage.health[0] = 8;
        Phone.waitFor(() -> GameBase.isFail, 10000);
        assertEquals(0, stage.health[0]);
        backToTheMenu();

        fight(2, Phone.FIRE, '6', Phone.FIRE, Phone.FIRE);
        // With one second allowed, the fight fails on time while the player's health is still
        // above 0.
        GameBase.maxTime = 1;
        Phone.waitFor(() -> GameBase.isFail, 5000);
        assertTrue(stage.health[0] > 0);
        backToTheMenu();
        // This checks the limit was set back, so the next fight is not held to one second.
        assertEquals(60, GameBase.maxTime);
    }

    @Test
    public void pausingTheMidletPausesTheFightAndItsMusicUntilTheSelectKey() throws Exception {
        fight(0, Phone.FIRE, '6', Phone.FIRE, Phone.FIRE);
        Thread.sleep(500);
        assertEquals(Player.STARTED, Phone.music(1).getState());
        // as the host does when it pauses the MIDlet
        CMidlet.midlet.pauseApp();
        assertTrue(Phone.music(1).getState() != Player.STARTED);
        // Measured before the pause, so it can be compared with the clock after resuming.
        long played = System.currentTimeMillis() - Phone.canvas.game.startTime;
        int opponent = stage.x[1];
        Thread.sleep(1500);
        // The opponent keeps the same x for 1.5 s, so no fight tick runs while paused.
        assertEquals(opponent, stage.x[1]);
        assertEquals(0, Phone.canvas.playScreen.resumeState);

        Phone.press(Phone.FIRE);
        assertFalse(GameBase.paused);
        assertTrue(GameCanvas.soundAllowed);
        assertEquals(Player.STARTED, Phone.music(1).getState());
        Thread.sleep(500);
        assertTrue(stage.x[1] != opponent);
        // the paused time does not count against the clock
        assertTrue(System.currentTimeMillis() - Phone.canvas.game.startTime < played + 1400);
        // A zero limit fails the fight on its next tick, ending the test at the menu.
        GameBase.maxTime = 0;
        backToTheMenu();
    }
}
