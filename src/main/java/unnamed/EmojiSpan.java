/*
 * Replacement span that draws one emoji glyph from a GlyphSource font in place of the spanned
 * text, sized to fit the surrounding line. getSize scales the emoji's metadata height to the
 * paint's line height and stores the factor in scale and the scaled width in glyphWidth. draw
 * relies on that glyphWidth to fill any background colour, then draws the glyph's two chars in the
 * glyph typeface and restores the paint afterwards. Other character styles on the same range are
 * merged into a reused TextPaint before drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiSpan extends ReplacementSpan {
    /**
     * Reused by later draws to hold the caller's paint merged with the other styles, and created
     * on the first draw that needs it.
     */
    public TextPaint cachedPaint;
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public final EmojiRasterizer rasterizer;
    /**
     * Scaled emoji width in pixels, written by getSize; it stays -1 until getSize has run.
     */
    public short glyphWidth = -1;
    public float scale = 1.0f;
    public EmojiSpan(EmojiRasterizer rasterizer) {
        Preconditions.checkNotNull(rasterizer, "rasterizer cannot be null");
        this.rasterizer = rasterizer;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint tp = null;
        int i = 0;
        if (!(text instanceof Spanned)) {
            if (paint instanceof TextPaint) {
                tp = (TextPaint) paint;
            }
        } else {
            CharacterStyle[] characterStyleArr = ((Spanned) text).getSpans(start, end, CharacterStyle.class);
            // With no styles, or with only this span, there is nothing to merge, so the caller's
            // paint is used as it is.
            if (characterStyleArr.length == 0 || (characterStyleArr.length == 1 && characterStyleArr[0] == this)) {
                if (paint instanceof TextPaint) {
                    tp = (TextPaint) paint;
                }
            } else {
                tp = this.cachedPaint;
                if (tp == null) {
                    tp = new TextPaint();
                    this.cachedPaint = tp;
                }
                // Copying first makes each draw start from the caller's paint rather than from
                // styles left by an earlier draw; then every overlapping style updates the copy.
                tp.set(paint);
                while (true) {
                    if (i >= characterStyleArr.length) {
                        break;
                    }
                    characterStyleArr[i].updateDrawState(tp);
                    i++;
                }
            }
        }
        // A bgColor of 0 means no background. Otherwise only the glyph's width is filled, and the
        // colour and style are put back so the glyph is drawn with the original settings.
        if (tp != null && tp.bgColor != 0) {
            float right = x + this.glyphWidth;
            int originalColor = tp.getColor();
            Paint.Style originalStyle = tp.getStyle();
            tp.setColor(tp.bgColor);
            tp.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, right, bottom, tp);
            tp.setStyle(originalStyle);
            tp.setColor(originalColor);
        }
        EmojiCompat.get().getClass();
        Paint activePaint = tp != null ? tp : paint;
        EmojiRasterizer emoji = this.rasterizer;
        GlyphSource glyphs = emoji.glyphSource;
        Typeface originalTypeface = activePaint.getTypeface();
        activePaint.setTypeface(glyphs.typeface);
        // Each glyph takes two chars in glyphs.chars, so index 3 draws chars 6 and 7.
        int targetCharIndex = emoji.index * 2;
        canvas.drawText(glyphs.chars, targetCharIndex, 2, x, y, activePaint);
        activePaint.setTypeface(originalTypeface);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt metrics = this.fontMetrics;
        paint.getFontMetricsInt(metrics);
        float lineHeight = Math.abs(metrics.descent - metrics.ascent);
        EmojiRasterizer emoji = this.rasterizer;
        // Field 14 of the metadata table is the emoji height, field 12 its width
        MetadataTable heightTable = emoji.getMetadataTable();
        int emojiHeight = heightTable.fieldOffset(14);
        // A zero offset means the field is absent and a height of 0 is read. Example: ascent -28
        // and descent 7 give lineHeight 35, and an emoji height of 70 gives scale 0.5.
        this.scale = lineHeight / (emojiHeight != 0 ? heightTable.buffer.getShort(emojiHeight + heightTable.position) : (short) 0);
        MetadataTable densityTable = emoji.getMetadataTable();
        int density = densityTable.fieldOffset(14);
        if (density != 0) {
            densityTable.buffer.getShort(density + densityTable.position);
        }
        MetadataTable widthTable = emoji.getMetadataTable();
        int emojiWidth = widthTable.fieldOffset(12);
        // The width is scaled the same way and truncated to a short: a width of 68 at scale 0.5
        // gives 34, which is returned here and used later by draw.
        short width = (short) ((emojiWidth != 0 ? widthTable.buffer.getShort(emojiWidth + widthTable.position) : (short) 0) * this.scale);
        this.glyphWidth = width;
        // Copying the paint's own metrics keeps the line at text height, so the emoji does not
        // change it.
        if (fm != null) {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return width;
    }
}
