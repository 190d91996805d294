package launcher;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solrero.pokerbaazi.MainActivity;
import com.calveria.server.DeviceRiskServer;
import com.calveria.server.StunServer;
import insightsserver.InsightsServer;
import kycserver.KycServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's launcher (not a test; the test run leaves it out): Robolectric creates MainApplication
 * as Android would, then MainActivity is started with an optional deep link (-Dapp.link=URI).
 * The SDKs' server stand-ins run on the loopback ports the manifest names. Prints what the set-up
 * did and the screen's view tree with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** Started before Robolectric creates the application, which starts the SDKs. */
    @BeforeClass
    public static void servers() throws Exception {
        InsightsServer.start(18431);
        new KycServer().start(8790);
        new DeviceRiskServer(18480);
        new StunServer(19302);
    }

    @Test
    public void start() {
        String link = System.getProperty("app.link", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!link.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // Android makes an activity's base context an activity context, tied to its display;
        // Robolectric leaves it a plain one.
        Object base = controller.get().getBaseContext();
        ReflectionHelpers.setField(base, "mContextType",
                ReflectionHelpers.getStaticField(base.getClass(), "CONTEXT_TYPE_ACTIVITY"));
        MainActivity activity = controller.setup().get();

        System.out.println("== What the app did");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("  " + item.tag + ": " + item.msg);
        System.out.println("== Launch intent kept: "
                + (activity.getIntent() == null ? "none (dropped)" : String.valueOf(activity.getIntent().getData())));
        System.out.println("== Screen");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
