/*
 * Stand-in for the game's billing and trial SDK, a billing service that is not rebuilt here. It
 * answers unpaid: a purchase request is polled by TimeoutTask, no answer ever comes, and the
 * request times out. Nothing in the main code can make it paid.
 */
import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class SceneManager {
    /** Milliseconds between two polls of a purchase request. */
    private static final int PERIOD = 500;

    int tickCount;
    int elapsed;
    int limit = 20 * PERIOD;
    private boolean paid;
    private Timer timer;

    public SceneManager() {
    }

    public void start(MIDlet midlet, Displayable screen, Object options) {
    }

    public void register(int id, int position) {
    }

    public void select(int id) {
    }

    /** True once the full version is bought. */
    public boolean isPending() {
        return paid;
    }

    /** The menu's Buy entry. */
    public void flush() {
        requestPurchase();
    }

    /** The trial form's Buy command. */
    public void buyFullVersion() {
        requestPurchase();
    }

    /** The More games entry: there is nothing to show here. */
    public void update() {
    }

    Timer getTimer() {
        return timer;
    }

    void tick() {
        elapsed += PERIOD;
    }

    /** No billing answer ever arrives. */
    boolean isDone() {
        return false;
    }

    void onTimeout() {
        System.out.println("SceneManager: purchase request timed out, still unpaid");
        timer = null;
        elapsed = 0;
    }

    private synchronized void requestPurchase() {
        if (timer != null) {
            return;
        }
        tickCount = 0;
        elapsed = 0;
        timer = new Timer();
        timer.schedule(new TimeoutTask(this), PERIOD, PERIOD);
    }
}
