/*
 * Wraps one proportional system font and one colour to measure and draw game text. Each draw first
 * sets the font and colour on the Graphics. It then passes y through topOf and the anchor through
 * anchorOf, so a VCENTER anchor becomes TOP with y raised by half the font height. wrap splits a
 * string into a character array, line start offsets and line lengths, which fit drawWrapped's
 * chars, off and len arguments; drawWrapped draws inside a clip rectangle and then restores the
 * clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game text drawn in one colour with a proportional system font. Anchors may use VCENTER, which
 * is turned into TOP with the text moved up by half the font height.
 */
public final class GameFont {

    private final Font font;
    private final int color;

    public GameFont(int size, int style, int color) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int textWidth(String s) {
        // A null string measures 0 wide, matching drawText, which draws nothing for null.
        return s == null ? 0 : font.stringWidth(s);
    }

    public final int textWidth(char[] chars, int off, int len) {
        return font.charsWidth(chars, off, len);
    }

    public final void drawText(Graphics g, String s, int x, int y) {
        drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, topOf(y, anchor), anchorOf(anchor));
    }

    public final void drawWrapped(Graphics g, char[] chars, int off, int len, int x, int y,
                                  int clipX, int clipY, int clipW, int clipH, int anchor) {
        // Saves the current clip because clipRect only narrows it; without restoring it at the
        // end, all later drawing would stay confined to this rectangle.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        g.setFont(font);
        g.setColor(color);
        g.drawChars(chars, off, len, x, topOf(y, anchor), anchorOf(anchor));
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Returns {chars, line start offsets, line lengths}. Lines break at '\n', else at the last
     * space that fits (the space is dropped), else between characters; every line takes at
     * least one character.
     */
    public final char[][] wrap(String s, int maxWidth) {
        char[] chars = s == null ? new char[0] : s.toCharArray();
        int n = chars.length;
        // The line tables are sized to the character count, the most lines possible since each
        // line takes at least one character; offsets and lengths are stored as char, so they hold
        // values up to 65535.
        char[] starts = new char[n];
        char[] lengths = new char[n];
        int lines = 0;
        int pos = 0;
        while (pos < n) {
            int end = pos;
            int space = -1;
            int width = 0;
            // Measures forward until a newline or until the width is exceeded; the end > pos test
            // lets the first character in even when it alone is wider than maxWidth, so pos always
            // advances.
            while (end < n && chars[end] != '\n') {
                width += font.charWidth(chars[end]);
                if (end > pos && width > maxWidth) {
                    break;
                }
                if (chars[end] == ' ') {
                    space = end;
                }
                end++;
            }
            // By default the next line starts after the stopping character, which skips a newline
            // or an overflowing space. A break inside a word cuts the line back to the last space
            // after pos and drops that space; with no such space, the overflowing character starts
            // the next line. Example: 'ab cd' with room for four equal characters stops at 'd'
            // (index 4) with space 2, so the line is 'ab' and the next line starts at 3.
            int next = end + 1;
            if (end < n && chars[end] != '\n' && chars[end] != ' ') {
                if (space > pos) {
                    end = space;
                    next = space + 1;
                } else {
                    next = end;
                }
            }
            starts[lines] = (char) pos;
            lengths[lines] = (char) (end - pos);
            lines++;
            pos = next;
        }
        char[] lineStarts = new char[lines];
        char[] lineLengths = new char[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        System.arraycopy(lengths, 0, lineLengths, 0, lines);
        return new char[][]{chars, lineStarts, lineLengths};
    }

    private int topOf(int y, int anchor) {
        // Shifts up by height >> 1; for example, a 14-pixel font raises the text 7 pixels so that,
        // drawn TOP, it is centred on y.
        return (anchor & Graphics.VCENTER) != 0 ? y - (font.getHeight() >> 1) : y;
    }

    // Keeps exactly one horizontal and one vertical bit, as Graphics.drawString requires.
    private static int anchorOf(int anchor) {
        // Horizontal order is HCENTER, then RIGHT, else LEFT. Vertical is TOP whenever VCENTER was
        // set, because topOf already moved y; otherwise it is BOTTOM, then BASELINE, else TOP.
        int h = (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER
                : (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
        int v = Graphics.TOP;
        if ((anchor & Graphics.VCENTER) == 0) {
            if ((anchor & Graphics.BOTTOM) != 0) {
                v = Graphics.BOTTOM;
            } else if ((anchor & Graphics.BASELINE) != 0) {
                v = Graphics.BASELINE;
            }
        }
        return h | v;
    }
}
