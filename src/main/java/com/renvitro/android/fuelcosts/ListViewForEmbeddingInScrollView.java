/*
 * A ListView that always measures with an AT_MOST height of Integer.MAX_VALUE >> 4. It therefore
 * reports the height of all its items rather than only what fits, and leaves the scrolling to an
 * enclosing scroll view.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForEmbeddingInScrollView extends ListView {

    public ListViewForEmbeddingInScrollView(Context context) {
        super(context);
    }

    public ListViewForEmbeddingInScrollView(Context context, AttributeSet attrs) {
           super(context, attrs);
    }

    public ListViewForEmbeddingInScrollView(Context context, AttributeSet attrs, int defStyle) {
           super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {    
          // The shift keeps the size inside the bits MeasureSpec leaves for size. Unlike the grid
          // variant, this applies whatever the layout height is.
          int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4, MeasureSpec.AT_MOST); 
          super.onMeasure(widthMeasureSpec, expandSpec); 
    }
}
