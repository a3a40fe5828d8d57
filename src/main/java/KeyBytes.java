/**
 * Key parameter holding its own copy of the given bytes, taken from index 0; getBytes returns that
 * array itself, not a copy.
 */
public final class KeyBytes implements CipherParameters {
    private byte[] bytes;

    public KeyBytes(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    private KeyBytes(byte[] bytes, int start, int length) {
        this.bytes = new byte[length];
        System.arraycopy(bytes, 0, this.bytes, 0, length);
    }

    public final byte[] getBytes() {
        return this.bytes;
    }
}
