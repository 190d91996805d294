/*
 * Acts on the "bundle" extra in onCreate. It finishes at once in every path except the permission
 * request on Android 13 and later, where onRequestPermissionsResult syncs the state and finishes.
 * A tap bundle is handed to PushNotificationHelper and reported as an "open" event. Then either
 * the deep link or the app's launch intent is started.
 */
package app.notification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.api.EventTracker;
import app.core.PushNotificationHelper;

/**
 * Has no screen of its own. Opened with the extra "bundle": either from a notification tap (the
 * payload bundle built by PushNotificationHelper) or, with "requestPermission", to ask for the
 * notification permission.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            finish();
            return;
        }
        if (bundle.getBoolean("requestPermission")) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); below that
            // there is nothing to ask, so the current state is only synced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PushNotificationHelper.incrementPermissionCount(this);
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                return;
            }
            PushNotificationHelper.syncPermissionState(this);
            finish();
            return;
        }
        PushNotificationHelper.getInstance().onNotificationOpened(bundle);
        EventTracker.sendNotificationEvent(this, bundle.getString("notificationId"), bundle.getString("campaignId"), "open");
        String deepLink = bundle.getString("deepLink");
        // A missing or empty deepLink falls back to the launch intent. getLaunchIntentForPackage
        // can return null, and then nothing is started.
        Intent next = deepLink != null && !deepLink.isEmpty()
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (next != null) {
            try {
                // A deep link that no installed app handles throws ActivityNotFoundException; it
                // is printed and the activity still finishes.
                startActivity(next);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the state is synced whatever the user chose.
        PushNotificationHelper.syncPermissionState(this);
        finish();
    }
}
