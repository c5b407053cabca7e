/*
 * Lets a drawable object hand touch events within given bounds to a handler.
 */
package com.norrovio.android.ar.listener;

import android.graphics.Rect;
import android.view.MotionEvent;

public interface OnTouchListener {
	public Rect getBounds();
	
	public void onTouch(MotionEvent event);
}
