/*
 * Lets a floating window be dragged by updating its WindowManager layout parameters from raw touch
 * offsets, and reports a tap through performClick. attachToWindow must be called first; until
 * then, touches get FrameLayout's usual handling.
 */
package com.melnovio.netmaster.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Root of an overlay window: a drag moves the window, a tap is a click.
 */
public class MovableLayout extends FrameLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public MovableLayout(Context context) {
        super(context);
    }

    public MovableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called after the layout was added to the window manager with these parameters.
     */
    public void attachToWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (windowManager == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves with the window, which
                // would shift view-local coordinates.
                downX = event.getRawX();
                downY = event.getRawY();
                // The window manager keeps the window on screen, so a larger x starts at the edge.
                startX = Math.min(layoutParams.x, getResources().getDisplayMetrics().widthPixels - getWidth());
                startY = layoutParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // 8 dp on either axis, the rule by which the window's touch listener tells a drag from a tap.
                float slop = 8 * getResources().getDisplayMetrics().density;
                if (!dragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    // Once the slop is passed, the gesture stays a drag until the next down, even
                    // if the finger comes back.
                    dragging = true;
                }
                if (dragging) {
                    // At density 2 the slop is 16 px: a down at raw x 100 and a move to 130 give
                    // dx 30, so a window starting at x 50 goes to 80.
                    layoutParams.x = startX + (int) dx;
                    layoutParams.y = startY + (int) dy;
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                break;
        }
        // Consuming every event keeps the move and up events of this gesture coming here.
        return true;
    }
}
