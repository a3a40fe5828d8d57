/*
 * Checks the text helpers against the emulator's default font. wrapText rows are each measured
 * against 217 pixels by joinRowsWithin217, which also joins them so the test can see nothing was
 * lost or added. It also checks truncateText with an ellipsis and the nick length rule for ASCII
 * and wide characters.
 */
import javax.microedition.lcdui.Font;

import org.junit.runner.RunWith;

/** The text helpers that measure with the phone's font, inside the emulator. */
@RunWith(MidletRunner.class)
public class TextTest {
    /** Checks that every row fits the 217 px row and gives the rows back joined. */
    private static String joinRowsWithin217(Font font, String[] rows) {
        String joined = "";
        for (int i = 0; i < rows.length; i++) {
            Drive.check(font.stringWidth(rows[i]) <= 217, "line within 217: " + rows[i] + " (" + font.stringWidth(rows[i]) + ")");
            joined += rows[i];
        }
        return joined;
    }

    public static void wrapAndTruncateFitTheWidth() {
        Font font = GameResource.defaultFont;
        String words = "Arrows move the raised tile and fire discards it when the table waits for the player";
        // A width of 5 is narrower than any word, so rows break at every space, and the spaces
        // stay at row ends.
        String[] lines = RmsTextUtil.wrapText(font, words, 5);
        Drive.check(lines.length > 1, "wrapped");
        String joined = joinRowsWithin217(font, lines);
        // Spaces are dropped before comparing because they may end a row rather than begin the
        // next.
        Drive.check(joined.replace(" ", "").equals(words.replace(" ", "")) && lines[0].endsWith(" "), "broken at spaces");
        // Long enough for two rows whatever width the installed fonts give these chars.
        String wideText = "\u4e2d\u6587";
        while (font.stringWidth(wideText) <= 2 * 217)
            wideText += "\u4e2d\u6587";
        String[] wide = RmsTextUtil.wrapText(font, wideText, 217);
        String wideJoined = joinRowsWithin217(font, wide);
        // More than two rows, since the loop above made the text wider than two full rows.
        Drive.check(wide.length > 2 && wideJoined.equals(wideText), "wide characters wrap");
        // The Java literal holds a backslash and n, not a newline, and wrapText breaks on that
        // pair too.
        String[] two = RmsTextUtil.wrapText(font, "one\\ntwo", 217);
        Drive.check(two.length == 2 && two[0].equals("one") && two[1].equals("two"), "backslash n breaks");
        String[] run = RmsTextUtil.wrapText(font, "a b\nxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", 217);
        // After the real newline the unbroken run of x fills row 1 so that one more x would
        // overflow it.
        Drive.check(run.length == 3 && run[0].equals("a b") && font.stringWidth(run[1] + "x") > 217, "an unbroken run after a newline fills its row: " + run[1]);
        String cut = TextLayout.truncateText(words, font, 80, "...");
        Drive.check(cut.endsWith("...") && font.stringWidth(cut) <= 80, "truncated " + cut);
        Drive.check(TextLayout.truncateText("Kim", font, 80, "...").equals("Kim"), "short text kept");
        Drive.check(GameResource.isValidNickLength("12345678") && !GameResource.isValidNickLength("123456789"), "ASCII nick length");
        // Four wide characters pass, but one more ASCII letter fails, so wide characters weigh
        // more than one.
        Drive.check(GameResource.isValidNickLength("\u4e2d\u6587\u4e2d\u6587") && !GameResource.isValidNickLength("\u4e2d\u6587\u4e2d\u6587A"), "wide nick length");
    }
}
