/*
 * Callbacks for drag offsets, fling velocities, and pinch scale around a focus point.
 */
package com.ci123.babyweekend.photoview;

public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
