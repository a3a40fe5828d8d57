/**
 * Cipher error exception, created empty or with a message for the superclass.
 */
public final class CryptoException extends GeneralCipherException {
    public CryptoException() {
    }

    public CryptoException(String s) {
        super(s);
    }
}
