/*
 * Checked exception a handler throws when an input yields no gesture; InputDispatcher catches it
 * and tries the next accepting handler. Messages carry the intent or key event as text.
 */
package com.dalrivo.framework.recognition.input;

public class UnknownInputException extends Exception {

    private static final long serialVersionUID = -387210181346558986L;

    public UnknownInputException() {
        super();
    }

    public UnknownInputException(String detailMessage) {
        super(detailMessage);
    }

    public UnknownInputException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnknownInputException(Throwable throwable) {
        super(throwable);
    }

}
