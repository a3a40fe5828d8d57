/*
 * Plays unpaid until the trial limit stops the player. Without setPaid the billing stub never
 * reports paid. The test starts a game, makes six own discards through TableTest.waitTurn and
 * expects the finished-trial form. Buy starts a purchase poll that must time out, and only Back
 * ends the MIDlet.
 */
import org.junit.runner.RunWith;

/** The trial limit: unpaid, the player's sixth discard ends the trial. */
@RunWith(MidletRunner.class)
public class TrialLimitTest {
    public static void sixthDiscardShowsFinishedTrialForm() throws Exception {
        Drive.toMenu();
        Drive.key(Drive.FIRE);
        Drive.waitScreen(16);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(1);
        for (int i = 0; i < 6; i++) {
            TableTest.waitTurn();
            Drive.key(Drive.FIRE);
        }
        String form = Drive.waitForm();
        Drive.check(form.startsWith("Trial Version|Trial Version is finished"), form);
        Drive.waitScreen(7);
        Drive.command("Buy");
        Drive.sleep(3000);
        // The poll's timer must be cleared by its timeout, leaving the game unpaid with no pending
        // work.
        Drive.check(Drive.billing().getTimer() == null && !GameMidlet.hasPendingWork(), "request timed out, still unpaid");
        Drive.check(!Drive.midletEnded(), "running before Back");
        Drive.command("Back");
        Drive.check(Drive.midletEnded(), "Back ends the MIDlet");
    }
}
