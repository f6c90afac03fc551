package com.evdetix.expensemanagercommon.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the full available width and sets its height to keep the drawable's aspect
 * ratio.
 */
public class FullWidthImageView extends ImageView {
    public FullWidthImageView(Context context) {
        super(context);
    }

    public FullWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // No drawable (an image that failed to decode), or one with no intrinsic size (a 0 or -1
        // width or height), falls back to normal measuring; this also prevents a divide by zero.
        int dw = d == null ? 0 : d.getIntrinsicWidth();
        int dh = d == null ? 0 : d.getIntrinsicHeight();
        if (dh <= 0 || dw <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Fill the available width and keep the drawable's aspect ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 and a 400x300 drawable give a height of 1080*300/400 = 810.
        int height = width * dh / dw;
        setMeasuredDimension(width, height);
    }
}
