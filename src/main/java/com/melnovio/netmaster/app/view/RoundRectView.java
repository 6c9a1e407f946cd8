/*
 * A plain view that paints one rounded bar; callers move it with setRange and the view redraws
 * itself.
 */
package com.melnovio.netmaster.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with round ends covering the horizontal range set on it, in pixels.
 */
public class RoundRectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An ARGB colour with alpha 0x66, so what lies behind the bar shows through.
        paint.setColor(0x66ffffff);
    }

    public void setRange(float start, float end) {
        rect.left = start;
        rect.right = end;
        // Only left and right change here; top stays 0 and onDraw sets the bottom, so the bar
        // spans the full height.
        invalidate();
    }

    /**
     * Under a wrap_content parent the bar takes its minimum size, not all the room offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.bottom = getHeight();
        // A corner radius of half the height makes each end a half circle: a 20 px tall bar gets
        // 10 px radii.
        canvas.drawRoundRect(rect, getHeight() / 2f, getHeight() / 2f, paint);
    }
}
