/*
 * Custom view that draws one ring per page in a row and fills the ring of the current page. It
 * sizes itself from count and radius. setCirclePoints sets both values and asks for a new layout
 * only when the count, and so the width, changes. Colours come from two paints that the setters
 * change before a redraw.
 */
package com.bin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of ring-shaped dots, one per page; the current page's dot is also filled.
 */
public class CircleIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 3dp, and the stroke width below is 1dp, both converted to pixels by the
        // screen density.
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * A change in current only needs a redraw. A change in count also changes the measured width,
     * so it needs requestLayout.
     */
    public void setCirclePoints(int count, int current) {
        boolean resize = count != this.count;
        this.count = count;
        this.current = current;
        if (resize) requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each ring takes 2r and each gap 2r, so the row spans 4r·count − 2r. The stroke width is
        // added so that half a stroke fits at each end. With density 2 (r = 6) and 3 dots this
        // gives 72 − 12 + 2 = 62 px. With count 0 the sum is negative, which is why Math.max
        // clamps it.
        int w = (int) (count * 4 * radius - 2 * radius + strokePaint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) return;
        float cy = getHeight() / 2f;
        // Starting x centres the whole row in the view and then moves to the first ring's centre,
        // one radius in.
        float x = (getWidth() - (count * 4 * radius - 2 * radius)) / 2f + radius;
        for (int i = 0; i < count; i++, x += 4 * radius) {
            // The fill is drawn before the ring, so the ring stays on top of it. A current outside
            // 0..count−1 fills no ring.
            if (i == current) canvas.drawCircle(x, cy, radius, fillPaint);
            canvas.drawCircle(x, cy, radius, strokePaint);
        }
    }
}
