/*
 * Builds the SDK's failure type through three factories, one per Kind. An HTTP failure keeps the
 * status code and the response body. Network and unexpected failures keep their cause, with -1 as
 * code and null as body. The public message field hides Throwable's own message, and getMessage
 * returns it.
 */
package com.calveria.android;

import java.io.IOException;

/** An SDK failure: an HTTP answer of 300 or more, a network failure, or anything unexpected. */
public final class ShieldException extends RuntimeException {
    public enum Kind { HTTP, NETWORK, UNEXPECTED }

    public final int code;
    public final String message;
    public final String body;
    public final Kind kind;

    private ShieldException(Kind kind, int code, String message, String body, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static ShieldException httpError(String url, int code, String message, String body) {
        // The URL is appended to the message, so message "Not Found" with url u becomes "Not Found
        // u".
        return new ShieldException(Kind.HTTP, code, message + " " + url, body, null);
    }

    public static ShieldException networkError(IOException cause) {
        // String.valueOf turns a cause with no message into the text "null".
        return new ShieldException(Kind.NETWORK, -1, String.valueOf(cause.getMessage()), null, cause);
    }

    public static ShieldException unexpectedError(Throwable cause) {
        return new ShieldException(Kind.UNEXPECTED, -1, String.valueOf(cause.getMessage()), null, cause);
    }
}
