/*
 * Image view whose double tap toggles between two fixed zoom levels.
 */
package com.cyvira.horiv2.view;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class BrowserImageViewTouch extends ImageViewTouch {
    public BrowserImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float onDoubleTapPost(float scale, float maxZoom, float minZoom) {
        // A zoomed-in view (for example scale 2.0) returns to 1; scale 1 or below zooms to 1.6.
        if (scale > 1f) {
            return 1f;
        } else {
            return 1.6f;
        }
    }


}
