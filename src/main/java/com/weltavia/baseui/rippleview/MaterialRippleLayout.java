/*
 * Frame layout that draws a translucent circle growing from the last touch-down point over its
 * children. Each ACTION_DOWN records the point and the start time. dispatchDraw() draws the
 * children, then a circle sized by elapsed time, and keeps invalidating until DURATION has passed,
 * at which point the ripple is cleared.
 */
package com.weltavia.baseui.rippleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a ripple spreading from the touch point over its child while pressed.
 */
public class MaterialRippleLayout extends FrameLayout {
    /**
     * Length of one ripple in milliseconds.
     */
    private static final long DURATION = 300;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    /**
     * -1 means no ripple is running.
     */
    private long mStart = -1;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x33000000);
        setWillNotDraw(false);
        // Being clickable makes super.onTouchEvent() accept the down event, so this view keeps
        // getting the gesture.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mX = event.getX();
            mY = event.getY();
            mStart = System.currentTimeMillis();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStart < 0) {
            return;
        }
        // Example: 150ms after a touch in a 200x100 layout, progress is 0.5 and the radius is
        // max(200, 100) * 0.5 = 100px.
        float progress = (System.currentTimeMillis() - mStart) / (float) DURATION;
        if (progress >= 1) {
            mStart = -1;
            return;
        }
        canvas.drawCircle(mX, mY, Math.max(getWidth(), getHeight()) * progress, mPaint);
        // Each frame schedules the next one until progress reaches 1.
        invalidate();
    }
}
