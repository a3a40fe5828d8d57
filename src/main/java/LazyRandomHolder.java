/**
 * CipherParameters that builds its DigestRandom on the first getRandom call, then returns that
 * same instance.
 */
public final class LazyRandomHolder
    implements CipherParameters
{

    public LazyRandomHolder()
    {
    }

    public final DigestRandom getRandom()
    {
        if(random == null)
            random = new DigestRandom();
        return random;
    }

    private DigestRandom random;
}
