/*
 * A GridView that, when its layout height is WRAP_CONTENT, measures with a very large AT_MOST
 * height. It therefore reports the full height of its rows instead of a scrollable slice, leaving
 * the scrolling to an enclosing scroll view.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForEmbeddingInScrollView extends GridView {
    boolean expanded = false;

    public GridViewForEmbeddingInScrollView(Context context) {
        super(context);
    }

    public GridViewForEmbeddingInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForEmbeddingInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that still fits. Fixed or MATCH_PARENT heights keep the parent's spec unchanged.
        int heightSpec = getLayoutParams().height == LayoutParams.WRAP_CONTENT ?
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) :
                heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
