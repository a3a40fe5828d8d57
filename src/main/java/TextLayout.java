/*
 * Static text-drawing helpers that all work inside one shared clip rectangle set by setClip, 240
 * by 320 at the origin until changed. truncateText shortens a string to a pixel width and caches
 * the answer; drawTextLines draws one string per 22-pixel line, drawTextRows draws two strings per
 * 21-pixel row with per-column placement and colors, and drawScrollBar draws a bar whose thumb
 * follows a scroll offset. Because this state is static, every call uses the last setClip values,
 * so callers set the clip before drawing into a new area.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    /**
     * Maps a hash of text, font and width to its truncated string, so repeat calls skip measuring.
     */
    private static Hashtable textCache = new Hashtable();
    private static int clipX = 0;
    private static int clipY = 0;
    private static int clipWidth = 240;
    private static int clipHeight = 320;
    private static int scrollPos = 0;

    private TextLayout() {
    }

    public static String truncateText(String text, Font font, int maxWidth, String suffix) {
        // The key is (hash(text) * 31 + hash(font)) * 31 + maxWidth, wrapping on int overflow.
        int length = ((((text.hashCode() * 31) + font.hashCode()) * 31) + maxWidth);
        Integer key = new Integer(length);
        String result = (String) textCache.get(key);
        if (result == null) {
            length = text.length();
            int suffixWidth = BaseGameCanvas.getStringWidth(suffix, font);
            if (BaseGameCanvas.getStringWidth(text, font) > maxWidth) {
                // Drops one character at a time until the prefix fits in maxWidth minus the suffix
                // width, never going below one character. With 6-pixel characters, "Hello",
                // maxWidth 24 and suffix "~": 30 > 24, so length steps 5 to 4 to 3, where 18 fits,
                // giving "Hel~".
                while (font.substringWidth(text, 0, length) > maxWidth - suffixWidth && (length = length - 1) > 1) {
                }
            }
            if (length != text.length()) {
                result = new StringBuffer(String.valueOf(text.substring(0, length))).append(suffix).toString();
            } else {
                result = text;
            }
            textCache.put(key, result);
        }
        return result;
    }

    public static void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static void drawTextLines(Graphics g, String[] lines, int scroll, int charWidth, int lineHeightHint, int[] lineData) {
        // clipHeight / 22 lines fit, 14 for the default 320; indices past lines.length still
        // advance y but draw nothing.
        int end = scroll + (clipHeight / 22);
        int limit = Math.min(end, lines.length);
        int y = clipY;
        g.getColor();
        int lineH = 22;
        // Centers text in the 22-pixel line: a font height of 16 gives an offset of 3.
        int yOffset = (22 - BaseGameCanvas.getFontHeight(g.getFont())) >> 1;
        for (int i = scroll; i < end; i++) {
            if (i < limit) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                BaseGameCanvas.drawStringAligned(g, lines[i], clipX, y + yOffset, 20);
            }
            y += lineH;
        }
    }

    /**
     * Two cells per row. layout holds five ints per column: x, y offset, a passed-through
     * value, color and outline color.
     */
    public static void drawTextRows(Graphics gfx, String[] data, int firstRow, int unusedA, int unusedB, int[] layout, int[] columns) {
        int lineH = 21;
        int cols = 2;
        int[] rowColors = null;
        int end = firstRow + (clipHeight / lineH);
        // Each row uses two strings, row r taking data[2r] and data[2r + 1], so rows stop at
        // data.length / 2.
        int limit = Math.min(end, data.length / cols);
        int y = clipY;
        if (rowColors != null) {
            for (int row = firstRow; row < end; row++) {
                int itemColor = rowColors[(row - firstRow) % rowColors.length];
                // -2004318072 (0x88888888) marks a color that is not drawn
                if (itemColor != -2004318072) {
                    gfx.setColor(itemColor);
                    BaseGameCanvas.fillRect(gfx, clipX, y, clipWidth, lineH);
                }
                y += lineH;
            }
        }
        y = clipY;
        for (int row = firstRow; row < limit; row++) {
            int idx = cols * row;
            for (int j = 0; j < cols; j++) {
                int base = j * 5;
                // Equal color and outline color mean a plain string; otherwise it is drawn
                // outlined.
                if (layout[base + 3] == layout[base + 4]) {
                    BaseGameCanvas.drawStringWithColor(gfx, data[idx + j], clipX + layout[base], y + layout[base + 1], layout[base + 2], layout[base + 3]);
                } else {
                    BaseGameCanvas.drawOutlinedString(gfx, data[idx + j], clipX + layout[base], y + layout[base + 1], layout[base + 2], layout[base + 4], layout[base + 3]);
                }
            }
            y += lineH;
        }
    }

    public static void drawScrollBar(Graphics graphics, int totalRows, int scrollOffset, int rowHeight, int y, int borderColor, int barColor, int barOutlineColor, boolean animate, int track) {
        int inset = 1;
        int minHeight = 10;
        int smooth = 0;
        int backgroundColor = 0;
        int visibleRows = clipHeight / rowHeight;
        // Nothing is drawn unless there are more rows than fit, which also keeps scrollRange above
        // zero for the division below.
        if (totalRows > visibleRows) {
            // -2004318072 (0x88888888) marks a color that is not drawn
            if (backgroundColor != -2004318072) {
                BaseGameCanvas.fillRectWithColor(graphics, clipX, clipY, clipWidth, clipHeight, backgroundColor);
            }
            if (backgroundColor != borderColor && borderColor != -2004318072) {
                BaseGameCanvas.drawRectWithColor(graphics, clipX, clipY, clipWidth - 1, clipHeight - 1, borderColor);
            }
            int scrollRange = totalRows - visibleRows;
            int trackTop = clipY + 1;
            int trackHeight = clipHeight - 2;
            // For example, clipHeight 320, rowHeight 20 and 26 rows give 16 visible, range 10,
            // track 318 and thumb max(318 / 11, 10) = 28; offset 5 then puts it at trackTop + 290
            // * 5 / 10 = trackTop + 145.
            int barHeight = Math.max(trackHeight / (scrollRange + 1), minHeight);
            int barY = (trackHeight - barHeight) * scrollOffset / scrollRange + trackTop;
            if (smooth != 0) {
                if (Math.abs(scrollPos - barY) < 1) {
                    scrollPos = barY;
                } else {
                    barY = scrollPos = (scrollPos + barY) >> 1;
                }
            }
            if (barColor != -2004318072) {
                BaseGameCanvas.fillRectWithColor(graphics, clipX + 1, barY, clipWidth - 2, barHeight, barColor);
            }
            // The outline is drawn only when it differs from the fill and is not the skip color.
            if (barColor != barOutlineColor && barOutlineColor != -2004318072) {
                BaseGameCanvas.drawRectWithColor(graphics, clipX + 1, barY, (clipWidth - 2) - 1, barHeight - 1, barOutlineColor);
            }
        }
    }
}
