/**
 * Public mutable field. name stays null until assigned.
 */
public final class TextHolder {
    public String name;

    public TextHolder() {
    }
}
