/*
 * Contract for turning MotionEvents passed to onTouchEvent into callbacks on a registered
 * OnGestureListener.
 */
package com.raltavel.hdsale.Tool;

import android.view.MotionEvent;

public interface GestureDetector {

    public void setOnGestureListener(OnGestureListener listener);

    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();
}
