/*
 * Draws a white crop frame as a thin rectangle around its bounds plus an L-shaped mark at each
 * corner. drawCorner builds each mark from two filled bars, and their arm length shrinks for small
 * frames. Alpha and color filter are applied to both paints together.
 */
package com.brineto.gift.widget.julyteaview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The crop frame of CropImageView: a white outline of its bounds with thicker corner marks.
 */
public class FloatDrawable extends Drawable {

    private static final int LINE_WIDTH = 2;

    /**
     * Thickness of the corner bars in pixels.
     */
    private static final int CORNER_WIDTH = 6;

    /**
     * Arm length of each corner mark in pixels, before the cap in draw.
     */
    private static final int CORNER_LENGTH = 40;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatDrawable() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(LINE_WIDTH);
        linePaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        canvas.drawRect(b, linePaint);
        // Capping at half the shorter side keeps arms from opposite corners from overlapping: a
        // 60x200 frame gives min(40, 30) = 30.
        int length = Math.min(CORNER_LENGTH, Math.min(b.width(), b.height()) / 2);
        // Each corner is an L of two bars lying outside the frame line.
        drawCorner(canvas, b.left, b.top, 1, 1, length);
        drawCorner(canvas, b.right, b.top, -1, 1, length);
        drawCorner(canvas, b.left, b.bottom, 1, -1, length);
        drawCorner(canvas, b.right, b.bottom, -1, -1, length);
    }

    /**
     * dx and dy point from the corner into the frame (1 or -1), while outX and outY step
     * CORNER_WIDTH the other way; the min/max pairs order each rectangle's edges whatever the
     * signs are.
     */
    private void drawCorner(Canvas canvas, int x, int y, int dx, int dy, int length) {
        float outX = x - dx * CORNER_WIDTH;
        float outY = y - dy * CORNER_WIDTH;
        // Horizontal bar: for a top-left corner at (10,10) with length 40, it spans (4,4) to
        // (50,10).
        canvas.drawRect(Math.min(outX, x + dx * length), Math.min(outY, y),
                Math.max(outX, x + dx * length), Math.max(outY, y), cornerPaint);
        // Vertical bar of the same corner: at (10,10) it spans (4,4) to (10,50).
        canvas.drawRect(Math.min(outX, x), Math.min(outY, y + dy * length),
                Math.max(outX, x), Math.max(outY, y + dy * length), cornerPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        cornerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the outline and marks are painted and the inside stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
