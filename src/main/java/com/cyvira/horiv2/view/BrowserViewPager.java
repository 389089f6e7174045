/*
 * ViewPager that tells a listener when the user swipes past the first or last page, and lets a
 * zoomed ImageViewTouch pan before the pager turns the page. The start X is captured on the down
 * event during interception and compared on the up event in onTouchEvent.
 */
package com.cyvira.horiv2.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class BrowserViewPager extends ViewPager {
    /**
     * Set on each ACTION_DOWN in onInterceptTouchEvent and read on ACTION_UP in onTouchEvent.
     */
    private float mStartX = 0;
    private OnSwipeOutListener mSwipeOutListener;

    public BrowserViewPager(Context context) {
        super(context);
    }

    public BrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mSwipeOutListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Positive deltaX means the finger moved right, toward pages before the current one.
            float deltaX = ev.getX() - mStartX;
            if (deltaX > 0 && getCurrentItem() == 0 && mSwipeOutListener != null) {
                mSwipeOutListener.onSwipeOutAtStart();
            } else if (deltaX < 0 && getCurrentItem() == getAdapter().getCount() - 1 && mSwipeOutListener != null) {
                mSwipeOutListener.onSwipeOutAtEnd();
            }
        }
        // The event always goes on to the pager, so normal paging still runs after a listener
        // call.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            ImageViewTouch imageViewTouch = (ImageViewTouch) v;
            // At minimum scale the image is not zoomed, so the default child check decides and the
            // pager can page as usual.
            if (imageViewTouch.getScale() == imageViewTouch.getMinScale()) {
                return super.canScroll(v, checkV, dx, x, y);
            } else {
                return imageViewTouchCanScroll(imageViewTouch, dx);
            }
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    private boolean imageViewTouchCanScroll(ImageViewTouch imageViewTouch, int dx) {
        RectF bitmapRect = imageViewTouch.getBitmapRect();
        Rect viewport = new Rect();
        getGlobalVisibleRect(viewport);

        // With no bitmap the child cannot pan, so the pager takes the swipe.
        if (bitmapRect == null) {
            return false;
        }

        // For dx < 0, a bitmap right edge at 1500 against a viewport right of 1080 gives true, so
        // the image pans instead of the page changing.
        if (dx < 0) {
            return bitmapRect.right > viewport.right;
        } else {
            return bitmapRect.left < viewport.left;
        }
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }
}
