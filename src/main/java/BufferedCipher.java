/**
 * Holds a block cipher and the one block of input it has not transformed yet.
 */
public abstract class BufferedCipher {
    protected BlockCipher cipher;
    protected byte[] buf;
    protected int bufOff;
    protected boolean forEncryption;

    /**
     * Clears the buffered block and resets the cipher.
     */
    public void reset() {
        for (int i = 0; i < this.buf.length; i++) {
            this.buf[i] = 0;
        }
        this.bufOff = 0;
        this.cipher.reset();
    }

    public int getBlockSize() {
        return this.cipher.getBlockSize();
    }
}
