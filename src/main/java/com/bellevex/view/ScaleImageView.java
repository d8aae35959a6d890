/*
 * Lets the framework measure the width first, then replaces the height from the stored image size;
 * until a size is set, the normal ImageView measurement stands.
 */
package com.bellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows the aspect ratio of the image size it is given, at the width
 * it is measured to.
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // requestLayout makes the new ratio apply on the next layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            // Integer math that ignores heightMeasureSpec: width 360 for an 800 x 600 image gives
            // 360 * 600 / 800 = 270.
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        }
    }
}
