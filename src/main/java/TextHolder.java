/**
 * Public mutable field. text stays null until assigned.
 */
public final class TextHolder {
    public String text;

    public TextHolder() {
    }
}
