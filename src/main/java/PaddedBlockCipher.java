/**
 * Block cipher wrapper that buffers input and applies Pkcs7Padding unless given another padding.
 * processBytes fills buf, sends whole blocks to the wrapped cipher and keeps the last block, even
 * a full one, in buf, so doFinal can pad it when encrypting or unpad it when decrypting. With
 * 16-byte blocks and empty buf, 32 input bytes emit 16 and hold 16; encrypting doFinal then emits
 * that block plus a block of padding. Decrypting doFinal needs exactly one full block buffered,
 * else it throws. init must come first: it sets the direction, calls reset and initializes the
 * cipher.
 */
public final class PaddedBlockCipher extends BufferedCipher {
    private Padding padding;

    private PaddedBlockCipher(BlockCipher cipher, Padding padding) {
        this.cipher = cipher;
        this.padding = padding;
        this.buf = new byte[cipher.getBlockSize()];
        this.bufOff = 0;
    }

    public PaddedBlockCipher(BlockCipher cipher) {
        this(cipher, new Pkcs7Padding());
    }

    public final void init(boolean forEncryption, CipherParameters params) {
        this.forEncryption = forEncryption;
        reset();
        // For a LazyRandomHolder, getRandom is called first, so its DigestRandom exists when the
        // cipher receives the holder.
        if (params instanceof LazyRandomHolder) {
            ((LazyRandomHolder) params).getRandom();
        }
        this.cipher.init(forEncryption, params);
    }

    public final int getUpdateOutputSize(int len) {
        int total = len + this.bufOff;
        int leftOver = total % this.buf.length;
        if (leftOver == 0) {
            if (this.forEncryption) {
                return total + this.buf.length;
            }
            return total;
        }
        return total - leftOver + this.buf.length;
    }

    public final int getOutputSize(int len) {
        int total = len + this.bufOff;
        int leftOver = total % this.buf.length;
        if (leftOver == 0) {
            return total - this.buf.length;
        }
        return total - leftOver;
    }

    // Input is read from inOff and output is written from outOff.
    public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        if (len < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        int blockSize = getBlockSize();
        int length = getOutputSize(len);
        int resultLen = 0;
        if (length > 0 && outOff + length > out.length) {
            throw new OutputLengthException("output buffer too short");
        }
        int gapLen = this.buf.length - this.bufOff;
        if (len > gapLen) {
            System.arraycopy(in, inOff, this.buf, this.bufOff, gapLen);
            resultLen += this.cipher.processBlock(this.buf, 0, out, outOff);
            this.bufOff = 0;
            len -= gapLen;
            inOff += gapLen;
            while (len > this.buf.length) {
                resultLen += this.cipher.processBlock(in, inOff, out, outOff + resultLen);
                len -= blockSize;
                inOff += blockSize;
            }
        }
        System.arraycopy(in, inOff, this.buf, this.bufOff, len);
        this.bufOff += len;
        return resultLen;
    }

    public final int doFinal(byte[] out, int outOff) throws CryptoException {
        int blockSize = this.cipher.getBlockSize();
        int resultLen = 0;
        if (this.forEncryption) {
            if (this.bufOff == blockSize) {
                if (outOff + (blockSize * 2) > out.length) {
                    reset();
                    throw new OutputLengthException("output buffer too short");
                }
                resultLen = this.cipher.processBlock(this.buf, 0, out, outOff);
                this.bufOff = 0;
            }
            this.padding.pad(this.buf, this.bufOff);
            resultLen += this.cipher.processBlock(this.buf, 0, out, outOff + resultLen);
            reset();
        } else if (this.bufOff == blockSize) {
            resultLen = this.cipher.processBlock(this.buf, 0, this.buf, 0);
            this.bufOff = 0;
            try {
                resultLen -= this.padding.unpad(this.buf);
                System.arraycopy(this.buf, 0, out, outOff, resultLen);
            } finally {
                reset();
            }
        } else {
            reset();
            throw new OutputLengthException("last block incomplete in decryption");
        }
        return resultLen;
    }
}
