/*
 * Unit tests that run in a plain JVM, outside the emulator, on the library classes: SHA-1 digests
 * of known messages, the variety and range of DigestRandom, PaddedBlockCipher wrapped round an XOR
 * cipher defined here, and the RmsTextUtil split and text conversions. The cipher test drives
 * processBytes and then doFinal through the run helper. It reuses one PaddedBlockCipher and calls
 * init before each case, so no buffered input carries over from one case to the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The library parts: SHA-1, the digest random, the padded block cipher, the text helpers. */
public class LibraryTest {
    /**
     * Feeds each piece in turn to the same digest, then finishes into a 20-byte array and renders
     * it as lowercase hex, two digits per byte; the & 0xff stops negative bytes from printing
     * sign-extended.
     */
    private static String sha1(Sha1Digest digest, String... pieces) {
        for (String piece : pieces) {
            byte[] bytes = piece.getBytes(StandardCharsets.US_ASCII);
            digest.update(bytes, 0, bytes.length);
        }
        byte[] out = new byte[20];
        digest.finish(out, 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void sha1GivesTheStandardDigests() {
        // One digest serves every call below, so each expected value also shows that finish leaves
        // the digest ready for a fresh message.
        Sha1Digest digest = new Sha1Digest();
        // No pieces at all: this is the digest of empty input.
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", sha1(digest));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1(digest, "abc"));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1(digest, "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        // The same 56-byte message as above, split into three updates of uneven length, must give
        // the same digest, so input that straddles update calls is joined correctly.
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1(digest, "abcdb", "cdecdefdefgefghfghighij", "hijkijkljklmklmnlmnomnopnopq"));
        // With 24 bytes and output at offset 4, the 20 digest bytes land at 4 to 23 and byte 0
        // stays zero; the first and last digest bytes of "abc" show this at 4 and 23.
        byte[] at4 = new byte[24];
        digest.update(new byte[] {'a', 'b', 'c'}, 0, 3);
        digest.finish(at4, 4);
        assertEquals(0, at4[0]);
        assertEquals((byte) 0xa9, at4[4]);
        assertEquals((byte) 0x9d, at4[23]);
    }

    @Test
    public void digestRandomVaries() {
        DigestRandom random = new DigestRandom();
        assertNotEquals(random.nextInt(), random.nextInt());
        long first = random.nextLong();
        assertNotEquals(0L, first);
        assertNotEquals(first, random.nextLong());
        // Fifty draws of nextInt(7) must all fall in 0 to 6.
        for (int i = 0; i < 50; i++) {
            int n = random.nextInt(7);
            assertTrue(n >= 0 && n < 7);
        }
        LazyRandomHolder holder = new LazyRandomHolder();
        assertSame(holder.getRandom(), holder.getRandom());
    }

    /** A trivial 8-byte block cipher: each byte XORed with the key's first byte. */
    static final class XorCipher implements BlockCipher {
        /**
         * Starts as EmptyParameters and records whatever init receives, so the last check of the
         * cipher test can see which object reached the inner cipher.
         */
        CipherParameters params = new EmptyParameters();
        byte key;

        public void init(boolean encrypt, CipherParameters params) {
            this.params = params;
            // Only KeyBytes changes the key; any other parameters leave the previous key byte in
            // place, which is zero at first.
            if (params instanceof KeyBytes) {
                key = ((KeyBytes) params).getBytes()[0];
            }
        }

        public String getAlgorithmName() {
            return "xor";
        }

        public int getBlockSize() {
            return 8;
        }

        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            for (int i = 0; i < 8; i++) {
                out[outOff + i] = (byte) (in[inOff + i] ^ key);
            }
            // Reports eight bytes written, one whole block, on every call.
            return 8;
        }

        public void reset() {
        }
    }

    /**
     * Encrypts or decrypts all of in at once: processBytes writes whatever whole blocks it can,
     * doFinal writes the rest from offset n, and the result is trimmed to the total written.
     * outLength must cover that total.
     */
    private static byte[] run(PaddedBlockCipher cipher, byte[] in, int outLength) throws CryptoException {
        byte[] out = new byte[outLength];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    @Test
    public void paddedCipherRoundTripsAndRefusesBadInput() throws Exception {
        XorCipher xor = new XorCipher();
        PaddedBlockCipher cipher = new PaddedBlockCipher(xor);
        KeyBytes key = new KeyBytes(new byte[] {0x5a});
        byte[] plain = "hello, world!".getBytes(StandardCharsets.US_ASCII);
        cipher.init(true, key);
        // The 13 bytes of text round up to two 8-byte blocks, 16 bytes in all, and the last byte
        // before the XOR is the pad count 16 - 13 = 3.
        byte[] sealed = run(cipher, plain, 16);
        assertEquals(16, sealed.length);
        assertEquals(3 ^ 0x5a, sealed[15]);
        cipher.init(false, key);
        assertArrayEquals(plain, run(cipher, sealed, 16));
        // The same text placed at offset 3 of its input and written from offset 4 of a larger
        // output must give the same 16 bytes, leaving the bytes before offset 4 untouched.
        byte[] framed = new byte[3 + plain.length];
        System.arraycopy(plain, 0, framed, 3, plain.length);
        byte[] at4 = new byte[4 + 16];
        cipher.init(true, key);
        int n = cipher.processBytes(framed, 3, plain.length, at4, 4);
        assertEquals(16, n + cipher.doFinal(at4, 4 + n));
        assertEquals(0, at4[0]);
        assertArrayEquals(sealed, java.util.Arrays.copyOfRange(at4, 4, 20));

        // Flipping the low bit of the last byte makes it decrypt to 2 instead of 3, and doFinal
        // must refuse this with CryptoException.
        sealed[15] ^= 1;
        cipher.init(false, key);
        try {
            run(cipher, sealed, 16);
            fail("corrupted pad accepted");
        } catch (CryptoException expected) {
        }
        cipher.init(false, key);
        try {
            // Five bytes are not a whole block, so decryption must end in OutputLengthException.
            run(cipher, new byte[5], 16);
            fail("incomplete block accepted");
        } catch (OutputLengthException expected) {
        }
        cipher.init(true, key);
        try {
            // Twenty input bytes hold two whole blocks, more than a 4-byte output can take.
            cipher.processBytes(new byte[20], 0, 20, new byte[4], 0);
            fail("short output accepted");
        } catch (OutputLengthException expected) {
        }
        cipher.init(true, key);
        try {
            // Offset 10 of a 20-byte array leaves only 10 bytes of room, less than the two blocks
            // that are due.
            cipher.processBytes(new byte[20], 0, 20, new byte[20], 10);
            fail("output past the end accepted");
        } catch (OutputLengthException expected) {
        }
        // Parameters that are not a key must still be handed on to the inner cipher as the very
        // same object.
        LazyRandomHolder holder = new LazyRandomHolder();
        cipher.init(true, holder);
        assertSame(holder, xor.params);
    }

    @Test
    public void textHelpers() {
        // Empty pieces between separators and after a trailing separator are kept; text without
        // the separator comes back as a single piece.
        assertArrayEquals(new String[] {"a", "", "b", ""}, RmsTextUtil.split("a,,b,", ","));
        assertArrayEquals(new String[] {"ab"}, RmsTextUtil.split("ab", ","));
        // UTF-8 decoding: the three bytes E4 B8 AD make U+4E2D, while a lead byte cut short by
        // 0x41 becomes '?' and the 'A' is still read.
        assertEquals("\u4e2dA", RmsTextUtil.bytesToString(new byte[] {(byte) 0xe4, (byte) 0xb8, (byte) 0xad, 0x41}));
        assertEquals("?A", RmsTextUtil.bytesToString(new byte[] {(byte) 0xe4, 0x41}));
        assertEquals("", RmsTextUtil.bytesToString(null));
        // Three characters above ASCII give six bytes, while the eight ASCII characters of
        // "<ENG>abc" give eight, and bytesToChars turns each back into the same text.
        byte[] wide = RmsTextUtil.stringToBytes("\u4e2d\u6587A");
        assertEquals(6, wide.length);
        assertEquals("\u4e2d\u6587A", new String(RmsTextUtil.bytesToChars(wide, 0, wide.length)));
        byte[] eng = RmsTextUtil.stringToBytes("<ENG>abc");
        assertEquals(8, eng.length);
        assertEquals("<ENG>abc", new String(RmsTextUtil.bytesToChars(eng, 0, eng.length)));
    }
}
