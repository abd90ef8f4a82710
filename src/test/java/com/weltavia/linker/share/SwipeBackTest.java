/*
 * Checks swipe-to-close on TestSwipeActivity by feeding synthetic touch streams to its decor view.
 * A drag from x 10 to a fifth of the width must leave the screen open, and a drag to three
 * quarters of the width must finish it.
 */
package com.weltavia.linker.share;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.weltavia.baseui.activity.TestSwipeActivity;
import com.weltavia.linker.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swiping from the left edge closes TestSwipeActivity; a short drag does not. */
public class SwipeBackTest extends AppTest {

    @Test
    public void swipeFromTheEdgeClosesTheScreen() {
        TestSwipeActivity a = Robolectric.buildActivity(TestSwipeActivity.class).setup().visible().get();
        // Idling the main looper lets layout run so that the decor view has a real width; the
        // assertion stops a zero width from turning both drags into no movement.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth();
        assertTrue(w > 0);

        drag(decor, 10, w / 5);
        assertFalse(a.isFinishing());

        drag(decor, 10, w * 3 / 4);
        assertTrue(a.isFinishing());
    }

    /**
     * Sends a down event, five evenly spaced moves 10 ms apart and an up event at 60 ms, all at y
     * 300; for example, a drag from 10 to 810 moves through 170, 330, 490, 650 and 810.
     */
    private static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
