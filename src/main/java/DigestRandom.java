/*
 * Random replacement that draws its output from a running digest instead of a linear congruential
 * state. Seeds are fed into the digest; fillBuffer finishes it into a 20-byte block, rehashes a
 * counter plus that block every 20 bytes for more, and afterwards feeds counter and block back so
 * the next request depends on this one. nextInt, next and the Random methods built on next all
 * take their bytes this way.
 */
import java.util.Random;

public final class DigestRandom extends Random {
    private long counter;
    private Sha1Digest digest;
    private byte[] buffer;
    private byte[] blockBuffer;
    private byte[] counterBytes;

    static {
        new DigestRandom();
    }

    public DigestRandom() {
        super(0);
        this.counter = 1;
        this.digest = new Sha1Digest();
        this.buffer = new byte[20];
        this.blockBuffer = new byte[4];
        this.counterBytes = new byte[8];
        setSeed(System.currentTimeMillis());
    }

    private void fillBuffer(byte[] bytes) {
        int offset = 0;
        this.digest.finish(this.buffer, 0);
        for (int i = 0; i != bytes.length; i++) {
            if (offset == this.buffer.length) {
                byte[] longToBytes = toBytes(this.counter++);
                this.digest.update(longToBytes, 0, longToBytes.length);
                this.digest.update(this.buffer, 0, this.buffer.length);
                this.digest.finish(this.buffer, 0);
                offset = 0;
            }
            bytes[i] = this.buffer[offset++];
        }
        byte[] longToBytes = toBytes(this.counter++);
        this.digest.update(longToBytes, 0, longToBytes.length);
        this.digest.update(this.buffer, 0, this.buffer.length);
    }

    public final void setSeed(long seed) {
        // A zero seed adds nothing, which also keeps the setSeed call made from Random's
        // constructor, before digest exists, from touching it.
        if (seed != 0) {
            byte[] longToBytes = toBytes(seed);
            this.digest.update(longToBytes, 0, longToBytes.length);
        }
    }

    public final int nextInt() {
        fillBuffer(this.blockBuffer);
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) + (this.blockBuffer[i] & 255);
        }
        return result;
    }

    protected final int next(int bits) {
        byte[] intBytes = new byte[((bits + 7) / 8)];
        fillBuffer(intBytes);
        int result = 0;
        for (int i = 0; i < intBytes.length; i++) {
            result = (result << 8) + (intBytes[i] & 255);
        }
        // Keeps only the low bits: for bits = 12, two bytes are read and the mask is 0xFFF; for
        // 32, the mask casts to -1 and keeps all.
        return (int) ((1L << bits) - 1) & result;
    }

    /**
     * Writes n low byte first into the shared counterBytes array, so 1 gives 01 followed by seven
     * zeros; the returned array is overwritten by the next call, so callers use it at once.
     */
    private byte[] toBytes(long n) {
        for (int i = 0; i != 8; i++) {
            this.counterBytes[i] = (byte) n;
            n >>>= 8;
        }
        return this.counterBytes;
    }
}
