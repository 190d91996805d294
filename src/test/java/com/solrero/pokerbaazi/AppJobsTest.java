/*
 * Robolectric tests cover the app's own jobs: deep links passed to the deep-link module, trimming
 * of saved state, push-click payloads sent to JavaScript, clearing data after an app update,
 * performance traces, and phone-number sign-in called through the React Native bridge. launch()
 * starts MainActivity with an ACTION_VIEW intent, which also brings up the React context that js()
 * returns. RNBranchModule.sessions is a static list of recorded session calls, cleared before each
 * test so its indices start at zero. JsPromise keeps whatever a bridge method resolved or rejected
 * with.
 */
package com.solrero.pokerbaazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.truecaller.android.sdk.oAuth.TcSdk;
import io.branch.rnbranch.RNBranchModule;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import notification.NotificationEmitter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Deep links, saved state, push clicks, app update, traces and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private MainApplication app;

    /** Answers like JavaScript's promise: the value it resolved with, or the error. */
    private static class JsPromise implements Promise {
        /**
         * One field serves both outcomes, and each call overwrites it, so one instance can be
         * reused across calls.
         */
        Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            this.value = throwable;
        }
    }

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        RNBranchModule.sessions.clear();
    }

    private ActivityController<MainActivity> launch(String link) {
        // A null link gives a view intent with no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private ReactApplicationContext js() {
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void deepLinks() {
        MainActivity bare = launch("https://www.cardroom.example/").get();
        // A link to the site root leaves the activity with no intent, while a link with a path
        // keeps it.
        assertNull(bare.getIntent());
        MainActivity table = launch("https://www.cardroom.example/table/1").get();
        assertEquals("https://www.cardroom.example/table/1", table.getIntent().getData().toString());
        // The bare link records "null" and the table link records its URL.
        assertEquals(List.of("null", "https://www.cardroom.example/table/1"), RNBranchModule.sessions);

        Intent forced = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/lobby"))
                .putExtra("branch_force_new_session", true);
        // A forced new session replaces the intent and records "reinit".
        table.onNewIntent(forced);
        assertEquals(forced, table.getIntent());
        assertEquals("reinit", RNBranchModule.sessions.get(2));

        table.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardroom.example/"))
                .putExtra("branch_force_new_session", true));
        // A forced link to the bare root keeps the previous intent and records no session, so the
        // list stays at three entries.
        assertEquals(forced, table.getIntent());
        assertEquals(3, RNBranchModule.sessions.size());
    }

    @Test
    public void savedStateOverLimitIsEmptied() {
        ActivityController<MainActivity> controller = launch(null);
        Bundle large = new Bundle();
        large.putByteArray("blob", new byte[600000]);
        // The 600000-byte blob puts the bundle over the limit, so it is emptied; the 1000-byte one
        // below stays under it and is kept.
        controller.get().onSaveInstanceState(large);
        assertTrue(large.isEmpty());
        Bundle small = new Bundle();
        small.putByteArray("blob", new byte[1000]);
        controller.get().onSaveInstanceState(small);
        assertNotNull(small.getByteArray("blob"));
    }

    @Test
    public void pushClickPayloadReachesJavaScriptAsStrings() throws Exception {
        // A fresh process: no JavaScript context yet (the emitter is a process-wide singleton).
        java.lang.reflect.Field context = NotificationEmitter.class.getDeclaredField("reactContext");
        context.setAccessible(true);
        // Clearing the singleton's context makes the first two clicks arrive before any JavaScript
        // context exists.
        context.set(NotificationEmitter.getInstance(), null);
        app.onNotificationClickedPayloadReceived(new HashMap<>(Map.of("link", "table/1")));
        app.onNotificationClickedPayloadReceived(new HashMap<>(Map.of("link", "table/2")));
        // Launching creates the context, and the two held payloads are emitted first, in arrival
        // order.
        launch(null);
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("id", 5);
        payload.put("x", Map.of("a", 1));
        app.onNotificationClickedPayloadReceived(payload);
        app.onNotificationClickedPayloadReceived(null);

        List<Object[]> emitted = js().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmitted();
        assertEquals(4, emitted.size());
        assertEquals(Map.of("link", "table/1"), ((WritableMap) emitted.get(0)[1]).toHashMap());
        assertEquals(Map.of("link", "table/2"), ((WritableMap) emitted.get(1)[1]).toHashMap());
        assertEquals("notificationClicked", emitted.get(2)[0]);
        // Non-string values are turned into strings: 5 becomes "5", and the nested map becomes
        // JSON text.
        assertEquals(Map.of("id", "5", "x", "{\"a\":1}"), ((WritableMap) emitted.get(2)[1]).toHashMap());
        // A null payload is emitted as an empty map.
        assertTrue(((WritableMap) emitted.get(3)[1]).toHashMap().isEmpty());
    }

    @Test
    public void appUpdateEmptiesDataExceptKeptFolders() throws Exception {
        // The cache directory's parent is the app's data directory.
        File data = app.getCacheDir().getParentFile();
        for (String path : new String[] {"databases/a.db", "shared_prefs/p.xml", "lib-main/l.so", "files/f.txt",
                "cache/c.tmp", "other/sub/o.bin"}) {
            File f = new File(data, path);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        File external = new File(app.getExternalCacheDir(), "e.tmp");
        assertTrue(external.createNewFile());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Idling the main looper lets the package-replaced receiver run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(data, "databases/a.db").exists());
        assertTrue(new File(data, "shared_prefs/p.xml").exists());
        assertTrue(new File(data, "lib-main/l.so").exists());
        assertFalse(new File(data, "files/f.txt").exists());
        assertFalse(new File(data, "cache/c.tmp").exists());
        // Files outside databases, shared_prefs and lib-main are deleted, while their directories,
        // such as other/sub, remain.
        assertFalse(new File(data, "other/sub/o.bin").exists());
        assertTrue(new File(data, "other/sub").isDirectory());
        assertFalse(external.exists());
    }

    @Test
    public void appPerformanceTracesStartAndStopFromJavaScript() throws Exception {
        launch(null);
        js().callMethod("AppPerformance", "startAppInitTrace");
        js().callMethod("AppPerformance", "stopAppInitTrace");
        js().callMethod("AppPerformance", "stopAppLoadTrace");
        js().callMethod("AppPerformance", "stopSplashTrace");
        js().callMethod("AppPerformance", "stopSplashTrace");
        List<String> perf = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Perf")) perf.add(item.msg);
        // Load and splash traces start at launch, before init; the second stopSplashTrace adds
        // nothing, so each trace logs one start and one stop.
        assertEquals(List.of("trace APP_LOAD_TIME started", "trace SPLASH_LOAD_TIME started", "trace APP_INIT_TIME started",
                "trace APP_INIT_TIME stopped", "trace APP_LOAD_TIME stopped", "trace SPLASH_LOAD_TIME stopped"), perf);
    }

    @Test
    public void signInReportsUsabilityAndResolvesSuccessOrError() throws Exception {
        MainActivity activity = launch(null).get();
        JsPromise usable = new JsPromise();
        js().callMethod("TrueCallerAuthModule", "isSDKUsable", usable);
        assertEquals(false, usable.value);
        JsPromise notInstalled = new JsPromise();
        js().callMethod("TrueCallerAuthModule", "authenticate", notInstalled);
        // With no sign-in app installed, authenticate resolves with a map whose errorCode is -1
        // instead of starting an activity.
        assertEquals(-1, ((WritableMap) notInstalled.value).toHashMap().get("errorCode"));

        PackageInfo signInApp = new PackageInfo();
        signInApp.packageName = TcSdk.APP_PACKAGE;
        // Installing a package under the sign-in SDK's package name makes the SDK usable.
        shadowOf(app.getPackageManager()).installPackage(signInApp);
        js().callMethod("TrueCallerAuthModule", "isSDKUsable", usable);
        assertEquals(true, usable.value);

        JsPromise success = new JsPromise();
        js().callMethod("TrueCallerAuthModule", "authenticate", success);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer echoes the state and scopes the request carried.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("authorizationCode", "code-1")
                .putExtra("state", asked.getStringExtra("state"))
                .putExtra("scopes", asked.getStringArrayExtra("scopes")));
        Map<String, Object> result = ((WritableMap) success.value).toHashMap();
        assertEquals(true, result.get("success"));
        assertEquals("code-1", result.get("authorizationCode"));
        assertEquals(asked.getStringExtra("state"), result.get("state"));
        assertEquals("[profile, phone]", result.get("scopesGranted"));
        byte[] challenge = MessageDigest.getInstance("SHA-256")
                .digest(((String) result.get("codeVerifier")).getBytes("US-ASCII"));
        // The challenge sent must be the URL-safe, unpadded Base64 of the SHA-256 of the ASCII
        // code verifier returned in the result.
        assertEquals(Base64.encodeToString(challenge, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                asked.getStringExtra("codeChallenge"));

        JsPromise denied = new JsPromise();
        js().callMethod("TrueCallerAuthModule", "authenticate", denied);
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled sign-in resolves with success false rather than rejecting.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(false, ((WritableMap) denied.value).toHashMap().get("success"));
    }
}
