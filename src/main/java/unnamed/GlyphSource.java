package unnamed;

import android.graphics.Typeface;

/** The emoji typeface and its glyphs, two chars per emoji. */
public final class GlyphSource {
    public final Typeface typeface;
    public final char[] chars;

    public GlyphSource(Typeface typeface, char[] chars) {
        this.typeface = typeface;
        this.chars = chars;
    }
}
