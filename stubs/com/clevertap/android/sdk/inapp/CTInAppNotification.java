// Stand-in for the messaging SDK's CTInAppNotification (com.clevertap.android:clevertap-android-sdk is not run
// here): the engagement SDK's listener interfaces name it as a type only.
package com.clevertap.android.sdk.inapp;

public class CTInAppNotification {
}
