/*
 * Draws a speedometer: a faint full track, a white arc up to the needle's angle, a tick at each
 * mark, and text from setSpeed and setAverage. setSpeed turns bytes per second into the label,
 * through formatSpeed, and into the angle, through speedToDegree. setDegree alone moves the needle
 * without changing the text.
 */
package com.melnovio.netmaster.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A speed dial: a 240 degree arc from the lower left with a tick at each mark, a needle, the
 * speed in the middle and the average below it. Marks are evenly spaced, so the scale is finer
 * at low speeds.
 */
public class SpeedTestView extends View {
    /**
     * Bytes per second in 1024-based units: 64 << 10 is 64 KB/s and 50 << 20 is 50 MB/s, the top
     * of the dial.
     */
    private static final long[] MARKS = {0, 64 << 10, 128 << 10, 256 << 10, 512 << 10, 1 << 20, 5 << 20,
            10 << 20, 50 << 20};
    /**
     * Angles follow the canvas, with 0 to the right and growing clockwise: 150 is the lower left,
     * and 150 + 240 ends at 30, the lower right. Nine marks leave eight gaps, so STEP is 30
     * degrees.
     */
    private static final float START = 150, SWEEP = 240, STEP = SWEEP / (MARKS.length - 1);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private String[] speed = {"0", "B/s"};
    private String[] average;
    private float degree;

    public SpeedTestView(Context context) {
        this(context, null);
    }

    public SpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows the speed in bytes per second and points the needle at it.
     */
    public void setSpeed(long speed) {
        this.speed = formatSpeed(speed);
        setDegree(speedToDegree(speed));
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setAverage(String[] average) {
        this.average = average;
        invalidate();
    }

    /**
     * Linear between neighbouring marks: 96 KB/s is halfway from the first to the second mark.
     */
    public float speedToDegree(long speed) {
        for (int i = 1; i < MARKS.length; i++) {
            if (speed < MARKS[i]) {
                // Counts the whole gaps passed, adds the fraction of the current gap and
                // multiplies by STEP. 96 KB/s, which is 98304, lies halfway from 64 KB/s to 128
                // KB/s, so it gives (1 + 0.5) * 30 = 45 degrees.
                return (i - 1 + (float) (speed - MARKS[i - 1]) / (MARKS[i] - MARKS[i - 1])) * STEP;
            }
        }
        // 50 MB/s or more pins the needle at the end of the arc.
        return SWEEP;
    }

    /**
     * The value with one decimal and its unit: 1536 gives {"1.5", "KB/s"}.
     */
    public String[] formatSpeed(long speed) {
        if (speed < 1024) {
            return new String[]{String.valueOf(speed), "B/s"};
        }
        // DecimalFormat follows the default locale, so 1536 shows as 1.5 or 1,5 depending on the
        // device.
        DecimalFormat format = new DecimalFormat("0.0");
        if (speed < 1024 * 1024) {
            return new String[]{format.format(speed / 1024.0), "KB/s"};
        }
        return new String[]{format.format(speed / 1024.0 / 1024), "MB/s"};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is centred on the oval, so pulling the radius in by its width keeps the arc
        // inside the view.
        float radius = Math.min(cx, cy) - arcPaint.getStrokeWidth();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setColor(0x33ffffff);
        canvas.drawArc(oval, START, SWEEP, false, arcPaint);
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(oval, START, degree, false, arcPaint);
        for (int i = 0; i < MARKS.length; i++) {
            drawRadius(canvas, cx, cy, START + i * STEP, radius * 0.8f, radius * 0.88f);
        }
        // The needle shares the arc's start, so degree 0 points to the lower left.
        drawRadius(canvas, cx, cy, START + degree, 0, radius * 0.75f);
        textPaint.setTextSize(28 * density);
        canvas.drawText(speed[0], cx, cy + radius * 0.45f, textPaint);
        textPaint.setTextSize(12 * density);
        canvas.drawText(speed[1], cx, cy + radius * 0.6f, textPaint);
        if (average != null) {
            canvas.drawText(average[0] + " " + average[1], cx, cy + radius * 0.95f, textPaint);
        }
    }

    private void drawRadius(Canvas canvas, float cx, float cy, float angle, float from, float to) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        canvas.drawLine(cx + cos * from, cy + sin * from, cx + cos * to, cy + sin * to, textPaint);
    }
}
