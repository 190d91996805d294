/*
 * Wraps a context and two text values in a ControlRepository and posts it on EventBus, with no
 * checks on the inputs.
 */
package app.core;

import android.content.Context;

import app.events.ControlRepository;
import app.events.EventBus;

public class ContextEventPoster {
    public static void postEvent(Context context, String text, String extraText) {
        EventBus.post(new ControlRepository(context, text, extraText));
    }
}
