/**
 * Thrown when an output buffer is too short or a last block is incomplete.
 */
public final class OutputLengthException extends RuntimeException {
    public OutputLengthException(String s) {
        super(s);
    }
}
