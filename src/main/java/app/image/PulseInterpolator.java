/*
 * In mode 0, traces a sine pulse from 0 up to 1 and back to 0 by factor, then stays at 0. Any
 * other mode eases out to 1 by factor, then holds at 1.
 */
package app.image;

import android.view.animation.Interpolator;

public final class PulseInterpolator implements Interpolator {
	public final int mode;
	public final float factor;

	public PulseInterpolator(float factor, int mode) {
		this.mode = mode;
		this.factor = factor;
	}

	@Override
	public final float getInterpolation(float x) {
		switch (this.mode) {
			case 0:
				if (x <= this.factor) {
					x = (float) Math.sin(x / this.factor * Math.PI);
				} else {
					x = 0f;
				}
				return x;
			default:
				if (x < this.factor) {
					// With factor 0.5 and x 0.25, this gives 1 − 0.5² = 0.75.
					x = (float) (1f - Math.pow(1f - x / this.factor, 2d));
				} else {
					x = 1f;
				}
				return x;
		}
	}
}
