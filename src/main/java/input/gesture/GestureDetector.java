package input.gesture;

import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;

import com.badlogic.gdx.math.Vector2;

/**
 * Class that implements simple gesture detection. Currently supports tap (multiple touches), long
 * press, pan, zoom, pinch.
 * 
 */
public class GestureDetector extends InputAdapter {

	final GestureListener listener;

	final private VelocityTracker velocityTracker = new VelocityTracker();

	private float tapSquareWidth;
	private float tapSquareHeight;
	/**
	 * Stored in nanoseconds, unlike longPressDelay, which stays in seconds for Timer.schedule.
	 */
	private long tapCountInterval;
	private float longPressDelay;
	private long maxFlingDelay;

	private boolean tapPending;
	private int lastButton;
	private int lastPointer;
	private long pressTime;

	/** Holds the last touch x when a tap is pending. If the x changes beyond the tapSquare it is cancelled. */
	private float downX;

	/** Holds the last touch y when a tap is pending. If the y changes beyond the tapSquare it is cancelled. */
	private float downY;

	/** Holds the x position of the previews tap, to keep track of the tapCount. */
	private float lastTapX;

	/** Holds the y position of the previews tap, to keep track of the tapCount. */
	private float lastTapY;

	/** Holds the timestamp  in nanosecond of the last tap, to keep track of the tapCount. */
	private long lastTapTime;

	/** Keep track about how many taps where done within the tap interval. */
	private int tapCount;

	private boolean longPressed;
	boolean cancelled;
	Vector2 pointer1 = new Vector2();
	private final Vector2 pointer2 = new Vector2();
	private final Vector2 lastPointer1 = new Vector2();
	private final Vector2 lastPointer2 = new Vector2();
	private boolean pinching;

	private final Timer.Task longPressTask = new Timer.Task() {
		@Override
		public void run () {
			// Runs on the timer. A true result sets cancelled, so drags and the touch-up of this
			// gesture are then ignored.
			if (!cancelled) cancelled = listener.longPress(pointer1.x, pointer1.y);
		}
	};

	/**
	 * @param tapSquareWidth distance in pixels a touch can wander before it is no longer considered a tap, will be treated as a drag.
	 * @param tapSquareHeight distance in pixels a touch can wander before it is no longer considered a tap, will be treated as a drag.
	 * @param tapCountInterval time in s between taps to count as a multi tap.
	 * @param longPressDelay time in s before a touch down gesture is considered a long press.
	 * @param maxFlingDelay maximum time in s between the last movement and a touch up for a fling to be detected.
	 * @param listener The {@link GestureListener}.
	 */
	public GestureDetector (float tapSquareWidth, float tapSquareHeight, float tapCountInterval, float longPressDelay,
		float maxFlingDelay, GestureListener listener) {
		// This is the only null check. The other callbacks use listener without checking it.
		if (listener == null) throw new IllegalArgumentException("listener cannot be null.");

		this.tapSquareWidth = tapSquareWidth;
		this.tapSquareHeight = tapSquareHeight;
		// Seconds to nanoseconds, to match the TimeUtils.nanoTime differences it is compared
		// against. For example, 0.4 s becomes 400,000,000.
		this.tapCountInterval = (long)(tapCountInterval * 1000000000f);
		this.longPressDelay = longPressDelay;
		this.maxFlingDelay = (long)(maxFlingDelay * 1000000000f);
		this.listener = listener;
	}

	/** Convenience constructor using the same tap square size for width and height. */
	public GestureDetector (float tapSquareSize, float tapCountInterval, float longPressDelay, float maxFlingDelay,
		GestureListener listener) {
		this(tapSquareSize, tapSquareSize, tapCountInterval, longPressDelay, maxFlingDelay, listener);
	}

	/**
	 * The comparison is strict and each axis is checked on its own. A move of exactly
	 * tapSquareWidth on x leaves the square.
	 */
	private boolean isWithinTapSquare (float x, float y, float pivotX, float pivotY) {
		return Math.abs(x - pivotX) < tapSquareWidth && Math.abs(y - pivotY) < tapSquareHeight;
	}

	/** Cancels any tap, long press, pan, or fling in progress. */
	public void cancel () {
		longPressTask.cancel();
		cancelled = true;
	}

	public boolean isLongPressed () {
		return longPressed;
	}

	/**
	 * This does not clear cancelled, pinching or the tap count.
	 */
	public void reset () {
		pressTime = 0;
		longPressed = false;
		tapPending = false;
		velocityTracker.lastTime = 0;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		return onTouchDown(x, y, pointer, button);
	}

	public boolean onTouchDown (float x, float y, int pointer, int button) {
		// Only pointers 0 and 1 are tracked. Any further finger is reported as unhandled.
		if (pointer > 1) return false;

		// Start new gesture
		if (pointer == 0) {
			pointer1.set(x, y);
			long time = Gdx.input.getCurrentEventTime();
			pressTime = time;
			velocityTracker.start(x, y, time);
			// If pointer 0 goes down while pointer 1 is still held, this falls through to the
			// pinch setup below.
			if (!Gdx.input.isTouched(1)) {
				// A tap can only start when no second pointer is down.
				tapPending = true;
				pinching = false;
				cancelled = false;
				this.downX = x;
				this.downY = y;
				// The check keeps a still-pending long press from being scheduled twice.
				if (!longPressTask.isScheduled()) Timer.schedule(longPressTask, longPressDelay);
				return listener.touchDown(x, y, pointer, button);
			}
		} else {
			pointer2.set(x, y);
		}

		// A second pointer cancels being able to get a tap or long press.
		tapPending = false;
		pinching = true;
		// Snapshots the start positions. pinch and zoom compare against these for the whole pinch.
		lastPointer1.set(pointer1);
		lastPointer2.set(pointer2);
		longPressTask.cancel();
		return listener.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return onTouchDragged(x, y, pointer);
	}

	public boolean onTouchDragged (float x, float y, int pointer) {
		if (pointer > 1) return false;

		// After a cancel or a handled long press, drags are dropped until a new gesture starts.
		if (cancelled) return false;

		if (pointer == 0)
			pointer1.set(x, y);
		else
			pointer2.set(x, y);

		// handle pinch zoom
		if (pinching) {
			if (listener != null) {
				boolean result = listener.pinch(lastPointer1, lastPointer2, pointer1, pointer2);
				// Both callbacks run on every drag. The result is true if either one handles it.
				// zoom gets the starting and current finger distances.
				result |= listener.zoom(lastPointer1.dst(lastPointer2), pointer1.dst(pointer2));
				return result;
			}
			return false;
		}

		// update tracker
		velocityTracker.addSample(x, y, Gdx.input.getCurrentEventTime());

		// check if we are still tapping.
		if (tapPending && !isWithinTapSquare(x, y, downX, downY)) {
			longPressTask.cancel();
			tapPending = false;
		}

		// if we have left the tap square, we are panning
		if (!tapPending) {
			// Here longPressed marks an active pan. onTouchUp uses it to send panStop.
			longPressed = true;
			// The deltas are the movement since the previous sample, not since touch-down.
			return listener.pan(x, y, velocityTracker.deltaX, velocityTracker.deltaY);
		}

		return false;
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		return onTouchUp(x, y, pointer, button);
	}

	public boolean onTouchUp (float x, float y, int pointer, int button) {
		if (pointer > 1) return false;

		// check if we are still tapping.
		if (tapPending && !isWithinTapSquare(x, y, downX, downY)) tapPending = false;

		// Captured before clearing, because panStop below depends on the old value.
		boolean wasLongPressed = longPressed;
		longPressed = false;
		longPressTask.cancel();

		if (cancelled) return false;

		if (tapPending) {
			// handle taps
			if (lastButton != button || lastPointer != pointer || TimeUtils.nanoTime() - lastTapTime > tapCountInterval
				|| !isWithinTapSquare(x, y, lastTapX, lastTapY)) tapCount = 0;
			tapCount++;
			lastTapTime = TimeUtils.nanoTime();
			lastTapX = x;
			lastTapY = y;
			lastButton = button;
			lastPointer = pointer;
			pressTime = 0;
			return listener.tap(x, y, tapCount, button);
		}

		if (pinching) {
			// end pinching
			pinching = false;
			listener.pinchStop();
			// Marks the finger still down as panning, so its later touch-up sends panStop. The
			// tracker restarts from that finger's position.
			longPressed = true;
			// handle pinch fling
			if (pointer == 0)
				velocityTracker.start(pointer2.x, pointer2.y, Gdx.input.getCurrentEventTime());
			else
				velocityTracker.start(pointer1.x, pointer1.y, Gdx.input.getCurrentEventTime());
			// The touch-up that ends a pinch never produces a fling.
			return false;
		}

		boolean handled = false;
		if (wasLongPressed && !this.longPressed) handled = listener.panStop(x, y, pointer, button);
		pressTime = 0;
		long time = Gdx.input.getCurrentEventTime();
		// A fling needs the last sample to be within maxFlingDelay of the lift. With 0.15 s,
		// lifting 200 ms after the last drag gives no fling.
		if (time - velocityTracker.lastTime < maxFlingDelay) {
			velocityTracker.addSample(x, y, time);
			// fling is called before the || so it runs even when panStop already handled the
			// event.
			handled = listener.fling(velocityTracker.getVelocityX(), velocityTracker.getVelocityY(), button) || handled;
		}

		return handled;
	}

	/**
	 * Keeps the last windowSize movement deltas and time gaps in ring buffers. Velocity is the
	 * average delta divided by the average gap.
	 */
	static class VelocityTracker {

		int sampleCount;
		float lastX, lastY;
		float deltaX, deltaY;
		long lastTime;
		int windowSize;
		float[] xHistory;
		float[] yHistory;
		long[] timeHistory;

		public VelocityTracker () {
			windowSize = 10;
			xHistory = new float[windowSize];
			yHistory = new float[windowSize];
			timeHistory = new long[windowSize];
		}

		private float averageFloats(float[] values, int numSamples){
			float averageFloat = 0;
			// Until the window fills, only the first sampleCount slots are averaged. With no
			// samples the result is NaN, but the velocity getters return 0 first because the time
			// average is 0.
			int length = Math.min(windowSize, numSamples);

			for (int i = 0; i < length; i++){
				averageFloat += values[i];
			}

			return averageFloat / length;
		}

		private long averageLongs(long[] values, int numSamples){
			long averageLong = 0;

			int length = Math.min(windowSize, numSamples);

			for (int i = 0; i < length; i++){
				averageLong += values[i];
			}

			if (length == 0) return 0;
			return averageLong / length;
		}

		public float getVelocityX () {
			float velocityX = averageFloats(xHistory, sampleCount);

			// Example: an average dx of 12 px and an average gap of 16,000,000 ns (0.016 s) give
			// 750 px/s.
			float timeInSeconds = averageLongs(timeHistory, sampleCount) / 1000000000.0f;

			if (timeInSeconds == 0) return 0;

			velocityX /= timeInSeconds;
			return velocityX;
		}

		public float getVelocityY () {
			float velocityY = averageFloats(yHistory, sampleCount);

			float timeInSeconds = averageLongs(timeHistory, sampleCount) / 1000000000.0f;

			if (timeInSeconds == 0) return 0;

			velocityY /= timeInSeconds;
			return velocityY;
		}

		public void start (float x, float y, long timeStamp) {
			lastX = x;
			lastY = y;
			deltaX = 0;
			deltaY = 0;
			sampleCount = 0;
			for (int i = 0; i < windowSize; i++) {
				xHistory[i] = 0;
				yHistory[i] = 0;
				timeHistory[i] = 0;
			}
			lastTime = timeStamp;
		}

		public void addSample (float x, float y, long timeStamp) {
			deltaX = x - lastX;
			deltaY = y - lastY;
			lastX = x;
			lastY = y;
			// The gap is measured from the previous sample, or from the start time for the first
			// sample.
			long timeStampDiff = timeStamp - lastTime;
			lastTime = timeStamp;

			// Ring index. The eleventh sample overwrites slot 0.
			int index = (sampleCount) % windowSize;

			xHistory[index] = deltaX;
			yHistory[index] = deltaY;
			timeHistory[index] = timeStampDiff;

			sampleCount++;
		}

	}

	public static interface GestureListener {
		/**
		 * Called when a tap occured. A tap happens if a touch went down on the screen and was lifted again without moving too much.
		 * @param x The x coordinate
		 * @param y The y coordinate
		 * @param count the number of taps.
		 * @param button the button
		 */
		public boolean tap (float x, float y, int count, int button);

		/**
		 * Called when the user performs a long press
		 * @param x The x coordinate
		 * @param y The y coordinate
		 * @return Whether the long press was handled.
		 */
		public boolean longPress (float x, float y);

		/**
		 * Called when a fling gesture was done.
		 * @param velocityX The velocity on x in s
		 * @param velocityY The velocity on y in s
		 * @param button the button
		 * @return whether the fling was handled.
		 */
		public boolean fling (float velocityX, float velocityY, int button);

		/**
		 * Called when the mouse or finger was dragged.
		 * @param x The x coordinate of the last touch 
		 * @param y
		 * @param deltaX The difference in pixels to the last drag event on x.
		 * @param deltaY The difference in pixels to the last drag event on y.
		 * @return whether the pan was handled.
		 */
		public boolean pan (float x, float y, float deltaX, float deltaY);

		/**
		 * Sent on touch-up after a pan, including the finger left down after a pinch.
		 */
		public boolean panStop(float x, float y, int pointer, int button);

		public boolean zoom (float initialDistance, float distance);

		/**
		 * Called when a user performs a pinch zoom gesture. 
		 * 
		 * @param initialPointer1 The coordinates of the first touch at the beginning of the gesture.
		 * @param initialPointer2 The coordinates of the second touch at the beginning of the gesture.
		 * @param pointer1 The current coordinates of the first touch.
		 * @param pointer2 The current cordinates of the second touch.
		 * @return whether the pinch was handled.
		 */
		public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

		public void pinchStop();

		public boolean touchDown(float x, float y, int pointer, int button);

	}

	/**
	 * Every callback does nothing and returns false. Subclasses override only the ones they need.
	 */
	static public class GestureAdapter implements GestureListener {

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean tap (float x, float y, int count, int button) {
			return false;
		}

		@Override
		public boolean longPress (float x, float y) {
			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			return false;
		}

		@Override
		public boolean pan (float x, float y, float deltaX, float deltaY) {
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom (float initialDistance, float distance) {
			return false;
		}

		@Override
		public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		public void pinchStop(){}
	}
}
