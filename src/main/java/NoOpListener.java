/**
 * Listener that adds no members of its own.
 */
public final class NoOpListener implements Listener
{

    public NoOpListener()
    {
    }
}
