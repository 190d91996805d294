/*
 * Sends intents straight to PushReceiver under Robolectric and checks what PushNotificationHelper
 * does with them. A message posts one notification per id with its channel, icon and picture and
 * reports show. A tap on it passes customData to the listener and reports open. A registration
 * intent registers the token, while permission is asked through NotificationActivity and synced
 * only after it is granted. Work finishes asynchronously, so each check waits by polling.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.core.PushNotificationHelper;
import app.survey.SdkHarness;

/** Pushes reach the app's receiver and go through PushNotificationHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushFlowTest {
    Application app;
    NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SdkHarness.start(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Each round advances the main looper by 20 ms and also sleeps 20 ms so background
            // work can finish. After 200 rounds it gives up without failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SdkHarness.sleep(20);
        }
    }

    Intent push(String id) {
        // Every extra is a string, as in a real push map; "true" and the customData JSON text are
        // parsed later.
        return new Intent(PushReceiver.ACTION_RECEIVE)
                .putExtra("isPlotline", "true").putExtra("notificationId", id).putExtra("campaignId", "c1")
                .putExtra("title", "Hello").putExtra("message", "A new table opened").putExtra("channelId", "promo")
                .putExtra("channelName", "Promotions").putExtra("smallIconBackgroundColour", "#FF3366")
                .putExtra("iconImage", SdkHarness.url("/img/icon.png")).putExtra("image", SdkHarness.url("/img/big.png"))
                .putExtra("customData", "{\"screen\":\"lobby\"}");
    }

    @Test
    public void messagePostsOneNotificationAndItsTapReportsTheOpen() throws Exception {
        new PushReceiver().onReceive(app, push("n1"));
        waitFor(() -> shadowOf(manager).getAllNotifications().size() > 0);
        // This is a second intent with the same notificationId. The full wait below gives it time
        // to post before the count is checked.
        new PushReceiver().onReceive(app, push("n1"));
        // A condition that is never true runs all 200 rounds.
        waitFor(() -> false);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("promo", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("promo"));
        assertNotNull(n.getLargeIcon());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertTrue(SdkHarness.notificationEvent("n1", "show"));

        JSONObject[] opened = new JSONObject[1];
        // The listener is set before the tap activity is created, because the test expects the
        // data right after create. The one-element array lets the lambda store it.
        PushNotificationHelper.setListener(data -> opened[0] = data);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationActivity.class, tap).create();
        assertEquals("lobby", opened[0].getString("screen"));
        waitFor(() -> SdkHarness.notificationEvent("n1", "open"));
        assertTrue(SdkHarness.notificationEvent("n1", "open"));
    }

    @Test
    public void newTokenIsSavedAndRegisteredAndPermissionIsAskedAndSynced() throws Exception {
        shadowOf(manager).setNotificationsEnabled(false);
        new PushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_REGISTRATION).putExtra("registration_id", "tok-1"));
        waitFor(() -> SdkHarness.registeredToken() != null);
        assertEquals("tok-1", SdkHarness.registeredToken());
        // The token alone syncs no permission status; it stays null until the request below
        // completes.
        assertEquals(null, SdkHarness.permissionStatus());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushNotificationHelper.requestPermission(host);
        // requestPermission starts NotificationActivity, and its intent is taken from the host and
        // used to build that screen.
        Intent asked = shadowOf(host).getNextStartedActivity();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, asked).create().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(manager).setNotificationsEnabled(true);
        // The grant and the enabled flag are set before the result is delivered, so the synced
        // status reads true.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> SdkHarness.permissionStatus() != null);
        assertEquals(Boolean.TRUE, SdkHarness.permissionStatus());
    }
}
