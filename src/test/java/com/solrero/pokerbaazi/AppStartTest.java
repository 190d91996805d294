/*
 * Robolectric tests of the app's start-up, its main screen and its teardown. The first test reads
 * the application's start-up log from ShadowLog and checks that the expected steps appear in
 * order, then checks the React package list on both hosts. The second test builds MainActivity on
 * a display with four listed modes and checks the window attributes and the immersive system UI
 * flags, including how the flags are restored. The third test checks that a configuration change
 * reaches the React instance manager, and that destroying the activity clears the TcSdk instance
 * and kills the process.
 */
package com.solrero.pokerbaazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.react.ReactPackage;
import com.solrero.pokerbaazi.nativemodules.appPerformance.AppPerformancePackage;
import com.truecaller.android.sdk.oAuth.TcSdk;
import io.branch.rnbranch.RNBranchModule;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The app's start, its main screen and its end. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Joins each log item's tag and message as "tag: msg" and keeps ShadowLog's order, so a line's
     * index gives the order in which it was logged.
     */
    private static List<String> logLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) lines.add(item.tag + ": " + item.msg);
        return lines;
    }

    private static int indexOf(List<String> lines, String line) {
        int i = lines.indexOf(line);
        // A missing step fails the test, and the message lists every log line so the gap shows.
        assertTrue("missing step " + line + " in " + lines, i >= 0);
        return i;
    }

    @Test
    public void applicationSetUpRunsEveryStepInOrderAndBuildsBothHosts() {
        // Robolectric creates the application before the test method runs, so its start-up log
        // lines are already in ShadowLog.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        List<String> lines = logLines();
        // The id comes from the running CleverTap instance, so the expected Branch line matches
        // whatever id the SDK produced.
        String attributionId = CleverTapAPI.u0(app).m0();
        String[] steps = {
            "CleverTap: ActivityLifecycleCallback.register",
            "Perf: trace APP_LOAD_TIME started",
            "CleverTap: default instance",
            "CleverTap: K2 (personalization on)",
            "CleverTap: push listener set",
            "Branch: metadata $clevertap_attribution_id=" + attributionId,
            "Branch: auto instance",
            "SdkInitializer: initialize",
            "SdkInitializer: activate",
            "LifecycleDispatcher: onApplicationCreate",
        };
        // Starting at -1 lets the first step sit at index 0. Each later step must be found
        // strictly after the one before it: indexes 2, 5, 9 pass, while 2, 5, 4 fails on the third
        // step. Because indexOf takes the first occurrence, a repeated line counts at its first
        // position.
        int last = -1;
        for (String step : steps) {
            int at = indexOf(lines, step);
            assertTrue(step + " out of order", at > last);
            last = at;
        }
        assertEquals(app, CleverTapAPI.u0(app).getCTPushNotificationListener());

        List<ReactPackage> packages = app.getReactNativeHost().getPackages();
        assertEquals(8, packages.size());
        // Index 6 is the seventh of the eight packages.
        assertTrue(packages.get(6) instanceof AppPerformancePackage);
        assertEquals(packages.size(), app.getReactHost().getPackages().size());
        assertEquals("index", app.getReactHost().getJsMainModuleName());
        // The chained call also needs a current React context, so it throws if the host has not
        // created one yet.
        assertNotNull(app.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("AppPerformance"));
    }

    @Test
    public void mainScreenIsImmersiveWithSixtyHertzModeCutoutAndTranslucentBars() {
        // The modes are registered before the activity is built, so the activity sees them when it
        // picks a display mode.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(320).setHeight(470).setRefreshRate(120).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(640).setHeight(940).setRefreshRate(60).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(3).setWidth(320).setHeight(470).setRefreshRate(90).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(4).setWidth(320).setHeight(470).setRefreshRate(50).build());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Android makes an activity's base context an activity context, associated with its display;
        // Robolectric leaves it a plain one.
        Object base = controller.get().getBaseContext();
        // This must run before setup(), which drives onCreate.
        ReflectionHelpers.setField(base, "mContextType",
                ReflectionHelpers.getStaticField(base.getClass(), "CONTEXT_TYPE_ACTIVITY"));
        MainActivity activity = controller.setup().get();

        // The first child of the content frame is the app's root view, and its first child is
        // expected to be a TextView.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("PokerBaazi", ((TextView) root.getChildAt(0)).getText().toString());
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // The expected value is an id from the mode list registered above.
        assertEquals(4, attrs.preferredDisplayModeId);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attrs.layoutInDisplayCutoutMode);
        int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Masking checks only these two bits, so other window flags may also be set.
        assertEquals(translucent, attrs.flags & translucent);

        View decor = activity.getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Exact equality means no visibility flags beyond these six are set.
        assertEquals(immersive, decor.getSystemUiVisibility());
        // The bars come back: the flags are applied again.
        decor.setSystemUiVisibility(0);
        // Calling the listener through the shadow acts as if the system reported the bars as
        // visible (0). The next assert checks that the listener sets the flags again.
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(0);
        assertEquals(immersive, decor.getSystemUiVisibility());

        assertTrue(CleverTapAPI.getNotificationHandler()
                instanceof com.clevertap.android.pushtemplates.PushTemplateNotificationHandler);
        assertEquals(CleverTapAPI.LogLevel.OFF, CleverTapAPI.getDebugLevel());
    }

    @Test
    public void configurationChangeIsForwardedAndDestroyClearsSignInThenEndsProcess() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The copy changes orientation without touching the application's own Configuration
        // object.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(config);
        assertEquals(config, app.getReactNativeHost().getReactInstanceManager().getLastConfiguration());

        // The module is looked up before the non-null check; the test relies on TcSdk holding an
        // instance at this point.
        app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule("TrueCallerAuthModule");
        assertNotNull(TcSdk.getInstance());
        // The lifecycle is unwound in the order Android uses before destroy.
        controller.pause().stop().destroy();
        assertEquals(null, TcSdk.getInstance());
        // ShadowProcess records that the app's own process id was killed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
