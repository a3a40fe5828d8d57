/**
 * <p>
 * Pad and unpad data according to PKCS #7.
 */
public final class Pkcs7Padding implements Padding {

	/**
	 * Pad data according to PKCS #7.
	 * @param in
	 *          the buffer to pad
	 * @param start
	 *          the number of bytes to ignore
	 * @return the length of the padding
	 */
	public final int pad(byte[] in, int start) {
		// Each pad byte holds the pad count: length 16 and start 13 give three 0x03 bytes.
		byte rest = (byte) (in.length - start);
		while (start < in.length)
			in[start++] = rest;
		return rest;
	} 

	/**
	 * Read the length to unpad from the end.
	 * @param in
	 *          the buffer to unpad.
	 * @return the length of the padding
	 * @throws CryptoException
	 */
	public final int unpad(byte[] in) throws CryptoException {
		// The last byte, read unsigned, gives the count, and each of the last count bytes must
		// equal it.
		int rest = in[in.length - 1] & 0xFF;
		if (rest > in.length)
			throw new CryptoException("pad block corrupted");
		for (int i = 1; i <= rest; i++) {
			if (in[in.length - i] != rest)
				throw new CryptoException("pad block corrupted");
		}
		return rest;
	}
}
