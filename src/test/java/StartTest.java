/*
 * Follows the game from its first screen through the trial form, the main menu, host pause and
 * resume, and the stored settings. MidletRunner calls these tests in name order on one running
 * game, so each starts where the last one stopped.
 */
import org.junit.runner.RunWith;

/** The start issue's jobs, in name order on one running game. */
@RunWith(MidletRunner.class)
public class StartTest {
    public static void a_startAsksForSoundThenShowsTitle() throws Exception {
        Drive.waitScreen(21);
        Drive.check(BaseGameCanvas.images[1] != null, "screen 21 images decoded");
        // Store 1002 must hold three records after the first start: record 1 holds the volume and
        // record 3 the default nickname from texts[104].
        String[] records = RmsTextUtil.readStrings("1002", new int[] {1, 2, 3});
        Drive.same(3, records.length, "records in store 1002");
        Drive.check(records[0].equals("2|0"), "volume record " + records[0]);
        Drive.check(records[2].equals(Drive.game().texts[104]), "nickname record " + records[2]);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(5);
        Drive.same(2, Drive.game().volume, "volume kept by fire");
        Drive.waitScreen(31);
    }

    public static void b_anyKeyOpensMenuAndTrialForm() throws Exception {
        Drive.key(Drive.LEFT);
        String form = Drive.waitForm();
        Drive.waitScreen(7);
        Drive.check(form.startsWith("Trial Version|Thank you"), form);
        Drive.check(Sound.current() != null, "menu music started");
        Drive.check(GameMidlet.paused, "game paused under the form");
        // After a short settle, screenFrames must not move over 600 ms while the form is shown,
        // and must move again once Try brings the canvas back.
        Drive.sleep(300);
        int frame = Drive.game().screenFrames;
        Drive.sleep(600);
        Drive.same(frame, Drive.game().screenFrames, "frames while paused");
        // Buy starts a purchase request; three seconds later its timer must be cleared and the
        // game still unpaid.
        Drive.command("Buy");
        Drive.check(Drive.billing().getTimer() != null, "purchase request started");
        Drive.sleep(3000);
        Drive.check(Drive.billing().getTimer() == null, "purchase request timed out");
        Drive.check(!GameMidlet.hasPendingWork(), "still unpaid");
        Drive.command("Try");
        Drive.check(Drive.display.getCurrent() == Drive.canvas, "Try returns to the game");
        Drive.sleep(600);
        Drive.check(!GameMidlet.paused && Drive.game().screenFrames > frame, "game resumed");
    }

    public static void c_menuCyclesEntriesAndOffersBuyWhileUnpaid() throws Exception {
        Drive.toMenu();
        int[] entries = Drive.game().selectedIndices;
        Drive.check(java.util.Arrays.equals(new int[] {0, 2, 1, 3, 4, 168, 169, 6}, entries), "menu entries");
        // From index 0, LEFT wraps to the last entry, and two RIGHT presses then go through 0 to
        // 1.
        Drive.key(Drive.LEFT);
        Drive.same(entries.length - 1, Drive.game().scrollX, "left wraps to the last entry");
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.RIGHT);
        Drive.same(1, Drive.game().scrollX, "right moves on");
        // With no MIDI data the entry at index 3 is skipped. With MIDI, two RIGHT presses from 1
        // reach 3; without it, they reach 4. The data is put back for the later tests.
        byte[] midi = MidiPlayer.midiData;
        MidiPlayer.midiData = null;
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.RIGHT);
        MidiPlayer.midiData = midi;
        Drive.same(4, Drive.game().scrollX, "Sound skipped without MIDI");
    }

    public static void d_hostPauseAndResumeBringBackGame() throws Exception {
        Drive.toMenu();
        ((GameMidlet) Drive.midlet).pauseApp();
        Drive.check(GameMidlet.paused, "paused by the host");
        ((GameMidlet) Drive.midlet).startApp();
        Drive.check(!GameMidlet.paused, "resumed");
        Drive.check(Drive.display.getCurrent() == Drive.canvas, "game screen back");
        Drive.check(Sound.current() == null, "music stopped");
    }

    public static void e_backFromScreen32AndRightSoftKeyOnSoundQuestion() throws Exception {
        // Screen 32's back command must return to screen 21 and leave both store 1002 and the
        // MIDlet in place.
        Drive.game().screen = 32;
        Drive.game().gameLayer.commandAction(Drive.game().backCommand, Drive.canvas);
        Drive.waitScreen(21);
        Drive.check(RmsTextUtil.storeExists("1002") && !Drive.midletEnded(), "back on screen 32 keeps the store and the game");
        Drive.canvas.openScreen(21);
        // The right soft key on screen 21 must lead on to screen 5 with the volume at 0.
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(5);
        Drive.same(0, Drive.game().volume, "volume");
    }

    public static void f_unreadableStoreIsRebuiltWithDefaults() throws Exception {
        // Overwriting record 1 with a value initAll cannot read must bring back the default volume
        // of 2 and rewrite the record as "2|0".
        RmsTextUtil.updateRecords("1002", new String[] {"x|0"}, new int[] {1});
        Drive.game().initAll();
        Drive.same(2, Drive.game().volume, "default volume");
        Drive.check(RmsTextUtil.readStrings("1002", new int[] {1})[0].equals("2|0"), "record 1 rewritten");
    }
}
