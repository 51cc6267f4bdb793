/*
 * Draws ASCII text from glyph strip images, with one strip per font size and colour. loadFonts
 * builds each glyph's x position within its strip by summing the widths before it, and loads the
 * yellow, white and black strips for sizes 9, 10 and 12. drawString turns Graphics anchor flags
 * into a top-left position and stores the colour in the shared static whiteMode and blackMode
 * flags. drawLine then walks the characters, and drawChar clips to one glyph cell and draws the
 * whole strip shifted left so only that glyph shows. loadFonts must run before sizes 9 to 12 are
 * measured or drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Advance used for a space, which has no glyph in the strips.
     */
    public static int spaceWidth = 4;
    public static int tabWidth = 8;

    /**
     * Set by every drawString call and read by drawChar for sizes 9 to 12; white wins if both
     * flags are set, and yellow is used when neither is.
     */
    public static boolean whiteMode = false;
    public static boolean blackMode = false;

    // Glyph strip images, one slot per font size (9, 10, 12, 14, 16 and 18),
    // in yellow, white and black
    public static Image[] yellowGlyphs, whiteGlyphs, blackGlyphs;

    // Width of each glyph, i.e. how far to move over after drawing it.
    public static byte[] widths9 = {2, 4, 8, 5, 10, 8, 2, 4, 4, 6, 6, 3, 5, 3, 5, 5, 4, 5, 5, 6, 5, 5, 5, 5, 5, 2, 3, 6, 4, 6, 5, 9, 6, 5, 5, 5, 4, 4, 5, 5, 4, 4, 5, 4, 6, 5, 6, 5, 6, 5, 6, 6, 5, 6, 6, 6, 6, 6, 4, 4, 4, 6, 6, 4, 5, 5, 4, 5, 5, 4, 5, 4, 2, 4, 4, 2, 6, 4, 5, 5, 5, 4, 5, 5, 5, 5, 6, 4, 5, 5, 6, 2, 6, 7
    };
    /**
     * Each width table has 94 entries indexed by character code minus 33, from '!' (33) to '~'
     * (126); for example 'A' (65) is index 32, which is 8 pixels wide here.
     */
    public static byte[] widths10 = {
        3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6,
        6, 11, 8, 6, 6, 6, 6, 5, 7, 6,
        2, 5, 6, 5, 8, 6, 7, 6,
        7, 6, 6, 6, 6, 8, 9, 7, 6, 5,
        3, 4, 3, 5, 7, 3, 6, 6,
        6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8,
        6, 6, 6, 6, 4, 6, 4,
        6, 7, 10, 6, 6, 5, 4, 3, 5, 8
    };
    public static byte[] widths12 = {
        3, 6, 8, 6, 9, 9, 3, 4, 5, 4, 7, 3, 4, 4, 4, 7,
        6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3, 7, 7, 7,
        7, 12, 8, 8, 8, 8, 7, 6, 8, 8,
        3, 7, 8, 7, 10, 8, 9, 8,
        9, 9, 8, 7, 8, 10, 12, 8, 9, 7,
        4, 4, 4, 7, 8, 4, 7, 7,
        7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 11,
        7, 7, 7, 7, 5, 7, 5,
        7, 8, 10, 7, 8, 6, 6, 2, 6, 7
    };
    public static byte[] widths14;
    public static byte[] widths16;
    public static byte[] widths18;
    // Horizontal position of each glyph within its strip image
    public static short[] offsets9;
    public static short[] offsets10;
    public static short[] offsets12;
    public static short[] offsets14;
    public static short[] offsets16;
    public static short[] offsets18;

    /**
     * Used only at size 18 to move the clip start and widen the clip, without changing how far the
     * cursor advances.
     */
    public static int clipShiftX = 0;
    public static int clipWidthExtra = 0;

    /**
     * Must be called once before any text in sizes 9, 10 or 12 is drawn, because drawChar reads
     * these offsets and images.
     */
    public static void loadFonts() {
        offsets9 = new short[widths9.length];
        offsets10 = new short[widths10.length];
        offsets12 = new short[widths12.length];
        offsets9[0] = 0;
        offsets10[0] = 0;
        offsets12[0] = 0;
        try {
            // One loop fills all three offset tables, which works because all three width tables
            // have 94 entries; for example offsets9[1] = 0 + 2 = 2 and offsets9[2] = 2 + 4 = 6.
            for (int i = 1; i < widths12.length; i++) {
                offsets9[i] = (short) (offsets9[i - 1] + widths9[i - 1]);
                offsets10[i] = (short) (offsets10[i - 1] + widths10[i - 1]);
                offsets12[i] = (short) (offsets12[i - 1] + widths12[i - 1]);
            }
        } catch (Exception ex) {

        }
        try {
            // Slots 3 to 5 stay null here, and a failed image load leaves its own slot and later
            // slots null after the trace is printed.
            yellowGlyphs = new Image[6];
            yellowGlyphs[0] = Image.createImage("/strip_9_y.png");
            yellowGlyphs[1] = Image.createImage("/strip_10_y.png");
            yellowGlyphs[2] = Image.createImage("/strip_12_y.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            whiteGlyphs = new Image[6];
            whiteGlyphs[0] = Image.createImage("/strip_9_w.png");
            whiteGlyphs[1] = Image.createImage("/strip_10_w.png");
            whiteGlyphs[2] = Image.createImage("/strip_12_w.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            blackGlyphs = new Image[6];
            blackGlyphs[0] = Image.createImage("/strip_9_b.png");
            blackGlyphs[1] = Image.createImage("/strip_10_b.png");
            blackGlyphs[2] = Image.createImage("/strip_12_b.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Printable characters look up their table at index c - 33, space and tab get fixed advances,
     * and any other character or size returns 0; for example '!' at size 9 gives widths9[0] = 2.
     */
    public static int charWidth(char c, int size) {
        if (c > ' ' && c < 127) {
            switch (size) {
                case 9:
                    return widths9[c - 33];
                case 10:
                    return widths10[c - 33];
                case 12:
                    return widths12[c - 33];
                case 14:
                    return widths14[c - 33];
                case 16:
                    return widths16[c - 33];
                case 18:
                    return widths18[c - 33];

            }
        } else if (c == ' ') {
            return spaceWidth;
        } else if (c == '\t') {
            return tabWidth;
        }
        return 0;
    }

    /**
     * Sums the per-character advances, so the result matches how far drawLine moves; for example
     * "A!" at size 9 is 6 + 2 = 8.
     */
    public static int stringWidth(String str, int size) {

        int w = 0;
        int l = str.length();
        for (int i = 0; i < l; i++) {
            char c = str.charAt(i);
            w += charWidth(c, size);
        }
        return w;
    }

    /**
     * Anchor flags are checked in order LEFT, RIGHT, HCENTER and TOP, BOTTOM, VCENTER. When no
     * horizontal or vertical flag is set, that axis behaves as left or top. The line height is
     * taken as iSize pixels.
     */
    public static void drawString(Graphics canvas, String text, int left_x, int top_y, int justification, int iSize, boolean vWhiteWordColour, boolean vBlackWordColour, boolean vSelectedWord) {
        int horzAnchor = 0;
        int vertAnchor = 0;
        if ((justification & Graphics.LEFT) != 0) {
            horzAnchor = 1;
        } else if ((justification & Graphics.RIGHT) != 0) {
            horzAnchor = 2;
        } else if ((justification & Graphics.HCENTER) != 0) {
            horzAnchor = 3;
        }
        if ((justification & Graphics.TOP) != 0) {
            vertAnchor = 1;
        } else if ((justification & Graphics.BOTTOM) != 0) {
            vertAnchor = 2;
        } else if ((justification & Graphics.VCENTER) != 0) {
            vertAnchor = 3;
        }

        switch (horzAnchor) {
            case 2: // RIGHT
                left_x = left_x - stringWidth(text, iSize);
                break;
            case 3: // HCENTER
                // For example, a 40 pixel wide string centred on x 180 starts at 160.
                left_x = left_x - stringWidth(text, iSize) / 2;
                break;
        }
        switch (vertAnchor) {
            case 2: // BOTTOM
                top_y = top_y - iSize;
                break;
            case 3: // VCENTER
                top_y = top_y - iSize / 2;
                break;
        }


        // The colour is kept in static state so drawChar can read it without extra parameters. It
        // persists until the next drawString call.
        whiteMode = vWhiteWordColour;
        blackMode = vBlackWordColour;
        drawLine(canvas, text, left_x, top_y, iSize);

    }

    /**
     * Each drawChar call returns the glyph advance, which moves the next glyph's x.
     */
    private static void drawLine(Graphics canvas, String text, int left_x, int top_y, int size) {

        int drawx = left_x;

        // Loop through characters, Drawing each glyph and move forward
        int l = text.length();
        for (int i = 0; i < l; i++) {
            char c = text.charAt(i);
            drawx += drawChar(canvas, c, drawx, top_y, size);
        }
        // Each glyph leaves the clip set to its own cell, so the clip is reset to a fixed 360 by
        // 640 area after the line is drawn.
        canvas.setClip(0, 0, 360, 640);

    }

    /**
     * The clip limits drawing to a cell that is the glyph's width by size pixels. The strip is
     * drawn at x minus the glyph's offset so that the glyph lands at x. For example '#' at size 9
     * is index 2, so it has offset 6 and width 8; the strip is drawn at x - 6 and only x to x + 8
     * shows.
     */
    private static int drawChar(Graphics canvas, char c, int x, int y, int size) {
        if (c > ' ' && c < 127) {
            switch (size) {
                case 9:
                    canvas.setClip(x, y, widths9[c - 33], size);
                    if (whiteMode) {
                     canvas.drawImage(whiteGlyphs[0], x - offsets9[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    if (blackMode) {
                     canvas.drawImage(blackGlyphs[0], x - offsets9[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                     canvas.drawImage(yellowGlyphs[0], x - offsets9[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    return widths9[c - 33];
                case 10:
                    canvas.setClip(x, y, widths10[c - 33], size);
                    if (whiteMode) {
                       canvas.drawImage(whiteGlyphs[1], x - offsets10[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    if (blackMode) {
                       canvas.drawImage(blackGlyphs[1], x - offsets10[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                       canvas.drawImage(yellowGlyphs[1], x - offsets10[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    return widths10[c - 33];
                case 12:
                    canvas.setClip(x, y, widths12[c - 33], size);
                    if (whiteMode) {
                      canvas.drawImage(whiteGlyphs[2], x - offsets12[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    if (blackMode) {
                      canvas.drawImage(blackGlyphs[2], x - offsets12[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                      canvas.drawImage(yellowGlyphs[2], x - offsets12[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    }
                    return widths12[c - 33];
                // Sizes 14, 16 and 18 always use the yellow strip and ignore whiteMode and
                // blackMode.
                case 14:
                    canvas.setClip(x, y, widths14[c - 33], size);
                    canvas.drawImage(yellowGlyphs[3], x - offsets14[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    return widths14[c - 33];
                case 16:
                    canvas.setClip(x, y, widths16[c - 33], size);
                    canvas.drawImage(yellowGlyphs[4], x - offsets16[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    return widths16[c - 33];
                case 18:
                    canvas.setClip(x + clipShiftX, y, widths18[c - 33] + clipWidthExtra, size);
                    canvas.drawImage(yellowGlyphs[5], x - offsets18[c - 33], y, Graphics.TOP | Graphics.LEFT);
                    return widths18[c - 33];

            }
        } 

        // characters without a glyph only advance the cursor
        return charWidth(c, size);
    }
}
