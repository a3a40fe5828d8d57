/**
 * Stores 49 integers and converts them to and from one string joined with "|", in index order, so
 * export and import round-trip.
 */
public final class ScoreRecord
{

    public ScoreRecord()
    {
        separator = "|";
        values = new int[49];
        for(int i = 0; i < 49; i++)
            values[i] = 0;

    }

    public final void importValues(String s)
    {
        try
        {
            String parts[];
            // Any field count other than 49, or a field that is not an integer, throws;
            // sneakyThrow passes the original exception on unwrapped, and fields parsed before a
            // bad one stay overwritten.
            if((parts = RmsTextUtil.split(s, separator)).length != 49)
                throw new Exception("MJ Record Import Data Error!!");
            for(int j = 0; j < parts.length; j++)
                values[j] = Integer.parseInt(parts[j]);

        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    public final String exportValues()
    {
        String joined = "";
        for(int i = 0; i < values.length; i++)
            joined = joined + values[i] + separator;

        // Drops the trailing separator: values 1, 2 build "1|2|" and return "1|2".
        return joined.substring(0, joined.length() - separator.length());
    }

    // rethrows the given throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    public int values[];
    private String separator;
}
