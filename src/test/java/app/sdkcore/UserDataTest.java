/*
 * Checks that locale, user properties and identify reach the InsightsServer, which CoreHarness
 * starts once for the class, and that a changed attribute reaches only the cards registered for
 * its name. Locale and a property are set first, two cards are registered, and then identifyUser
 * changes "tier". The test polls the attribute callbacks and the server's recorded property
 * requests until they match.
 */
package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.InsightsManager;
import app.store.AttributeListener;
import so.plotline.insights.Database.PreferenceStore;

/** Locale, user properties, identify and the attribute cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataTest {
    @BeforeClass
    public static void server() throws Exception {
        CoreHarness.startServer();
    }

    @AfterClass
    public static void stop() {
        CoreHarness.stopServer();
    }

    @Test
    public void userDataReachesTheServerAndChangedAttributesTheirCards() throws Exception {
        Application app = CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        InsightsManager.setLocale(app, "fr");
        InsightsManager.postJsonEvent(new JSONObject().put("plan", "gold"));
        List<Map<String, String>> tierCard = Collections.synchronizedList(new ArrayList<>());
        List<Map<String, String>> cityCard = Collections.synchronizedList(new ArrayList<>());
        // One card per attribute name; only "tier" changes below, so the "city" card must stay
        // empty.
        AttributeListener.register(new AttributeListener(Collections.singletonList("tier"), tierCard::add));
        AttributeListener.register(new AttributeListener(Collections.singletonList("city"), cityCard::add));
        // The locale is stored in preferences right away, before anything is sent.
        assertEquals("fr", PreferenceStore.getString(app, "locale", ""));

        InsightsManager.identifyUser(new JSONObject().put("userId", "u1")
                .put("attributes", new JSONObject().put("tier", "vip")));
        assertTrue(CoreHarness.await(() -> tierCard.size() == 1));
        assertEquals("vip", tierCard.get(0).get("tier"));
        assertTrue(cityCard.isEmpty());
        // The new value is also written to the attribute table.
        assertEquals("vip", CoreHarness.offMain(() -> im.getUserDatabase().attributeDao().findByName("tier")).attributeValue);

        // Two property requests, one each for locale and plan. The loop merges their properties so
        // the checks do not depend on which request carries which key.
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/users/properties").size() == 2));
        JSONObject sent = new JSONObject();
        for (JSONObject b : CoreHarness.server.received("/users/properties")) {
            JSONObject p = b.getJSONObject("properties");
            for (String k : new String[]{"locale", "plan"}) if (p.has(k)) sent.put(k, p.get(k));
        }
        assertEquals("fr", sent.getString("locale"));
        assertEquals("gold", sent.getString("plan"));
        assertEquals("gold", im.getUserPropertiesJson().getString("plan"));
        // The server's record for user u1 holds the attribute sent by identifyUser.
        assertEquals("vip", CoreHarness.server.user("u1").getJSONObject("attributes").getString("tier"));
    }
}
