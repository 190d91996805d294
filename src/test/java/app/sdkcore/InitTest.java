/*
 * Tests SDK initialisation against the InsightsServer, which CoreHarness starts once for the whole
 * class with two controls and a flow1 campaign. One control is a flag (homeV2) and the other has a
 * condition that is not JSON. The server keeps its recorded requests across tests, so tests that
 * read /controls first note how many reports already exist and index from there. Each test
 * restarts the SDK with CoreHarness.appStart, and database reads go through CoreHarness.offMain,
 * since Room refuses the main thread.
 */
package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.InsightsManager;
import app.store.AttributeListener;
import app.store.CacheRecord;
import app.store.ControlState;
import app.store.InitDataTask;
import app.store.PrefsHelper;

/** The app's start initialises the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTest {
    @BeforeClass
    public static void server() throws Exception {
        CoreHarness.startServer();
        // The "broken" control, whose condition cannot be parsed, is checked below to never be
        // stored.
        CoreHarness.server.controls = new JSONArray()
                .put(new JSONObject().put("name", "homeV2").put("condition", "{}").put("isFlag", true)
                        .put("flagKey", "home_v2").put("flagValue", "on").put("flagVariant", "B").put("flagPayload", "{}"))
                .put(new JSONObject().put("name", "broken").put("condition", "not json"));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "flow1").put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put("purchase")));
    }

    @AfterClass
    public static void stop() {
        CoreHarness.stopServer();
    }

    @Test
    public void initFetchesCachesSyncsControlsAndFiresQueuedListeners() throws Exception {
        Application app = CoreHarness.appStart();
        AtomicInteger ready = new AtomicInteger();
        // Queued while initialisation is still running, so the listener must wait for the ready
        // state.
        InsightsManager.queueForActivity(ready::incrementAndGet);
        InsightsManager im = InsightsManager.getInstance();

        // A count of 1 shows the queued listener ran exactly once after the SDK became ready.
        assertTrue(CoreHarness.await(() -> im.isOptedIn() && ready.get() == 1));
        assertEquals("local-app-key", CoreHarness.server.received("/init").get(0).getString("authKey"));
        assertTrue(im.isReady());
        assertTrue(im.getFlowStore().byEvent.get("purchase").contains("flow1"));

        CacheRecord cache = CoreHarness.offMain(InitDataTask::getInitCache);
        // The cached init data is raw JSON whose flows list names flow1.
        assertEquals("flow1", new JSONObject(cache.data).getJSONArray("flows").getJSONObject(0).getString("flowId"));
        ControlState state = CoreHarness.offMain(() -> im.getUserDatabase().controlRepository().findByName("homeV2"));
        assertEquals("on", state.flagValue);
        // The control whose condition failed to parse is absent from the database.
        assertTrue(CoreHarness.offMain(() -> im.getUserDatabase().controlRepository().findByName("broken")) == null);
        // The flag is also saved in preferences under its flagKey, with its variant in the stored
        // JSON.
        assertTrue(PrefsHelper.getString(app, "home_v2", "").contains("\"variant\":\"B\""));
        JSONObject reported = CoreHarness.server.received("/controls").get(0);
        assertEquals("homeV2", reported.getJSONArray("controls").getJSONObject(0).getString("name"));

        // Once ready, a listener runs at once instead of waiting in the queue.
        InsightsManager.queueForActivity(ready::incrementAndGet);
        assertTrue(CoreHarness.await(() -> ready.get() == 2));
        // The ready listener queue is empty afterwards.
        assertFalse(im.getReadyListeners().size() > 0);
    }

    @Test
    public void aCachedClientGetsAPatchAndUnchangedControlsAreNotReportedAgain() throws Exception {
        CoreHarness.appStart();
        assertTrue(CoreHarness.await(() -> InsightsManager.getInstance().isOptedIn()));
        // Reports already on the server, so the second start's report can be read at exactly this
        // index.
        int reports = CoreHarness.server.received("/controls").size();
        // flow2 is added between the two starts, so the second init has something new to merge.
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "flow2").put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put("signup")));

        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(() -> im.isOptedIn()));
        java.util.List<JSONObject> inits = CoreHarness.server.received("/init");
        // The latest init request says the client already holds a cache.
        assertTrue(inits.get(inits.size() - 1).getBoolean("hasCache"));
        assertTrue(im.getFlowStore().byEvent.get("signup").contains("flow2"));
        assertTrue(im.getFlowStore().byEvent.get("purchase").contains("flow1"));
        CacheRecord cache = CoreHarness.offMain(InitDataTask::getInitCache);
        // After the patch the cache holds two flows: flow1 from before and flow2 from the patch.
        assertEquals(2, new JSONObject(cache.data).getJSONArray("flows").length());
        JSONObject second = CoreHarness.server.received("/controls").get(reports);
        // Controls unchanged since the last report are not sent again (an empty list), while the
        // flags still carry home_v2.
        assertEquals(0, second.getJSONArray("controls").length());
        assertTrue(second.getJSONObject("flags").has("home_v2"));
    }

    @Test
    public void aVersionOneDatabaseIsMigratedWhenTheSdkStarts() throws Exception {
        int reports = CoreHarness.server.received("/controls").size();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The SDK's database file is written by hand before the SDK starts.
        java.io.File file = app.getDatabasePath("event-db-4");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // A version 1 schema: an events table with only id and eventName, plus one row that must
        // survive the migration.
        old.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventName TEXT)");
        old.execSQL("INSERT INTO events(eventName) VALUES ('kept')");
        old.setVersion(1);
        old.close();

        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        androidx.sqlite.db.SupportSQLiteDatabase db = CoreHarness.offMain(() -> im.getUserDatabase().getOpenHelper().getWritableDatabase());
        // The migration brings the database up to version 8.
        assertEquals(8, db.getVersion());
        // The query names the timestamps and properties columns, so it fails unless the migration
        // added them; the old row must still read "kept".
        android.database.Cursor c = db.query("SELECT eventName, timestamps, properties FROM events");
        assertTrue(c.moveToFirst());
        assertEquals("kept", c.getString(0));
        c.close();
        app.store.StoredEvent e = new app.store.StoredEvent();
        e.eventName = "after";
        e.timestamp = 1L;
        CoreHarness.offMain(() -> {
            im.getUserDatabase().storedEventDao().insertAll(e);
            return null;
        });
        // A row inserted through the DAO after the migration reads back as the oldest event.
        assertEquals("after", CoreHarness.offMain(() -> im.getUserDatabase().storedEventDao().getOldest(1)).get(0).eventName);
        // Each query fails if the table or columns are missing; the cursors are closed at once
        // because only their existence matters.
        db.query("SELECT ttl, lastInitTime FROM init_data").close();
        db.query("SELECT key, payload FROM feature_flags").close();

        // The tables of the 7-to-8 step: controls are stored and reported, a changed attribute reaches its card.
        assertTrue(CoreHarness.await(() -> im.isOptedIn() && CoreHarness.server.received("/controls").size() > reports));
        assertEquals("on", CoreHarness.offMain(() -> im.getUserDatabase().controlRepository().findByName("homeV2")).flagValue);
        assertEquals("homeV2", CoreHarness.server.received("/controls").get(reports).getJSONArray("controls").getJSONObject(0).getString("name"));
        java.util.List<java.util.Map<String, String>> card = new java.util.concurrent.CopyOnWriteArrayList<>();
        AttributeListener.register(new AttributeListener(java.util.Collections.singletonList("tier"), card::add));
        InsightsManager.identifyUser(new JSONObject().put("userId", "u14").put("attributes", new JSONObject().put("tier", "vip")));
        // Changing the "tier" attribute through identifyUser sends exactly one update, holding the
        // new value, to the registered card.
        assertTrue(CoreHarness.await(() -> card.size() == 1));
        assertEquals("vip", card.get(0).get("tier"));
    }
}
