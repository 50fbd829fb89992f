/*
 * Takes exactly one gesture from the queue, blocking with no timeout, and rejects a sentinel or a
 * repeat of the gesture it last returned.
 */
package com.dalrivo.framework.recognition.strategy;

import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureCategory;
import com.dalrivo.framework.recognition.RecognitionException;
import com.dalrivo.framework.recognition.SentinelGesture;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;

public class SingleGestureStrategy implements GestureStrategy {

    /**
     * Held weakly, so the last gesture can be garbage-collected; once the reference clears, the
     * repeat check no longer matches.
     */
    private WeakReference<Gesture> lastGesture;
    
    @Override
    public Gesture collect(BlockingQueue<Gesture> queue) throws RecognitionException {
        try {
            Gesture g = queue.take();
            if (g == null || g instanceof SentinelGesture) {
                throw new RecognitionException("No gesture found");
            }
            
            // A gesture equal to the one last returned is rejected, and lastGesture is left
            // unchanged.
            if(lastGesture != null && g.equals(lastGesture.get())){
                throw new RecognitionException();
            }
            
            lastGesture = new WeakReference<Gesture>(g);

            return g;
        } catch (InterruptedException e) {
            // An interruption while waiting is wrapped as a RecognitionException.
            throw new RecognitionException(e);
        }
    }

    @Override
    public GestureCategory getCategory() {
        return GestureCategory.SINGLE;
    }

}
