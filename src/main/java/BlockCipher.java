public interface BlockCipher
{

    /**
     * Implementations receive a CipherParameters with each init call.
     */
    public abstract void init(boolean forEncryption, CipherParameters params);

    public abstract String getAlgorithmName();

    public abstract int getBlockSize();

    public abstract int processBlock(byte in[], int inOff, byte out[], int outOff);

    public abstract void reset();
}
