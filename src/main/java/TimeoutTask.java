/**
 * Each run bumps owner.tickCount and calls tick() while the count is at most 3 and elapsed is zero
 * or under limit; otherwise it cancels the timer, calls onTimeout unless done, and zeroes the
 * count.
 */
final class TimeoutTask extends java.util.TimerTask {

    private SceneManager owner;

    public TimeoutTask(SceneManager owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.tickCount++;
        if (this.owner.tickCount <= 3 && (this.owner.elapsed < this.owner.limit || this.owner.elapsed == 0)) {
            owner.tick();
        } else {
            owner.getTimer().cancel();
            if (!owner.isDone()) owner.onTimeout();
            this.owner.tickCount = 0;
        }
    }
}
