/*
 * Feeds raw touch events into a GestureDetector and records each listener callback as a string,
 * then compares the whole list. A headless libGDX app and a MockInput read the event time from a
 * static field set through at(), which gives the detector a controlled clock. The detector, event
 * list and latch are fields of the test object, so each test starts with fresh ones. The app and
 * the clock are shared by the whole class.
 */
package input.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;

public class GestureDetectorTest {
    /**
     * Nanoseconds in a millisecond; event times are in nanoseconds.
     */
    private static final long MS = 1000000L;
    private static HeadlessApplication app;
    private static long eventTime;
    private final List<String> events = new ArrayList<>();
    private final CountDownLatch longPressed = new CountDownLatch(1);

    /**
     * Every callback returns true to mark the event handled. longPress also counts down the latch
     * the long-press test waits on.
     */
    private final GestureDetector detector = new GestureDetector(20, 0.4f, 0.2f, 0.15f, new GestureDetector.GestureAdapter() {
        @Override public boolean tap(float x, float y, int count, int button) { events.add("tap " + count); return true; }
        @Override public boolean longPress(float x, float y) { events.add("longPress " + x + "," + y); longPressed.countDown(); return true; }
        @Override public boolean pan(float x, float y, float dx, float dy) { events.add("pan " + x + " " + dx); return true; }
        @Override public boolean panStop(float x, float y, int pointer, int button) { events.add("panStop"); return true; }
        @Override public boolean fling(float vx, float vy, int button) { events.add("fling " + Math.round(vx) + " " + Math.round(vy)); return true; }
        @Override public boolean pinch(Vector2 i1, Vector2 i2, Vector2 p1, Vector2 p2) { events.add("pinch " + i2 + " " + p2); return true; }
        @Override public boolean zoom(float initial, float distance) { events.add("zoom " + initial + " " + distance); return true; }
        @Override public void pinchStop() { events.add("pinchStop"); }
    });

    @BeforeClass
    public static void startApp() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Gdx.input = new MockInput() {
            @Override public long getCurrentEventTime() { return eventTime; }
        };
    }

    @AfterClass
    public static void stopApp() {
        app.exit();
    }

    private void at(long ms) {
        // For example, at(10) sets 1,010,000,000 ns.
        eventTime = 1000 * MS + ms * MS;
    }

    @Test
    public void tapsCountAndADragPansThenStopsAndFlings() {
        // Two quick taps at (10,10) and (12,10) count as taps 1 and 2. The drag from (0,0) pans by
        // 30 per step. The fling of 2000 is the 60 pixels covered in the 30 ms from touch-down to
        // release.
        at(0); detector.touchDown(10, 10, 0, 0);
        detector.touchUp(10, 10, 0, 0);
        detector.touchDown(12, 10, 0, 0);
        detector.touchUp(12, 10, 0, 0);
        detector.touchDown(0, 0, 0, 0);
        at(10); detector.touchDragged(30, 0, 0);
        at(20); detector.touchDragged(60, 0, 0);
        at(30); detector.touchUp(60, 0, 0, 0);
        assertEquals(Arrays.asList("tap 1", "tap 2", "pan 30.0 30.0", "pan 60.0 30.0", "panStop", "fling 2000 0"), events);
    }

    @Test
    public void longPressFiresAfterItsDelay() throws InterruptedException {
        // The long press comes from a delayed timer, so the latch is still at 1 right after
        // touchDown, and the test waits up to two seconds.
        detector.touchDown(5, 7, 0, 0);
        assertEquals(1, longPressed.getCount());
        assertTrue(longPressed.await(2, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("longPress 5.0,7.0"), events);
    }

    @Test
    public void twoPointersPinchAndZoomThenTheLastFingerStopsPanning() {
        at(0); detector.touchDown(0, 0, 0, 0);
        // Moving the second pointer from 100 to 200 doubles the spread and is reported as a zoom
        // from 100 to 200. Lifting that pointer returns false and stops the pinch. Releasing the
        // first pointer then gives panStop and a zero fling.
        detector.touchDown(100, 0, 1, 0);
        detector.touchDragged(200, 0, 1);
        assertFalse(detector.touchUp(200, 0, 1, 0));
        detector.touchUp(0, 0, 0, 0);
        assertEquals(Arrays.asList("pinch (100.0,0.0) (200.0,0.0)", "zoom 100.0 200.0", "pinchStop", "panStop", "fling 0 0"), events);
    }

    @Test
    public void cancelAndResetDropTheGestureInProgress() {
        at(0); detector.touchDown(0, 0, 0, 0);
        // After cancel, the drag and the release are not handled and add no events. After reset in
        // the middle of a drag, the pan already reported stays, but the release is not handled.
        detector.cancel();
        assertFalse(detector.touchDragged(50, 0, 0));
        assertFalse(detector.touchUp(50, 0, 0, 0));
        detector.touchDown(0, 0, 0, 0);
        at(10); detector.touchDragged(50, 0, 0);
        detector.reset();
        assertFalse(detector.touchUp(50, 0, 0, 0));
        assertEquals(Arrays.asList("pan 50.0 50.0"), events);
    }
}
