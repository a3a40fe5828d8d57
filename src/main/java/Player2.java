public interface Player2
{

    /**
     * Implementations receive a Listener with each requestAction call.
     */
    public abstract void requestAction(boolean flag, Listener onResult);

    public abstract String getName();

    public abstract int getSeat();

    public abstract int transform(byte dest[], int destOff, byte src[], int srcLen);

    public abstract void reset();
}
