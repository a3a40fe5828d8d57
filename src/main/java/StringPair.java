/**
 * Mutable pair of label and value strings, both starting empty.
 */
public final class StringPair {
	public String label="";
	public String value="";
}
