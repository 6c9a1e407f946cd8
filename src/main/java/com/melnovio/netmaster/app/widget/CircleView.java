/*
 * Draws one ring arc. setup sets its colour, width, start and optional track, and setAngle sets
 * its length in degrees.
 */
package com.melnovio.netmaster.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn clockwise up to an angle. A dial ring starts at the lower left, so 250 degrees
 * end at the lower right; other rings start at the top. A track shows the full ring faintly.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle = -90;
    private boolean showTrack;
    private int color;
    private int angle;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * width is the stroke width in dp.
     */
    public void setup(int color, int width, boolean dial, boolean showTrack) {
        this.color = color;
        this.showTrack = showTrack;
        // Canvas angles grow clockwise from the right, so -90 is twelve o'clock and 145 is the
        // lower left.
        startAngle = dial ? 145 : -90;
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the ring inside the view's bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (showTrack) {
            // The AND keeps the RGB and only the 0x40 bit of the alpha: an opaque 0xff2196f3
            // becomes 0x402196f3.
            paint.setColor(color & 0x40ffffff);
            canvas.drawArc(oval, 0, 360, false, paint);
        }
        // The track and the ring share one paint, so the ring's colour is set again after the
        // track.
        paint.setColor(color);
        canvas.drawArc(oval, startAngle, angle, false, paint);
    }
}
