/*
 * Contract for an input source: accepts filters by device, and handle turns the intent into a
 * Gesture or throws UnknownInputException.
 */
package com.dalrivo.framework.recognition.input;

import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;

import com.dalrivo.framework.recognition.Gesture;

public interface InputHandler {

    Gesture handle(final Context context, final Intent intent) throws UnknownInputException;

    boolean accepts(InputDevice device);
}
