public final class LazySheetHolder
    implements Listener
{

    public LazySheetHolder()
    {
    }

    /**
     * Creates the DigestRandom on the first call and returns that same instance afterward.
     */
    public final DigestRandom getSheet()
    {
        if(sheet == null)
            sheet = new DigestRandom();
        return sheet;
    }

    private DigestRandom sheet;
}
