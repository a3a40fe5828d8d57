/*
 * Plays tracks through the running game's sound manager and checks, through Sound, which player is
 * current after each one.
 */
import org.junit.runner.RunWith;

/** The sound issue: a second track does not stall on the first player's close. */
@RunWith(MidletRunner.class)
public class SoundTest {
    /**
     * Runs playTrack on a thread of its own and waits at most three seconds, so a call that blocks
     * fails the test instead of hanging it.
     */
    static void play(final int track, final int volume) throws Exception {
        Thread t = new Thread() {
            public void run() {
                Drive.game().soundManager.playTrack(track, 1, volume);
            }
        };
        t.start();
        t.join(3000);
        Drive.check(!t.isAlive(), "playTrack(" + track + ") returned");
    }

    public static void secondTrackReplacesFirst() throws Exception {
        Drive.waitScreen(21);
        play(1, 40);
        Object first = Sound.current();
        play(0, 40);
        Object second = Sound.current();
        Drive.check(first != null && second != null && second != first, "second player is current");
        play(2, 0);
        Drive.check(Sound.current() == second, "volume 0 plays nothing");
    }
}
