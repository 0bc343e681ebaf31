/*
 * A pager that splits each touch gesture between paging and zooming. A gesture becomes a zoom
 * gesture if it begins on a zoomed page or if a second finger touches down. Zoom gestures are
 * intercepted from the children and fed to a ScaleGestureDetector, and one-finger moves in them
 * become pans; all other gestures go to ViewPager. The zoomGesture flag holds the choice until the
 * gesture ends with an up or cancel, and lastX/lastY keep the previous finger position for the pan
 * deltas. Scale and translation are set on the page view itself, and clampTranslation keeps the
 * offset within the margin that the scaling adds.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A ViewPager of pictures that can be pinched to zoom (up to 4x) and dragged while zoomed; paging
 * works again at 1x. mListener.reset puts every page back to 1x, for use after a page turn.
 */
public class ScaleImageViewPager extends ViewPager {

    public interface OnResetListener {
        void reset(int direction);
    }

    private static final float MAX_SCALE = 4f;

    /**
     * Resets every attached child, not just the current one, so that neighbouring pages come back
     * at 1x; the field is public, so callers can replace it.
     */
    public OnResetListener mListener = new OnResetListener() {
        @Override
        public void reset(int direction) {
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                page.setScaleX(1f);
                page.setScaleY(1f);
                page.setTranslationX(0f);
                page.setTranslationY(0f);
            }
        }
    };

    private ScaleGestureDetector scaleDetector;

    /**
     * True from the down of a gesture that zooms or pans until its up; the pager does not page
     * during it.
     */
    private boolean zoomGesture;

    private float lastX, lastY;

    public ScaleImageViewPager(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View page = currentPage();
                if (page == null) {
                    return false;
                }
                // The new scale is the old scale times the detector's factor, kept within 1..4,
                // e.g. 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, page.getScaleX() * detector.getScaleFactor()));
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Translation is clamped again because zooming out shrinks the allowed offset; at
                // 1x the offset is forced back to 0.
                clampTranslation(page, page.getTranslationX(), page.getTranslationY());
                return true;
            }
        });
    }

    /**
     * The page shown now: the child whose left edge is at the scroll position.
     */
    private View currentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a settled pager has a child whose left edge equals the scroll position;
            // mid-swipe this returns null, and zoom and pan then do nothing.
            if (child.getLeft() == getScrollX()) {
                return child;
            }
        }
        return null;
    }

    private void clampTranslation(View page, float x, float y) {
        // Scaling about the view's centre adds (scale − 1) × width / 2 on each side, e.g. width
        // 1080 at scale 2 allows ±540.
        float maxX = (page.getScaleX() - 1f) * page.getWidth() / 2f;
        float maxY = (page.getScaleY() - 1f) * page.getHeight() / 2f;
        page.setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        page.setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    private boolean isZoomed() {
        View page = currentPage();
        return page != null && page.getScaleX() > 1f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The mode is decided at the down event: on an already zoomed page the whole gesture
            // pans or zooms instead of paging.
            zoomGesture = isZoomed();
            lastX = ev.getX();
            lastY = ev.getY();
        }
        if (ev.getPointerCount() > 1) {
            zoomGesture = true;
        }
        if (zoomGesture) {
            // Returning true takes the rest of the gesture away from the children and sends it to
            // onTouchEvent.
            return true;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index gone stale during multi-touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (ev.getPointerCount() > 1) {
            zoomGesture = true;
        }
        if (!zoomGesture) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        // The detector is given every event of the zoom gesture so that its pinch state stays
        // consistent.
        scaleDetector.onTouchEvent(ev);
        View page = currentPage();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running; the delta since the last event
                // is added to the current offset and then clamped.
                if (page != null && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    clampTranslation(page, page.getTranslationX() + ev.getX() - lastX,
                            page.getTranslationY() + ev.getY() - lastY);
                }
                // The position is updated on every move, including during a pinch, so that the
                // next pan starts from the current point.
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int index = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(index);
                lastY = ev.getY(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the zoom gesture, so the next down event decides the mode again.
                zoomGesture = false;
                break;
            default:
                break;
        }
        return true;
    }
}
