import java.lang.reflect.Field;

/** Reads which player MidiPlayer holds now (test side, in the MIDlet's class loader). */
public final class Sound {
    public static Object current() throws Exception {
        Field f = MidiPlayer.class.getDeclaredField("currentPlayer");
        f.setAccessible(true);
        return f.get(null);
    }
}
