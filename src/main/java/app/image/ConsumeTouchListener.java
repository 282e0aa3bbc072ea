/*
 * Reports every touch event as consumed, so the view's own onTouchEvent does not run.
 */
package app.image;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}
}
