// Stand-in for CleverTap's push-templates handler (not served).
package com.clevertap.android.pushtemplates;

import com.clevertap.android.sdk.CleverTapAPI;

public class PushTemplateNotificationHandler implements CleverTapAPI.NotificationHandler {}
