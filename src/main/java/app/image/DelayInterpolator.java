package app.image;

import android.view.animation.Interpolator;

/**
 * Stays at 0 until {@code threshold}, then maps the progress linearly using {@code offset}.
 */
public final class DelayInterpolator implements Interpolator {
	public final float threshold;
	public final float offset;

	public DelayInterpolator(float threshold, float offset) {
		this.threshold = threshold;
		this.offset = offset;
	}

	@Override
	public final float getInterpolation(float x) {
		float time;

		if (x < this.threshold) {
			time = 0f;
		} else {
			// The threshold and offset are separate fields, so the output at the threshold is 0
			// only when the two are equal.
			time = (x - this.offset) / (1f - this.offset);
		}

		return time;
	}
}
