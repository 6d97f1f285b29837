/*
 * Fires a listener once each interval of accumulated frame time while running, optionally
 * repeating; update must be called every frame.
 */
package app.game2;

public class CountdownTimer {
	private float remaining;
	private TimerListener listener;
	private boolean repeating = false;
	private boolean running = false;
	
	private float elapsed = 0;
	private float interval;
	public CountdownTimer(float interval, TimerListener listener) {
		this.interval = interval;
		this.listener = listener;
	}

	public boolean isRunning() {
		return running;
	}
	public void setRepeating(boolean value) {
		repeating = value;
	}

	public void start() {
		this.elapsed = 0.0f;
		this.running = true;
	}

	public void stop() {
		this.running = false;
	}

	
	public void update(float deltaTime) {
		if (!running) {
			return;
		}
		// While remaining time is positive, it is used up first and elapsed does not advance.
		if (remaining > 0) {
			remaining -= deltaTime;
			return;
		}
		elapsed += deltaTime;
		if (elapsed < interval) {
			return;
		}
		// Elapsed resets to zero rather than carrying over: with interval 2 and 1.5-second steps,
		// it fires at 3.0 and drops the extra 1.0.
		elapsed = 0.0f;
		if (listener != null) {
			listener.onElapsed(this);
		}
		if (!repeating) {
			stop();
		}
	}
	public static interface TimerListener {
		public void onElapsed(CountdownTimer timer);
	}
}
