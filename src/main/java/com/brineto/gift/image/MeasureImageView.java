package com.brineto.gift.image;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the size it was last measured at, so images can be decoded to fit it.
 */
public class MeasureImageView extends ImageView {

    private final Point point = new Point();

    public MeasureImageView(Context context) {
        super(context);
    }

    public MeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        point.set(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * The measured width and height; both 0 before the first measure.
     */
    public Point getPoint() {
        return point;
    }
}
