/*
 * Implementation of the Secure Hash Algorithm (SHA-1).
 */
public final class Sha1Digest extends ByteBlockDigest {
  /** the 160 bit message digest. */
  private int h0, h1, h2, h3, h4;

  /** message schedule; the first 16 slots hold the words of the current block. */
  private int[] w = new int[80];

  /** the index into 'w'. */
  private int xIndex;


  /** Creates a new SHA-1 digest. */
  public Sha1Digest() {

    reset();
  }


  /**
   * Absorb one big-endian 32 bit word of the message.
   * @param in
   *          the source message
   * @param index
   *          the index where to start reading the message
   */
  protected final void processBlock( byte[] in, int index ) {

    // Reads four bytes from index as one big-endian word.
    final int n = ( in[ index ] & 0xff ) << 24 | ( in[ index + 1 ] & 0xff ) << 16 | ( in[ index + 2 ] & 0xff )
        << 8 | in[ index + 3 ] & 0xff;
    w[ xIndex++ ] = n;
    // Sixteen words make one 512-bit block, which is then compressed.
    if ( xIndex == 16 ) finishBlock();
  }


  /** Writes the value to the array in big-endian order. */
  private static void writeIntBigEndian( int input, byte[] out, int index ) {

    out[ index ] = ( byte ) ( input >> 24 );
    out[ index + 1 ] = ( byte ) ( input >>> 16 );
    out[ index + 2 ] = ( byte ) ( input >>> 8 );
    out[ index + 3 ] = ( byte ) ( input );
  }


  /**
   * Store the 64 bit (big-endian) message length in the last two words of the block.
   * @param bitLength
   *          the length of the message
   */
  protected final void processLength( long bitLength ) {

    // The length needs words 14 and 15. If word 14 is already used, the block is compressed first
    // and the length goes into a fresh zeroed block.
    if ( xIndex > 14 ) finishBlock();
    w[ 14 ] = ( int ) ( bitLength >>> 32 );
    w[ 15 ] = ( int ) bitLength;
  }


  public final int finish( byte[] out, int outOffset ) {

    // Pads, appends the length, compresses the last block and writes h0..h4 big-endian, 20 bytes
    // in all. The reset afterwards lets the object be reused.
    finish();
    writeIntBigEndian( h0, out, outOffset );
    writeIntBigEndian( h1, out, outOffset + 4 );
    writeIntBigEndian( h2, out, outOffset + 8 );
    writeIntBigEndian( h3, out, outOffset + 12 );
    writeIntBigEndian( h4, out, outOffset + 16 );
    reset();
    return 20;
  }


  public final void reset() {

    super.reset();
    // These are the fixed SHA-1 initial chaining values.
    h0 = 0x67452301;
    h1 = 0xefcdab89;
    h2 = 0x98badcfe;
    h3 = 0x10325476;
    h4 = 0xc3d2e1f0;
    xIndex = 0;
    for ( int i = 0; i != w.length; i++ )
      w[ i ] = 0;
  }


  /** rotates x to the left by n bits. */
  private static int rotateLeft( final int x, final int n ) {

    // n must be 1..31; only 1, 5 and 30 are used.
    return x << n | x >>> 32 - n;
  }


  /**
   * Expands the 16 buffered words to 80, runs four passes of 20 steps each and adds the result to the
   * hash state.
   */
  protected final void finishBlock() {

    for ( int j = 16; j <= 79; j++ ) {
      // Expands the 16 block words to 80.
      w[ j ] = rotateLeft( w[ j - 3 ] ^ w[ j - 8 ] ^ w[ j - 14 ] ^ w[ j - 16 ], 1 );
    }

    int a = h0;
    int b = h1;
    int c = h2;
    int d = h3;
    int e = h4;
    int aNew;


    // Do exactly the same thing in four blocks
    for ( int j = 0; j <= 19; j++ ) {
      aNew = rotateLeft( a, 5 ) + ( b & c | ( ~b ) & d ) + e + w[ j ] + 0x5a827999;
      e = d;
      d = c;
      c = rotateLeft( b, 30 );
      b = a;
      a = aNew;
    }

    for ( int j = 20; j <= 39; j++ ) {
      aNew = rotateLeft( a, 5 ) + ( b ^ c ^ d ) + e + w[ j ] + 0x6ed9eba1;
      e = d;
      d = c;
      c = rotateLeft( b, 30 );
      b = a;
      a = aNew;
    }

    for ( int j = 40; j <= 59; j++ ) {
      aNew = rotateLeft( a, 5 ) + ( b & c | b & d | c & d ) + e + w[ j ] + 0x8f1bbcdc;
      e = d;
      d = c;
      c = rotateLeft( b, 30 );
      b = a;
      a = aNew;
    }

    for ( int j = 60; j <= 79; j++ ) {
      aNew = rotateLeft( a, 5 ) + ( b ^ c ^ d ) + e + w[ j ] + 0xca62c1d6;
      e = d;
      d = c;
      c = rotateLeft( b, 30 );
      b = a;
      a = aNew;
    }

    // Now just add up everything
    h0 += a;
    h1 += b;
    h2 += c;
    h3 += d;
    h4 += e;
    // Restart...
    xIndex = 0;
    // Words not yet written stay zero, which the length block relies on.
    for ( int i = 0; i != w.length; i++ )
      w[ i ] = 0;
  }
}
