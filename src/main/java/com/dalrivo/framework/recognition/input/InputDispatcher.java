/*
 * Routes media-button broadcasts to input handlers and queues the resulting gesture on
 * GestureRecognizer. One shared instance holds the handlers in a fixed order, and dispatch stops
 * at the first accepting handler whose handle returns a gesture.
 */
package com.dalrivo.framework.recognition.input;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureRecognizer;

import java.util.Vector;

public class InputDispatcher {

    private static final SmartLogger INSTANCE = LoggerFactory2.getLogger(InputDispatcher.class);

    private static final InputDispatcher INSTANCE2 = new InputDispatcher();

    private final Vector<InputHandler> handlers = new Vector<InputHandler>();

    private InputDispatcher() {
        // Order matters: the broadcast handler is asked first. The two accepts methods are
        // complementary on the device name, so an AVRCP event reaches only the broadcast handler,
        // which always throws, and dispatch then returns false.
        handlers.add(new BroadcastInputHandler());
        handlers.add(new KeyEventInputHandler());
    }

    public static InputDispatcher getInstance() {
        return INSTANCE2;
    }

    public boolean dispatch(final Context context, final Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (keyEvent == null) {
            return false;
        }

        long uptimeMillis = SystemClock.uptimeMillis();
        INSTANCE.logLine(keyEvent.toString());
        // Example: uptime 5000, down time 4800 and event time 4950 log DOWN_DELAYED:200
        // EVENT_DELAYED:50.
        INSTANCE.logLine("DOWN_DELAYED:" + (uptimeMillis - keyEvent.getDownTime()) + " EVENT_DELAYED:" + (uptimeMillis - keyEvent.getEventTime()));

        GestureRecognizer recognizer = GestureRecognizer.getInstance();

        for (InputHandler handler : handlers) {
            if (handler.accepts(keyEvent.getDevice())) {
                try {
                    Gesture gesture = handler.handle(context, intent);
                    recognizer.enqueue(gesture);
                    return true;
                } catch (UnknownInputException e) {
                    continue;
                }
            }
        }

        return false;
    }
}
