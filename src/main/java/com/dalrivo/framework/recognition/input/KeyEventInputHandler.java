/*
 * Turns media-button key events from any device not named AVRCP into long-press or short-click
 * gestures. Events it does not map, and canceled ones, raise UnknownInputException so
 * InputDispatcher skips them. A held key is reported once, when its long press starts, and its UP
 * is then dropped by comparing against the stored down time.
 */
package com.dalrivo.framework.recognition.input;

import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.LongPressGesture;
import com.dalrivo.framework.recognition.ShortClickGesture;

public class KeyEventInputHandler implements InputHandler {

    // Down time of the hold that has already given a long press on a DOWN event.
    private long mLongPressDownTime = -1;

    @Override
    public Gesture handle(final Context context, final Intent intent) throws UnknownInputException {

        // Not null-checked here; InputDispatcher returns before calling any handler when this
        // extra is absent.
        final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        final int flags = keyEvent.getFlags();

        // now holds the press's down time, so every gesture spans from the down time to this
        // event's time.
        long now = keyEvent.getDownTime();
        long endTime = keyEvent.getEventTime();

        // ignore canceled events
        if ((flags & KeyEvent.FLAG_CANCELED) != 0 || (flags & KeyEvent.FLAG_CANCELED_LONG_PRESS) != 0) {
            throw new UnknownInputException(keyEvent.toString());
        }

        switch (keyEvent.getKeyCode()) {
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_HEADSETHOOK:
            // the first repeat of a held key counts as a long press
            int repeatCount = keyEvent.getRepeatCount();
            switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if ((flags & KeyEvent.FLAG_LONG_PRESS) != 0) {
                    mLongPressDownTime = now;
                    return new LongPressGesture(now, endTime);
                }
                // Only repeat count 1 reaches here as a long press; the initial DOWN (0) and later
                // repeats (2 and up) produce nothing.
                if (repeatCount > 1 || repeatCount <= 0) {
                    break;
                }
                mLongPressDownTime = now;
                return new LongPressGesture(now, endTime);
            case KeyEvent.ACTION_UP:
                // The UP of a hold that already produced a long press shares its down time, so it
                // is dropped instead of giving a second gesture.
                if (now == mLongPressDownTime) {
                    break;
                }
                // Example, if the threshold were 500 ms: down at 1000 and up at 1300 gives a short
                // click, while up at 1600 gives a long press.
                if (endTime - now > GestureRecognizer.getInstance().getLongPressThreshold()) {
                    return new LongPressGesture(now, endTime);
                }
                return new ShortClickGesture(now, endTime);
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return new LongPressGesture(now, endTime);
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return new LongPressGesture(now, endTime);
            }
            break;
        }

        throw new UnknownInputException(keyEvent.toString());
    }

    @Override
    public boolean accepts(InputDevice device) {
        if (device == null) {
            return true;
        }

        if ("AVRCP".equalsIgnoreCase(device.getName())) {
            return false;
        }

        return true;
    }
}
