/*
 * Draws its image as a circle. On each draw, ImageView renders the center-cropped picture into an
 * offscreen bitmap the size of the view. A circle centered in the view is then filled from that
 * bitmap through a BitmapShader. The buffer, its canvas and the shader persist between draws and
 * are rebuilt only when the view size changes.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn cropped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap buffer;

    private Canvas bufferCanvas;

    public CircleImageView(Context context) {
        super(context);
        // Center crop fills the whole view, so the circle has no empty edges unless another scale
        // type is set later.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn without a drawable or before layout gives the view a size, since
        // createBitmap rejects a zero side.
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            // The shader samples the buffer at the view's own coordinates, so each pixel inside
            // the circle comes straight from the same spot in the buffer.
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // The image is drawn as the ImageView would draw it, then painted through a circle.
        buffer.eraseColor(Color.TRANSPARENT);
        // Padding and the image matrix are applied here just as ImageView would apply them on
        // screen.
        super.onDraw(bufferCanvas);
        // The radius is half the shorter side: a 200x120 view gets a circle of radius 60 centered
        // at (100, 60).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
