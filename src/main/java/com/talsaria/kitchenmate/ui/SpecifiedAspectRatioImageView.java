/*
 * Image view whose height is its measured width divided by an aspect ratio, 1.6 unless changed.
 */
package com.talsaria.kitchenmate.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SpecifiedAspectRatioImageView extends AppCompatImageView {
    private float aspectRatio = 1.6f;

    public SpecifiedAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass decides the width; only the height is replaced, truncated to int: width
        // 800 at ratio 1.6 gives height 500.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        //noinspection SuspiciousNameCombination
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Without this, the new ratio would wait until some other change triggers a measure pass.
        requestLayout();
    }
}
