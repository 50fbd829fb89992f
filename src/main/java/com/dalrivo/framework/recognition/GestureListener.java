/*
 * Callback pair that receives a gesture when it is detected and when it is cleared.
 */
package com.dalrivo.framework.recognition;

public interface GestureListener {

    public void onGestureDetected(Gesture gesture);
    
    public void onGestureCleared(Gesture gesture);

}
