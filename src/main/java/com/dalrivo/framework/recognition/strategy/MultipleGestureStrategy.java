/*
 * Collects gestures from the queue into a single GestureChain while the recognizer is alive. It
 * stops on a poll timeout, a sentinel, or when the size cap is reached, and returns the chain as
 * one gesture.
 */
package com.dalrivo.framework.recognition.strategy;

import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureCategory;
import com.dalrivo.framework.recognition.GestureChain;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.RecognitionException;
import com.dalrivo.framework.recognition.SentinelGesture;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MultipleGestureStrategy implements GestureStrategy {
    
    /**
     * Cap on chain length; the no-argument constructor uses Integer.MAX_VALUE, which leaves the
     * chain effectively uncapped.
     */
    private final int maxGestures;
    
    public MultipleGestureStrategy() {
        this.maxGestures = Integer.MAX_VALUE;
    }
    
    public MultipleGestureStrategy(int maxGestures) {
        this.maxGestures = maxGestures;
    }

    @Override
    public Gesture collect(BlockingQueue<Gesture> queue) throws RecognitionException, TimeoutException {
        final GestureChain gc = new GestureChain();
        
        final GestureRecognizer recognizer = GestureRecognizer.getInstance();
        while (recognizer.isAlive()) {
            try {
                // Each poll waits only the recognizer's remaining time, so a null result means the
                // window has expired.
                Gesture g = queue.poll(recognizer.getRemainingTime(), TimeUnit.MILLISECONDS);
                if (g == null) {
                    break;
                }
                // A sentinel ends collection and is not added to the chain.
                if (g instanceof SentinelGesture) {
                    break;
                }
                gc.add(g);
                
                if (gc.size() >= maxGestures) {
                    break;
                }
                
            } catch (InterruptedException e) {
                // An interruption is wrapped as a RecognitionException.
                throw new RecognitionException(e);
            }
        }
        
        // Finishing with nothing collected, including when the recognizer was not alive at the
        // start, is reported as a timeout.
        if (gc.isEmpty()) {
            throw new TimeoutException("No gesture found");
        }
        
        return gc;
    }

    @Override
    public GestureCategory getCategory() {
        return GestureCategory.MULTIPLE;
    }

}
