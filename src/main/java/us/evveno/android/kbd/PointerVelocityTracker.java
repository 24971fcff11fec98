package us.evveno.android.kbd;

import android.view.MotionEvent;

/**
 * Computes velocity in pixels per second given a stream of motion events.
 */
class PointerVelocityTracker {
	/**
	 * At most four samples are kept. Samples older than 200 ms relative to the newest one are
	 * dropped.
	 */
	private static final int HISTORY_SIZE = 4;
	private static final int MAX_AGE_MILLISECONDS = 200;

	final float[] historyX = new float[HISTORY_SIZE];
	final float[] historyY = new float[HISTORY_SIZE];
	final long[] historyTimes = new long[HISTORY_SIZE];

	float velocityY;
	float velocityX;

	/**
	 * History is kept in time order and ends at the first slot with time 0. For example, with
	 * times 100, 250, 300 and 350 and a new sample at 400, the sample at 100 is stale and is
	 * shifted out. If the history is full and nothing is stale, the oldest sample is dropped.
	 */
	private void addSample(float x, float y, long time) {
		int buffer = -1;

		final long[] historyTimes = this.historyTimes;
		int start = 0;
		while (start < HISTORY_SIZE && historyTimes[start] != 0) {
			if (historyTimes[start] < time - MAX_AGE_MILLISECONDS) {
				buffer = start;
			}
			start++;
		}
		if (start == HISTORY_SIZE && buffer < 0) {
			buffer = 0;
		}
		if (buffer == start) {
			buffer--;
		}

		final float[] historyX = this.historyX;
		final float[] historyY = this.historyY;

		// Drop the stale samples and make room for the new one.
		if (buffer >= 0) {
			final int shift = buffer + 1;
			final int remaining = HISTORY_SIZE - buffer - 1;
			System.arraycopy(historyX, shift, historyX, 0, remaining);
			System.arraycopy(historyY, shift, historyY, 0, remaining);
			System.arraycopy(historyTimes, shift, historyTimes, 0, remaining);
			start -= shift;
		}

		historyX[start] = x;
		historyY[start] = y;
		historyTimes[start] = time;
		// A sample time of 0 cannot be told apart from an empty slot.
		if ((start = start + 1) < HISTORY_SIZE) {
			historyTimes[start] = 0;
		}
	}

	/**
	 * Resets the tracker.
	 */
	public void clearSamples() {
		// Counting stops at the first zero time, so clearing slot 0 empties the whole history.
		historyTimes[0] = 0;
	}

	/**
	 * Equivalent to invoking {@link #computeVelocityCapped(int, float)} with a maximum
	 * velocity of {@link Float#MAX_VALUE}.
	 *
	 * @see #computeVelocityCapped(int, float)
	 * @param units
	 *            The units you would like the velocity in. A value of 1
	 *            provides pixels per millisecond, 1000 provides pixels per
	 *            second, etc.
	 */
    public void computeVelocity(int units) {
        computeVelocityCapped(units, Float.MAX_VALUE);
    }

	/**
	 * <p>Computes the velocity of the pointer given the recent motion history, with a limit
	 * on the magnitude of the velocity.</p><p>This version of the method can be used in
	 * conjunction with {@link #getVelocityX()} and {@link #getVelocityY()}.</p>
	 *
	 * @param units
	 *            The units you would like the velocity in. A value of 1
	 *            provides pixels per millisecond, 1000 provides pixels per
	 *            second, etc.
	 * @param maximumVelocity
	 *            The maximum velocity with which to cap the computed velocity values.
	 *
	 * @see #computeVelocity(int)
	 */
	public void computeVelocityCapped(int units, float maximumVelocity) {
		// Fewer than two samples, or samples that all share one time, give a velocity of 0.
		final float[] historyX = this.historyX;
		final float[] historyY = this.historyY;
		final long[] historyTimes = this.historyTimes;

		float fistX = historyX[0];
		float firstY = historyY[0];
		final long firstTime = historyTimes[0];

		float vx = 0.0f;
		float vy = 0.0f;

		int size = 0;
		while (size < HISTORY_SIZE && historyTimes[size] != 0) {
			size++;
		}

		// Velocities are measured relative to the first sample.
		int i = 1;
		while (i < size) {
			// Each velocity is measured from the first sample. Each new estimate is averaged with
			// the running value, so later samples weigh more. For example, x at 0, 10 and 30 at
			// times 0, 10 and 20, with units 1000, gives 1000 then 1500, and an average of 1250.
			int dt = (int) (historyTimes[i] - firstTime);
			if (dt != 0) {
				final float alpha = historyX[i] - fistX;
				float sampleVx = alpha / dt * units;
				// If the running value is exactly 0, the next estimate replaces it instead of
				// being averaged with it.
				if (vx != 0.0f) {
					sampleVx = (sampleVx + vx) * 0.5f;
				}
				final float beta = historyY[i] - firstY;
				float sampleVy = beta / dt * units;
				vx = sampleVx;
				if (vy == 0.0f) {
					vy = sampleVy;
				} else {
					vy = (vy + sampleVy) * 0.5f;
				}
			}
			i++;
		}

		// The cap limits the size of the velocity and keeps its sign.
		this.velocityX = vx < 0.0f ? Math.max(vx, -maximumVelocity) : Math.min(vx, maximumVelocity);
		this.velocityY = vy < 0.0f ? Math.max(vy, -maximumVelocity) : Math.min(vy, maximumVelocity);
	}

	/**
	 * Adds movement.
	 *
	 * @param event
	 *            The motion event.
	 */
	public void addMovement(final MotionEvent event) {
		// Batched historical samples are added oldest first, before the current position, so the
		// history stays in time order.
		final long time = event.getEventTime();
		final int size = event.getHistorySize();
		int i = 0;
		while (i < size) {
			addSample(event.getHistoricalX(i), event.getHistoricalY(i),
					event.getHistoricalEventTime(i));
			i++;
		}
		addSample(event.getX(), event.getY(), time);
	}

	/**
	 * Returns the last computed velocity. Assumes that {@link #computeVelocity(int)}
	 * has already been called.
	 *
	 * @return The previously computed X velocity.
	 */
    public float getVelocityX() {
        return velocityX;
    }

	/**
	 * Returns the last computed velocity. Assumes that {@link #computeVelocity(int)}
	 * has already been called.
	 *
	 * @return The previously computed Y velocity.
	 */
    public float getVelocityY() {
        return velocityY;
    }
}
