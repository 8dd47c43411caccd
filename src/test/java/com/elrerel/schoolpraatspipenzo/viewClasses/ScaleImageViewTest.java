/*
 * Drives ScaleImageView with hand-built touch events inside a 200 by 200 FrameLayout and checks
 * its scale and laid-out edges. start() gives the view a 100 by 100 bitmap and sets the layout as
 * its container before the first layout pass. touch() advances a shared clock by 50 ms per event,
 * so each test is a timed gesture sequence covering double-tap zoom, dragging while zoomed, and
 * pinch limits.
 */
package com.elrerel.schoolpraatspipenzo.viewClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elrerel.AppTest;
import com.elrerel.schoolpraatspipenzo.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleImageViewTest {
    private FrameLayout layout;
    private ScaleImageView view;
    private long time;

    @Before
    public void start() {
        StartActivity activity = AppTest.start();
        layout = new FrameLayout(activity);
        view = new ScaleImageView(activity);
        layout.addView(view, new FrameLayout.LayoutParams(100, 100));
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.setLayout(layout);
        layout();
        time = SystemClock.uptimeMillis();
    }

    private void layout() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
    }

    /**
     * Each pair of values becomes one pointer, with ids 0, 1 and so on; touch(ACTION_MOVE, 0, 0,
     * 200, 200) makes a two-pointer move at (0,0) and (200,200).
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        view.onTouchEvent(MotionEvent.obtain(time - 50, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void doubleTap() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void doubleTapZoomsInAndBack() {
        float fitted = view.getScale();
        doubleTap();
        assertEquals(4f, view.getScale(), 0f);
        // A scale of 4 on a 100-pixel view gives 400 pixels of layout width.
        assertEquals(400, view.getLayoutParams().width);
        // The one-second gap keeps the second double tap from being joined to the taps of the
        // first.
        time += 1000;
        doubleTap();
        assertEquals(fitted, view.getScale(), 0f);
    }

    @Test
    public void dragPansWithinTheBounds() {
        doubleTap();
        layout();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        // A drag of +50 would put the left edge at 50, inside the container, so the test expects
        // it to stay at 0.
        assertEquals(0, view.getLeft());
        touch(MotionEvent.ACTION_MOVE, 50, 150);
        // From the down point at x 100 to x 50 is -50, and right is -50 + 400 = 350.
        assertEquals(-50, view.getLeft());
        assertEquals(350, view.getRight());
        // Past the right edge the image stops at the edge of the container.
        touch(MotionEvent.ACTION_MOVE, -1000, 150);
        assertEquals(-50, view.getLeft());
        assertEquals(200, view.getRight());
    }

    @Test
    public void pinchScaleStaysWithinItsLimits() {
        touch(MotionEvent.ACTION_DOWN, 90, 90);
        // Adding 0x100 sets pointer index 1 in the action's index bits, so this is a second finger
        // going down.
        touch(MotionEvent.ACTION_POINTER_DOWN + 0x100, 90, 90, 110, 110);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 200);
        // The fingers' distance grows from about 28 to about 1697, some 60 times, yet the test
        // expects the scale to stop at 4.
        touch(MotionEvent.ACTION_MOVE, -500, -500, 700, 700);
        assertEquals(4f, view.getScale(), 0f);
        // Closing the distance to about 1.4 and then 0 must not take the scale below 1.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 101, 101);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 100);
        assertTrue(view.getScale() >= 1f);
    }
}
