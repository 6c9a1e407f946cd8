/*
 * Animates a line graph by redrawing a whole wave path into an offscreen bitmap on each animator
 * frame and painting that bitmap in onDraw. setSize must come before start, since drawWave reads
 * the bitmap and its canvas.
 */
package com.melnovio.netmaster.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a wave into a bitmap of the set size, left to right over the time given to start.
 */
public class DrawBitmapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public DrawBitmapView(Context context) {
        this(context, null);
    }

    public DrawBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSize(int width, int height) {
        // Each call replaces the bitmap, which is drawn at its own size from the top left and not
        // scaled to the view.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    public void start(long duration) {
        // With no interpolator set, ValueAnimator's default accelerate-decelerate curve makes the
        // wave grow slowly at both ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawWave((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Two periods of a sine wave across the width, drawn up to the given fraction of it.
     */
    private void drawWave(float fraction) {
        int width = bitmap.getWidth();
        float middle = bitmap.getHeight() / 2f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 1; x <= width * fraction; x++) {
            // Four pi over the width gives two periods, and y is subtracted because canvas y grows
            // downward, so the wave rises first. With width 200, x = 25 gives sin(pi/2) = 1 and y
            // = 0.4 of the middle.
            path.lineTo(x, middle - middle * 0.6f * (float) Math.sin(x * 4 * Math.PI / width));
        }
        // Clearing before each draw leaves only the current path, which already holds all the
        // earlier points.
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmapCanvas.drawPath(path, paint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
