/**
 * CipherParameters that adds no members of its own.
 */
public final class EmptyParameters implements CipherParameters
{

    public EmptyParameters()
    {
    }
}
