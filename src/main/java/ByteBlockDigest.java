/**
 * Buffers bytes into 4-byte blocks, passes each full block to processBlock and counts every byte
 * consumed. update first tops up a partly filled buffer byte by byte, then hands whole blocks
 * straight from the input array, then buffers what remains. finish appends a 0x80 byte, pads with
 * zeros until the buffer empties, then calls processLength with the byte count times 8 and finally
 * finishBlock.
 */
public abstract class ByteBlockDigest {
    private byte[] buffer = new byte[4];
    private int bufferOffset = 0;
    private long byteCount;

    protected ByteBlockDigest() {
    }

    private void processByte(byte value) {
        this.buffer[this.bufferOffset++] = value;
        if (this.bufferOffset == this.buffer.length) {
            this.processBlock(this.buffer, 0);
            this.bufferOffset = 0;
        }

        ++this.byteCount;
    }

    public final void update(byte[] input, int offset, int len) {
        int pos = offset;
        for (; len > 0 && this.bufferOffset != 0; --len) {
            this.processByte(input[pos]);
            ++pos;
        }

        // Uses > rather than >=, so a last exact block goes through processByte, which still
        // processes it when the buffer fills.
        while (len > this.buffer.length) {
            this.processBlock(input, pos);
            pos += this.buffer.length;
            len -= this.buffer.length;
            this.byteCount += (long) this.buffer.length;
        }

        while (len > 0) {
            this.processByte(input[pos]);
            ++pos;
            --len;
        }

    }

    public final void finish() {
        long bitLength = this.byteCount << 3;
        this.processByte((byte) -128);

        while (this.bufferOffset != 0) {
            this.processByte((byte) 0);
        }

        this.processLength(bitLength);
        this.finishBlock();
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferOffset = 0;

        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] array, int offset);

    protected abstract void processLength(long bitLength);

    protected abstract void finishBlock();
}
