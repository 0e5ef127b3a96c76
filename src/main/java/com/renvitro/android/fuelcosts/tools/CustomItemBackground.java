package com.renvitro.android.fuelcosts.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;

// Background for layout items that has rounded corners and a stroked outline

public class CustomItemBackground extends PaintDrawable 
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strokeRect = new RectF();
    private final int strokeColor;
	Rect clippingRect = getBounds();

    public CustomItemBackground(int color, int stroke) 
    {
        super(color);
        this.strokeColor = stroke;
        setCornerRadius(10);
    }

    @Override
    public void draw(Canvas canvas) 
    {
        // draw the filled background
        super.draw(canvas);

        // detect size of this shape
        final Rect bounds = getBounds();

        // draw the outline stroke
        mPaint.setColor(this.strokeColor);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);

        strokeRect.set(bounds);

        clippingRect.right -= 8;
        clippingRect.bottom -= 8;

        canvas.save();
        canvas.clipRect(clippingRect);
        canvas.drawRoundRect(strokeRect, 13, 13, mPaint);
        canvas.restore();

        // draw the shading points at the top right and bottom left corners
        mPaint.setARGB(0xFF, 0x32, 0x32, 0x32);
        canvas.drawPoint(clippingRect.right-2, clippingRect.top, mPaint);
        canvas.drawPoint(clippingRect.left, clippingRect.bottom-2, mPaint);

        mPaint.setARGB(0xFF, 0x1E, 0x1E, 0x1E);
        canvas.drawPoint(clippingRect.right-1, clippingRect.top, mPaint);
        canvas.drawPoint(clippingRect.left, clippingRect.bottom-1, mPaint);

        mPaint.setARGB(0xFF, 0x14, 0x14, 0x14);
        canvas.drawPoint(clippingRect.right, clippingRect.top, mPaint);
        canvas.drawPoint(clippingRect.left, clippingRect.bottom, mPaint);

        clippingRect.right += 8;
        clippingRect.bottom += 8;
    }
}
