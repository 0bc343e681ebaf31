/*
 * Shows an image that can be dragged and pinch-zoomed behind a fixed crop frame, and cuts out the
 * part of the image under that frame. setDrawable stores the drawable and crop size and sets
 * isFirst, so the next onDraw runs configureBounds. configureBounds fits the image to the view,
 * centres the frame and records the fitted rectangle in mDrawableSrc. Touch handling then moves or
 * resizes mDrawableDst, and invalidateImage snaps that rectangle against the frame before
 * redrawing. getCropImage renders the drawable at its current bounds and copies the area where
 * frame and image overlap.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.BitmapUtils;
import com.brineto.gift.utils.LogCat;

/**
 * 裁图View
 */
public class CropImageView extends ImageView {

    /**
     * Time of the first tap in a double-tap attempt; the second ACTION_DOWN must arrive within 400
     * ms of it.
     */
    private long firstClickTime;

    /**
     * Last pointer positions: oldX and oldY for one-finger drags, the _0 and _1 pairs for the two
     * pointers of a pinch; each move event replaces them, so deltas are measured per event.
     */
    private float oldX = 0, oldY = 0, oldx_0 = 0, oldy_0 = 0, oldx_1 = 0, oldy_1 = 0;

    private final int STATUS_TOUCH_SINGLE = 1;

    /**
     * Touch state: STATUS_TOUCH_SINGLE here, or the local values 2 (pinch just started) and 3
     * (pinching) assigned in onTouchEvent.
     */
    private int mStatus = STATUS_TOUCH_SINGLE;

    private final int defaultCropWidth = 300;

    private final int defaultCropHeight = 300;

    /**
     * Requested crop frame size in dp; configureBounds converts it to pixels and shrinks it to fit
     * the view.
     */
    private int cropWidth = defaultCropWidth;

    private int cropHeight = defaultCropHeight;

    /**
     * Set on the first layout; every resize takes the new height from the new width divided by
     * this, so the aspect ratio is kept.
     */
    protected float oriRatioWH = 0;  //原始图片 宽：高  纠正过后的宽：高

    /**
     * Zoom limits are multiples of the mDrawableSrc width and are applied only while pinching.
     */
    protected final float maxZoomOut = 8.0f;    //最大图片显示倍数

    protected final float minZoomIn = 1.0f;     //最小图片显示倍数

    protected Drawable mDrawable;   //真实的数据

    /**
     * Fitted rectangle from the first configureBounds; it is the 1x baseline for every zoom ratio.
     */
    protected Rect mDrawableSrc = new Rect();//记录DRAWABLE初始大小

    /**
     * Current image bounds in view pixels; touch handling and invalidateImage change it, and
     * configureBounds hands it to the drawable.
     */
    protected Rect mDrawableDst = new Rect();//记录DRAWABLE当前大小

    /**
     * Crop frame in view pixels, centred in the view and computed only when isFirst is set.
     */
    protected Rect mDrawableFloat = new Rect();   //浮层裁图

    protected FloatDrawable mFloatDrawable;  //大小固定的浮层

    protected Context mContext;

    /**
     * True until configureBounds has computed the initial rectangles; setDrawable sets it again so
     * a new image is refitted.
     */
    protected boolean isFirst = true;

    /**
     * Number of ACTION_DOWN events in the current double-tap attempt; it goes back to zero after
     * the second one.
     */
    private int count = 0;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layer type call is wrapped so that an exception only prints a stack trace and
     * construction goes on.
     */
    private void init(Context context) {
        this.mContext = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mFloatDrawable = new FloatDrawable();
    }

    /**
     * Replaces the image and the crop size in dp, and sets isFirst so the next onDraw refits both
     * rectangles.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight, int screenHeight) {
        this.mDrawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        isFirst = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs a state machine on every event. Two or more pointers move the state from single to
        // pinch-start, recording both positions, and then to pinching on the following event.
        // Going back to one pointer resets the state and restarts the drag origin at the current
        // point, so the image does not jump. The method always returns true, so the view receives
        // the whole gesture.
        int STATUS_TOUCH_MULTI_START = 2;
        int STATUS_TOUCH_MULTI_TOUCHING = 3;        //多点触摸中
        if (event.getPointerCount() > 1) {
            if (mStatus == STATUS_TOUCH_SINGLE) {
                mStatus = STATUS_TOUCH_MULTI_START;
                oldx_0 = event.getX(0);
                oldy_0 = event.getY(0);
                oldx_1 = event.getX(1);
                oldy_1 = event.getY(1);
            } else if (mStatus == STATUS_TOUCH_MULTI_START) {
                mStatus = STATUS_TOUCH_MULTI_TOUCHING;
            }
        } else {
            if (mStatus == STATUS_TOUCH_MULTI_START || mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                oldx_0 = 0;
                oldy_0 = 0;
                oldx_1 = 0;
                oldy_1 = 0;
                oldX = event.getX();
                oldY = event.getY();
            }
            mStatus = STATUS_TOUCH_SINGLE;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                // On the second ACTION_DOWN the 400 ms window is checked, and the counter is reset
                // whether or not it was a double tap.
                count++;
                if (count == 1) {
                    firstClickTime = System.currentTimeMillis();
                } else if (count == 2) {
                    long secondClickTime = System.currentTimeMillis();
                    if (secondClickTime - firstClickTime < 400) {
                        int centerX = mDrawableDst.centerX();
                        int centerY = mDrawableDst.centerY();
                        int targetWidth = mDrawableDst.width();
                        int targetHeight = mDrawableDst.height();
                        Analytics.onEvent(mContext, "pic_double_click");
                        // Steps the zoom by the whole-number ratio of current to fitted width,
                        // keeping the current centre: below 2 it goes to 2x, below 4 to 4x,
                        // otherwise back to 1x. For example, a fitted width of 600 and a current
                        // width of 1300 give ratio 2, so the new width is 2400.
                        int ratio = mDrawableDst.width() / (mDrawableSrc.width());
                        if (ratio >= 1) {
                            if (ratio >= 1 && ratio < 2) {
                                targetWidth = mDrawableSrc.width() * 2;
                                targetHeight = (int) (targetWidth / oriRatioWH);
                            } else if (ratio >= 2 && ratio < 4) {
                                targetWidth = mDrawableSrc.width() * 4;
                                targetHeight = (int) (targetWidth / oriRatioWH);
                            } else {
                                targetWidth = mDrawableSrc.width();
                                targetHeight = (int) (targetWidth / oriRatioWH);
                            }
                        }
                        mDrawableDst.set(centerX - targetWidth / 2,
                                centerY - targetHeight / 2,
                                centerX + targetWidth / 2,
                                centerY + targetHeight / 2);
                        invalidateImage();
                    }
                    count = 0;
                    firstClickTime = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStatus == STATUS_TOUCH_MULTI_TOUCHING) { // 多点触摸，缩放手势
                    float newx_0 = event.getX(0);
                    float newy_0 = event.getY(0);
                    float newx_1 = event.getX(1);
                    float newy_1 = event.getY(1);
                    float oldWidth = Math.abs(oldx_1 - oldx_0);
                    float oldHeight = Math.abs(oldy_1 - oldy_0);
                    float newWidth = Math.abs(newx_1 - newx_0);
                    float newHeight = Math.abs(newy_1 - newy_0);
                    boolean isDependHeight;
                    // The scale factor comes from whichever axis changed more in finger distance.
                    // For example, widths going from 200 to 300 while heights go from 100 to 110
                    // give a ratio of 1.5.
                    if (Math.abs(newHeight - oldHeight) > Math.abs(newWidth - oldWidth)) {
                        isDependHeight = true;
                    } else {
                        isDependHeight = false;
                    }
                    float ratio;
                    if (isDependHeight) {
                        ratio = newHeight / oldHeight;
                    } else {
                        ratio = newWidth / oldWidth;
                    }
                    int centerX = mDrawableDst.centerX();
                    int centerY = mDrawableDst.centerY();
                    int targetWidth = (int) (mDrawableDst.width() * ratio);
                    int targetHeight = (int) (targetWidth / oriRatioWH);
                    // Clamps the new width to between 1x and 8x the fitted width. With a fitted
                    // width of 600, a target of 5400 becomes 4800.
                    float zoomRatio = 1.0f * targetWidth / mDrawableSrc.width();
                    if (zoomRatio >= maxZoomOut) {
                        targetWidth = (int) (maxZoomOut * mDrawableSrc.width());
                        targetHeight = (int) (targetWidth / oriRatioWH);
                    } else if (zoomRatio <= minZoomIn) {
                        targetWidth = (int) (minZoomIn * mDrawableSrc.width());
                        targetHeight = (int) (targetWidth / oriRatioWH);
                    }
                    mDrawableDst.set(centerX - targetWidth / 2,
                            centerY - targetHeight / 2,
                            centerX + targetWidth / 2,
                            centerY + targetHeight / 2);
                    invalidateImage();
                    Log.v("width():" + mDrawableSrc.width() + "height():" + mDrawableSrc.height(),
                            "new width():" + mDrawableDst.width() + "new height():" + mDrawableDst.height());
                    Log.v("" + (float) mDrawableSrc.height() / mDrawableSrc.width(), "mDrawableDst:" + (float) mDrawableDst.height() / mDrawableDst.width());
                    // Storing the current positions makes the next move scale relative to this
                    // event rather than to the start of the pinch.
                    oldx_0 = newx_0;
                    oldy_0 = newy_0;
                    oldx_1 = newx_1;
                    oldy_1 = newy_1;
                } else if (mStatus == STATUS_TOUCH_SINGLE) {
                    // A one-finger drag shifts the image by the integer pixel delta since the last
                    // event; a zero delta skips the redraw.
                    int dx = (int) (event.getX() - oldX);
                    int dy = (int) (event.getY() - oldY);
                    oldX = event.getX();
                    oldY = event.getY();
                    if (dx == 0 && dy == 0) {
                        break;
                    }
                    mDrawableDst.offset(dx, dy);
                    invalidateImage();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, the image is pulled back if it has left the view.
                checkBounds();
                break;
        }
        return true;
    }

    /**
     * 配置好参数之后，更新图片的范围
     */
    public void invalidateImage() {
        // Works on copies of the edges and writes them back once at the end. The image's
        // orientation decides which axis must fill the frame.
        int x0 = mDrawableDst.left;
        int y0 = mDrawableDst.top;
        int x1 = mDrawableDst.right;
        int y1 = mDrawableDst.bottom;
        int imageWidth = mDrawableDst.width();
        int imageHeight = mDrawableDst.height();
        int l = mDrawableFloat.left;
        int r = mDrawableFloat.right;
        int t = mDrawableFloat.top;
        int b = mDrawableFloat.bottom;
        int xm = (l + r) / 2;
        int ym = (t + b) / 2;
        int areaWidth = mDrawableFloat.width();
        int areaHeight = mDrawableFloat.height();
        // Portrait images are matched on height; landscape and square ones on width.
        boolean isVertical = imageHeight > imageWidth;
        if (isVertical) {
            // A portrait image shorter than the frame is stretched to the frame height, and its
            // width is scaled by the same factor and centred. For example, a 200x300 image and a
            // 400x400 frame give a width of 200*400/300 = 266, spanning xm-133 to xm+133.
            if (imageHeight < areaHeight) { // 图片高度小于遮罩
                y0 = t;
                y1 = b;
                imageWidth = imageWidth * areaHeight / imageHeight;
                x0 = xm - imageWidth / 2;
                x1 = xm + imageWidth / 2;
            } else {  //图片高度大于遮罩
                // Otherwise a gap at the top or bottom edge of the frame is closed by sliding the
                // image, keeping its height.
                if (y0 > t) {
                    y1 = y1 - (y0 - t);
                    y0 = t;
                } else if (y1 < b) {
                    y0 = y0 + (b - y1);
                    y1 = b;
                }
                // An image narrower than the frame is centred horizontally; a wider one has any
                // side gap closed by sliding.
                if (imageWidth < areaWidth) {
                    x0 = xm - imageWidth / 2;
                    x1 = xm + imageWidth / 2;
                } else if (x0 > l) {
                    x1 = x1 - (x0 - l);
                    x0 = l;
                } else if (x1 < r) {
                    x0 = x0 + (r - x1);
                    x1 = r;
                }
            }
        } else {
            // Same rules with the axes swapped, for landscape and square images.
            if (imageWidth < areaWidth) { // 图片宽度小于遮罩
                x0 = l;
                x1 = r;
                imageHeight = imageHeight * areaWidth / imageWidth;
                y0 = ym - imageHeight / 2;
                y1 = ym + imageHeight / 2;
            } else {  //图片宽度大于遮罩
                if (x0 > l) {
                    x1 = x1 - (x0 - l);
                    x0 = l;
                } else if (x1 < r) {
                    x0 = x0 + (r - x1);
                    x1 = r;
                }
                if (imageHeight < areaHeight) {
                    y0 = ym - imageHeight / 2;
                    y1 = ym + imageHeight / 2;
                } else if (y0 > t) {
                    y1 = y1 - (y0 - t);
                    y0 = t;
                } else if (y1 < b) {
                    y0 = y0 + (b - y1);
                    y1 = b;
                }
            }
        }
        mDrawableDst.set(x0, y0, x1, y1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable of non-zero intrinsic size, so configureBounds never
        // divides by a zero height.
        if (mDrawable == null || mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0) {
            return;
        }
        // Fitting and snapping run on each draw, before the drawable is painted at its latest
        // bounds.
        configureBounds();
        mDrawable.draw(canvas);
        canvas.save();
        // Fills everything outside the crop frame with the background colour, leaving the image
        // visible only inside it; save and restore keep this clip away from the frame drawn next.
        canvas.clipRect(mDrawableFloat, Region.Op.DIFFERENCE);
        canvas.drawColor(getResources().getColor(R.color.image_view_bg));
        canvas.restore();
        // The frame goes on top, its corners over the fill outside it.
        mFloatDrawable.draw(canvas);
    }

    /**
     * Needs a non-null drawable and a view that has been laid out, because it reads getWidth and
     * getHeight.
     */
    protected void configureBounds() {
        DisplayMetrics displayMetrics = App.get().getResources().getDisplayMetrics();
        int screenW = displayMetrics.widthPixels;
        if (isFirst) {
            oriRatioWH = mDrawable.getIntrinsicWidth() * 1.0f / mDrawable.getIntrinsicHeight();
            int h, w;
            // Initial fit: an image wider than tall gets a height equal to the screen width and a
            // width from the ratio, so 1080 and 1.5 give 1620x1080. A square or tall image gets
            // the view width and a height from the ratio.
            if (oriRatioWH >= 1) {
                float maxScale = 1;
                if (oriRatioWH > maxScale) {
                    h = (int) (screenW / maxScale);
                    w = (int) (h * oriRatioWH);
                } else {
                    h = getWidth();
                    w = (int) (h * oriRatioWH);
                }
            } else {
                float minScale = 0;
                if (oriRatioWH < minScale) {
                    w = (int) (screenW * minScale);
                    h = (int) (w / minScale);
                } else {
                    w = getWidth();
                    h = (int) (w / oriRatioWH);
                }
            }
            // The fitted rectangle is centred in the view and becomes both the zoom baseline and
            // the current bounds.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            int right = left + w;
            int bottom = top + h;
            mDrawableSrc.set(left, top, right, bottom);
            mDrawableDst.set(mDrawableSrc);
            // Frame size in pixels, shrunk proportionally to fit first the view width and then its
            // height. For example, 300x300 dp at density 3 is 900x900, which becomes 800x800 in a
            // view 800 wide.
            int floatWidth = dipTopx(mContext, cropWidth);
            int floatHeight = dipTopx(mContext, cropHeight);
            if (floatWidth > getWidth()) {
                floatWidth = getWidth();
                floatHeight = (cropHeight * floatWidth) / cropWidth;
            }

            if (floatHeight > getHeight()) {
                floatHeight = getHeight();
                floatWidth = (cropWidth * floatHeight) / cropHeight;
            }

            int floatLeft = (getWidth() - floatWidth) / 2;
            int floatTop = (getHeight() - floatHeight) / 2;
            mDrawableFloat.set(floatLeft, floatTop, floatLeft + floatWidth, floatTop + floatHeight);
            // Snapped only once the frame is known, so the image stays centred on it.
            invalidateImage();
            isFirst = false;
        }
        mDrawable.setBounds(mDrawableDst);
        mFloatDrawable.setBounds(mDrawableFloat);
        invalidateImage();
    }

    /**
     * Moves the image only when an edge lies more than a full image size beyond the view, placing
     * it just outside that edge. offsetTo keeps the size, and invalidateImage then snaps the image
     * against the frame.
     */
    protected void checkBounds() {
        boolean isChange = false;
        int newLeft = mDrawableDst.left;
        int newTop = mDrawableDst.top;
        if (mDrawableDst.left < -mDrawableDst.width()) {
            newLeft = -mDrawableDst.width();
            isChange = true;
        }
        if (mDrawableDst.top < -mDrawableDst.height()) {
            newTop = -mDrawableDst.height();
            isChange = true;
        }
        if (mDrawableDst.left > getWidth()) {
            newLeft = getWidth();
            isChange = true;
        }
        if (mDrawableDst.top > getHeight()) {
            newTop = getHeight();
            isChange = true;
        }
        mDrawableDst.offsetTo(newLeft, newTop);
        if (isChange) {
            invalidateImage();
        }
    }

    /**
     * 获取裁好的图
     */
    public Bitmap getCropImage() {
        // Paints the drawable at its on-screen bounds into a view-sized RGB_565 bitmap, so the
        // crop is taken in view pixels.
        Bitmap bitmapCanvas = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapCanvas);
        mDrawable.draw(canvas);
        float scale;
        Matrix matrix = new Matrix();
        // Aims for at most 720 pixels wide when the rectangle is wider than 9:16, and otherwise at
        // most 1280 high, both capped by the intrinsic size; only factors above 1 are applied. For
        // example, a rectangle 400 wide over a drawable 2000 wide gives 720/400 = 1.8.
        if ((mDrawableDst.width() * 1f / mDrawableDst.height()) > (9 * 1f / 16)) {
            scale = Math.min(720.0f, mDrawable.getIntrinsicWidth()) / mDrawableDst.width();
        } else {
            scale = Math.min(1280.0f, mDrawable.getIntrinsicHeight()) / mDrawableDst.height();
        }
        if (scale > 1.0f) {
            matrix.postScale(scale, scale);
        } else {
            matrix.postScale(1.0f, 1.0f);
        }
        LogCat.L.e(scale);
        // Copies the overlap of frame and image starting from its top-left corner, using the
        // smaller width and height, scales it with filtering, then frees the view-sized bitmap
        // before compressing the result.
        Bitmap bitmapCrop = Bitmap.createBitmap(bitmapCanvas, Math.max(mDrawableFloat.left, mDrawableDst.left), Math.max(mDrawableFloat.top, mDrawableDst.top), Math.min(mDrawableFloat.width(), mDrawableDst.width()), Math.min(mDrawableFloat.height(), mDrawableDst.height()), matrix, true);
        bitmapCanvas.recycle();
        return BitmapUtils.compressImage(bitmapCrop);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dipTopx(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 25 dp at density
        // 1.5 gives 37.5 + 0.5, which is 38.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
