/*
 * Callback receiving a clicked inbox message together with its tab and message indices.
 */
package app.callbacks;

import com.clevertap.android.sdk.inbox.CTInboxMessage;

public interface InboxMessageListener {

    void onInboxItemClick(CTInboxMessage message, int tabIndex, int messageIndex);
}
