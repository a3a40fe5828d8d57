/**
 * <p>
 * A simpleminded interface for padding algorithms.
 */
public interface Padding {

  /**
   * <p>
   * write bytes to the buffer until an offset and
   * fill the remaining bytes with the chosen padding.
   * @param in
   *          --- the buffer
   * @param start
   *          --- determines the index where to start writing padding data
   * @return the length of the padding
   */
  public abstract int pad( byte[] in, int start );


  /**
   * read padded data till the end and read length bytes, based on the end.
   * @param in
   *          --- the buffer
   * @return the length of the padding
   * @throws CryptoException
   */
  public abstract int unpad( byte[] in ) throws CryptoException;
}
