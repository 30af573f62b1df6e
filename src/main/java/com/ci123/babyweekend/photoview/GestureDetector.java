/*
 * Interface for a touch detector that reports gestures to a listener.
 */
package com.ci123.babyweekend.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

}
