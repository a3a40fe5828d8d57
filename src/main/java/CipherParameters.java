/**
 * Parameters handed to a cipher's init: a key, or nothing of its own.
 */
public interface CipherParameters {
}
