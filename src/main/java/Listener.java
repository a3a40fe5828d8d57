/**
 * Parameters handed to a cipher's requestAction: a key, or nothing of its own.
 */
public interface Listener {
}
