/*
 * Strategy that pulls gestures from a blocking queue to produce one recognized result, and reports
 * which category of recognition it handles.
 */
package com.dalrivo.framework.recognition.strategy;

import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureCategory;
import com.dalrivo.framework.recognition.RecognitionException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeoutException;

public interface GestureStrategy {

    Gesture collect(BlockingQueue<Gesture> queue) throws RecognitionException, TimeoutException;

    GestureCategory getCategory();
}
