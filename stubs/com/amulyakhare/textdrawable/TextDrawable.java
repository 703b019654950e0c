/*
 * Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), which the registries do
 * not serve. Own code with only the members the app calls: a Drawable showing a letter on a
 * coloured round shape, with an optional border, made through a small builder.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private static final int SIZE = 96;

    private final String text;
    private final int border;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, int border) {
        this.text = text == null ? "" : text;
        this.border = border;
        shapePaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);
        // The border is always dark grey here, whereas the library draws it in a darker shade of
        // the fill colour.
        borderPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static IBuilder builder() {
        return new IBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius - border / 2f, shapePaint);
        if (border > 0) {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius - border / 2f, borderPaint);
        }
        if (text.length() > 0) {
            textPaint.setTextSize(radius);
            float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, r.exactCenterX(), y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // A fixed 96 pixels here; the library reports -1 unless a width was configured.
        return SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        return SIZE;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Configuration (border), shape and building of icons; every step returns the same builder. */
    public static class IBuilder {
        private int border;

        public IBuilder beginConfig() {
            return this;
        }

        public IBuilder withBorder(int width) {
            border = width;
            return this;
        }

        public IBuilder endConfig() {
            return this;
        }

        public IBuilder round() {
            return this;
        }

        /** A round icon with the text (a letter) on the colour. */
        public TextDrawable build(String text, int color) {
            // Always a circle here; in the library build uses the configured shape, a rectangle
            // unless round() was called.
            return new TextDrawable(text, color, border);
        }

        /** A round colour marker, with the text if any. */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, border);
        }
    }
}
