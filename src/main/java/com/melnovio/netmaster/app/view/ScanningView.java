/*
 * A layered radar view: three full-size images stacked as background, middle and rotating sweep,
 * with light points drawn over them. startScan runs an endless animator whose angle both rotates
 * the sweep image and sets each point's fade in dispatchDraw. stopScan, or detaching from the
 * window, cancels it and hides the points.
 */
package com.melnovio.netmaster.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnovio.netmaster.R;

/**
 * A radar: a background image, a middle icon and a sweep that turns while scanning. Points light
 * up as the sweep passes them and fade over the following turn.
 */
public class ScanningView extends FrameLayout {
    /**
     * Each point is {angle in degrees, distance as a fraction of half the smaller side}. Angle 0
     * lies to the right of the centre and grows clockwise, like the sweep image's rotation.
     */
    private static final float[][] POINTS = {{40, 0.3f}, {160, 0.6f}, {280, 0.45f}};
    private final ImageView bg, mid, fg;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator sweep;
    private boolean showPoint = true;
    private float angle;

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bg = addImage(R.drawable.boost_bg);
        // Resource 0 leaves the middle image empty until setMidBgResource is called; the order of
        // adding puts the sweep on top.
        mid = addImage(0);
        fg = addImage(R.drawable.scanning_view_sweep);
        pointPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    private ImageView addImage(int res) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(res);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return image;
    }

    public ImageView getBg() {
        return bg;
    }

    public ImageView getMid() {
        return mid;
    }

    public ImageView getFg() {
        return fg;
    }

    public void setBgResource(int res) {
        bg.setImageResource(res);
    }

    public void setMidBgResource(int res) {
        mid.setImageResource(res);
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    /**
     * One turn every two seconds until stopScan.
     */
    public void startScan() {
        // Stopping first keeps a second start from leaving two animators writing angle.
        stopScan();
        sweep = ValueAnimator.ofFloat(0f, 360f).setDuration(2000);
        sweep.setInterpolator(new LinearInterpolator());
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                fg.setRotation(angle);
                invalidate();
            }
        });
        sweep.start();
    }

    public void stopScan() {
        if (sweep != null) {
            sweep.cancel();
            sweep = null;
            // Redrawing with sweep null hides the points; the sweep image keeps its last rotation.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would keep running after the view leaves the window, so it is
        // cancelled here.
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the points appear over the images.
        super.dispatchDraw(canvas);
        if (sweep == null || !showPoint) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (float[] point : POINTS) {
            double rad = Math.toRadians(point[0]);
            // Alpha falls with how far the sweep has turned past the point. Angle 220 with a point
            // at 40 is 180 degrees past and gives alpha 127; angle 30 is 350 past and gives 7.
            pointPaint.setAlpha((int) (255 * (1 - ((angle - point[0] + 360) % 360) / 360)));
            canvas.drawCircle(getWidth() / 2f + (float) Math.cos(rad) * radius * point[1],
                    getHeight() / 2f + (float) Math.sin(rad) * radius * point[1], radius / 30, pointPaint);
        }
    }
}
