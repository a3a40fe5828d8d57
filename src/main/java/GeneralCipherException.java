/**
 * Base of the cipher errors that callers must handle. The message is optional.
 */
public class GeneralCipherException extends Exception {
    public GeneralCipherException() {
    }

    public GeneralCipherException(String s) {
        super(s);
    }
}
