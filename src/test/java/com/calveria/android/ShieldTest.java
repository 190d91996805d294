/*
 * Robolectric tests run each job of the device-risk SDK through its Shield facade against loopback
 * servers. A DeviceRiskServer records signatures, events, attributes and reports and serves
 * params, and a StunServer listens on the port StunClient queries. setUp creates both servers
 * before each test, and tearDown stops the Shield singleton, clears the hook flag in NativeUtils
 * and closes both servers, so no state carries into the next test. Asynchronous results are
 * captured by into(), which completes a CompletableFuture with either the success value or the
 * ShieldException. Waits go through await(), which idles the main looper between polls.
 */
package com.calveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.diskspace.StunClient;
import com.calveria.android.encoding.DigestEncoder;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.location.SecurityMonitor;
import com.calveria.android.request.ConfigLoader;
import com.calveria.android.request.JsonRequest;
import com.calveria.server.DeviceRiskServer;
import com.calveria.server.StunServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sdkinit.SdkInitializer;

/** The device-risk SDK's jobs, each from the facade against the loopback stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShieldTest {
    private DeviceRiskServer server;
    private StunServer stun;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which tests read back through url() or port().
        server = new DeviceRiskServer(0);
        stun = new StunServer(19302);         // the port StunClient asks
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        try {
            // getInstance can throw IllegalStateException, for example when a test never started
            // Shield; it is ignored so the servers still close.
            Shield.getInstance().stop();
        } catch (IllegalStateException ignored) {
        }
        // The hook flag is static, so it is reset here, or f4's true value would reach later
        // tests.
        NativeUtils.setHookFound(false);
        server.close();
        stun.close();
    }

    private Shield start(String url) {
        // Each call builds a new module for the given URL; some tests start several times, each
        // with its own URL.
        return Shield.init(app, new ShieldModule(url, "test"));
    }

    /**
     * Polls every 50 ms for up to 30 s, idling the main looper each round so posted callbacks and
     * broadcast receivers can run; fail throws on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Both outcomes complete the same future, so get() never throws for an SDK failure; each test
     * casts the value to the type it expects or to ShieldException.
     */
    private static <T> ShieldCallback<T> into(CompletableFuture<Object> future) {
        return new ShieldCallback<T>() {
            @Override public void onSuccess(T result) { future.complete(result); }
            @Override public void onFailure(ShieldException error) { future.complete(error); }
        };
    }

    @Test
    public void f1_appStartSendsTheDeviceSignatureToTheServer() throws Exception {
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};  // the app's signing certificate on this device
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[]{new Signature(certificate)};
        // Clearing signingInfo leaves the signatures array set above as the package's only signing
        // data.
        installed.signingInfo = null;
        try (DeviceRiskServer manifestServer = new DeviceRiskServer(18480)) { // the port the manifest's meta-data names
            // Startup goes through the initializer rather than Shield.init, and the test waits
            // until its first signature arrives.
            SdkInitializer.getInstance().initialize(app, false);
            await(() -> !manifestServer.signatures.isEmpty());
            // The collected entries, as JSON; their keys are hidden (all ""), so the signing-certificate digests, put last, stand.
            StringBuilder sha256 = new StringBuilder();
            // Lowercase hex of the SHA-256 digest, two digits per byte: 64 characters for the
            // 32-byte digest.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) sha256.append(String.format("%02x", b));
            assertEquals(sha256.toString(), new JSONObject(manifestServer.signatures.get(0)).getString(""));
        }
    }

    @Test
    public void f2_eventsAndScreenAttributesReachTheServer() throws Exception {
        // Tracking fails when no param can be read, as the next test shows, so one is seeded
        // before start.
        server.putParam("", "2");
        Shield shield = start(server.url());
        CompletableFuture<Object> tracked = new CompletableFuture<>();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("amount", "10");
        shield.getAttribution().trackWithCallback("deposit", attributes, into(tracked));
        // Success completes with a Boolean, compared as an object against true.
        assertEquals(true, tracked.get(30, TimeUnit.SECONDS));
        JSONObject event = server.events.get(0);
        assertEquals("deposit", event.getString("event"));
        // The attribute map's entries arrive as top-level fields beside the event name.
        assertEquals("10", event.getString("amount"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is passed in a WeakReference; the screen name reported is its class name,
        // here plain Activity.
        shield.getAttribution().trackActivity(new WeakReference<>(activity), new ShieldModule(server.url(), "test"), "open");
        await(() -> !server.attributes.isEmpty());
        assertEquals(Activity.class.getName(), server.attributes.get(0).getString("screen"));

        CompletableFuture<Object> config = new CompletableFuture<>();
        shield.getAttribution().requestConfig("", attributes, into(config));
        Pair<?, ?> answer = (Pair<?, ?>) config.get(30, TimeUnit.SECONDS); // the flags parsed from the answer
        assertTrue(answer.first instanceof JsonFlattener);
        assertEquals("10", new JSONObject(server.attributes.get(1).getString("")).getString("amount")); // sent as one JSON string
    }

    @Test
    public void trackingFailsAndSendsNothingWhenTheParamsCannotBeRead() throws Exception {
        CompletableFuture<Object> tracked = new CompletableFuture<>();
        // No param is seeded, so tracking fails with UNEXPECTED and no event reaches the server.
        start(server.url()).getAttribution().trackWithCallback("deposit", new HashMap<>(), into(tracked));
        assertEquals(ShieldException.Kind.UNEXPECTED, ((ShieldException) tracked.get(30, TimeUnit.SECONDS)).kind);
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void otherActionsAndAnUnchangedMockFlagResendNothing() throws Exception {
        Shield shield = start(server.url());
        // Waits for the startup signature, so the count of 1 checked below means nothing else was
        // sent.
        await(() -> server.signatures.size() == 1);
        // SCREEN_ON is not among the actions that cause a resend, as the unchanged count shows.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON).setPackage(app.getPackageName()));
        Location mocked = new Location("gps");
        mocked.setMock(true);
        shield.getLocationTracker().getLocation(mocked);
        // The copy keeps the mocked flag, so the two fixes share one mock state, and neither call
        // adds a signature.
        shield.getLocationTracker().getLocation(new Location(mocked));
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed sleep is used because the check is that nothing arrives, which no condition can
        // await.
        Thread.sleep(1000);
        assertEquals(1, server.signatures.size());
    }

    @Test
    public void f3_paramsAreFetchedAndSaved() throws Exception {
        server.putParam("", "7");
        CompletableFuture<Object> fetched = new CompletableFuture<>();
        start(server.url()).fetchParams(into(fetched));
        Map<?, ?> params = (Map<?, ?>) fetched.get(30, TimeUnit.SECONDS);
        // The fetched params come back as a map and are also written under the same key to the
        // params preferences file.
        assertEquals("7", params.get(""));
        assertEquals("7", app.getSharedPreferences("calveria_params", Context.MODE_PRIVATE).getString("", null));
    }

    @Test
    public void f4_rootChecksReportTestKeys() throws Exception {
        new SecurityMonitor(new NativeUtils()).cancelJob(); // never started: nothing to cancel
        // ShadowBuild sets Build.TAGS, which the report's testKeys flag follows.
        ShadowBuild.setTags("test-keys");
        // checkRoot returns JSON text holding one boolean per check.
        JSONObject report = new JSONObject(start(server.url()).checkRoot());
        assertTrue(report.getBoolean("testKeys"));
        assertTrue(report.getBoolean("native"));
        assertEquals(false, report.getBoolean("xposed"));
        // Startup sends one signature before the hook appears.
        await(() -> server.signatures.size() == 1);

        NativeUtils.setHookFound(true); // the SecurityMonitor's next poll (every 7 s) finds a hooking framework
        // Detection of the hook sends a second signature without a new start.
        await(() -> server.signatures.size() == 2);
        assertTrue(new JSONObject(Shield.getInstance().checkRoot()).getBoolean("xposed"));
    }

    /**
     * The call-state permission's name and the telephony service's name are hidden and decode to "", which the app's
     * context never grants: the monitor registers nothing at API 31+ and below, hears no call and fails at no step.
     */
    @Test
    public void f5_callStateIsNotHeardWithoutThePermission() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        int sdk = Build.VERSION.SDK_INT;
        // Runs once at the configured SDK level and once at 30; SDK_INT is changed by reflection
        // and restored in finally.
        for (int level : new int[]{sdk, 30}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
            try {
                // Clearing the log keeps each round's check to its own entries.
                ShadowLog.clear();
                Shield shield = start(server.url());
                shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
                // -1 means no call state was heard, although a ringing call was set.
                assertEquals(-1, shield.getCallState());
                // Stopped inside the loop so the next round's start begins fresh.
                shield.stop();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Shield")) { // the call-state monitors failed nowhere
                    assertTrue(item.throwable == null || Arrays.stream(item.throwable.getStackTrace())
                            .noneMatch(frame -> frame.getClassName().contains("StateMonitor")));
                }
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        }
    }

    @Test
    public void f6_receiverActionAndMockLocationChangeResendTheSignature() throws Exception {
        Shield shield = start(server.url());
        await(() -> server.signatures.size() == 1);
        // The broadcast is limited to the app's own package, so only its receivers get it.
        app.sendBroadcast(new Intent("").setPackage(app.getPackageName()));
        await(() -> server.signatures.size() == 4); // the three receivers each resend

        Location real = new Location("gps");
        Location mocked = new Location("gps");
        mocked.setMock(true);
        shield.getLocationTracker().getLocation(real);
        // A real fix followed by a mocked one changes the mock flag, which sends one more
        // signature.
        shield.getLocationTracker().getLocation(mocked);
        await(() -> server.signatures.size() == 5);
    }

    /** A server key and self-signed certificate whose issuer is the given name. */
    private static SSLContext serverTls(String issuer) throws Exception {
        // createTempFile reserves a unique name, then the file is deleted because keytool must
        // create the keystore itself at that path.
        File store = File.createTempFile("calveria", ".p12");
        store.delete();
        char[] password = "secret1".toCharArray();
        // The JDK's keytool generates a 2048-bit RSA key with a self-signed certificate valid for
        // two days; exit code 0 is required.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", "server", "-dname", "CN=" + issuer, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // The keystore file is no longer needed once it is loaded into memory.
        store.delete();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are set because this context only presents the server key.
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    @Test
    public void f6_serverCertificateIssuerChangeResendsTheSignature() throws Exception {
        // The defaults are saved here and restored in finally, because the changes below apply to
        // the whole process.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // Accepts any certificate chain so the client can connect to the self-signed test servers.
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String type) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String type) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustAll.getSocketFactory());
        // Accepts any host name, since the certificate's CN is an issuer label, not the host.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        try {
            DeviceRiskServer issuerA = new DeviceRiskServer(0, serverTls("Issuer A"));
            Shield shield = start(issuerA.url());
            await(() -> issuerA.signatures.size() == 1); // the signature request records issuer A
            CompletableFuture<Object> same = new CompletableFuture<>();
            // A second request to the same server; with the issuer unchanged, no signature follows
            // within the half-second wait.
            shield.fetchParams(into(same));
            same.get(30, TimeUnit.SECONDS);
            Thread.sleep(500);
            // The port is kept so that issuer B's server sits at the URL Shield was started with.
            int port = issuerA.port();
            issuerA.close();
            assertEquals(1, issuerA.signatures.size()); // same issuer: nothing resent

            try (DeviceRiskServer issuerB = new DeviceRiskServer(port, serverTls("Issuer B"))) {
                // The next request sees issuer B's certificate, and the issuer change sends a new
                // signature.
                shield.fetchParams(into(new CompletableFuture<>()));
                await(() -> issuerB.signatures.size() == 1);
            }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }

    @Test
    public void f7_captchaBitmapIsDrawn() {
        Bitmap captcha = start(server.url()).renderCaptcha("A7k2");
        // The bitmap is 200 by 120 pixels.
        assertEquals(200, captcha.getWidth());
        assertEquals(120, captcha.getHeight());
        int[] pixels = new int[200 * 120];
        captcha.getPixels(pixels, 0, 200, 0, 0, 200, 120);
        // More than two distinct colours means more than the background and the text were drawn.
        assertTrue(Arrays.stream(pixels).distinct().count() > 2); // grey noise over the background
    }

    @Test
    public void f8_stunAnswersTheClientsBindingRequest() throws Exception {
        // The JSON's keys are hidden (all ""), so port, IPv4 and IPv6 land on one key: IPv6, none on loopback.
        Shield shield = start(server.url());
        await(() -> server.signatures.size() == 1); // the signature's own STUN exchange is over
        assertEquals("{\"\":null}", shield.getNetworkAddress());
        // The mapped address the client read from the exchange, before the hidden keys fold it.
        Method query = StunClient.class.getDeclaredMethod("queryServer");
        query.setAccessible(true);
        // A fresh StunClient queries the test STUN server through loopback.
        AddressResult mapped = (AddressResult) query.invoke(new StunClient());
        assertEquals("127.0.0.1", mapped.getIpv4());
        // The mapped port must be the source port the STUN server last saw.
        assertEquals(String.valueOf(stun.lastPort()), mapped.getPort());
    }

    @Test
    public void f9_requestsAndTheirErrorKindsReachTheCallback() throws Exception {
        // sendReport needs no callback; the test waits for the request to arrive and checks that
        // its path starts with /report.
        start(server.url()).sendReport(false);
        await(() -> server.reports.size() == 1);
        assertTrue(server.reports.get(0).startsWith("/report"));
        CompletableFuture<Object> status = new CompletableFuture<>();
        // A second start in the same test, whose startup signature is awaited before checking
        // status.
        Shield shield = start(server.url());
        await(() -> !server.signatures.isEmpty());
        shield.getAttribution().checkStatus(into(status), "test"); // an Api request (GET)
        assertEquals(true, status.get(30, TimeUnit.SECONDS));  // the server holds this device's signature
        CompletableFuture<Object> unknown = new CompletableFuture<>();
        // An id the server holds no signature for answers false.
        shield.getAttribution().checkStatus(into(unknown), "device-1");
        assertEquals(false, unknown.get(30, TimeUnit.SECONDS));
        JsonRequest signed = new JsonRequest(server.url() + "/signature", "test", InternalLogger.forLevel(0),
                new DigestEncoder(), "device-2", "test"); // the device's token is not its client id
        signed.setParams(new HashMap<>());
        // A signature request is built and sent by hand under the token device-2, so the server
        // then holds a signature for that id.
        new ConfigLoader(null).send(signed);
        CompletableFuture<Object> byToken = new CompletableFuture<>();
        shield.getAttribution().checkStatus(into(byToken), "device-2");
        assertEquals(true, byToken.get(30, TimeUnit.SECONDS));

        CompletableFuture<Object> unexpected = new CompletableFuture<>();
        start(server.url()).fetchParams(into(unexpected)); // the server holds no params: no value to read
        assertEquals(ShieldException.Kind.UNEXPECTED, ((ShieldException) unexpected.get(30, TimeUnit.SECONDS)).kind);

        CompletableFuture<Object> http = new CompletableFuture<>();
        // Appending /missing makes the params request answer 404, which is reported as an HTTP
        // error carrying that code.
        start(server.url() + "/missing").fetchParams(into(http));
        ShieldException httpError = (ShieldException) http.get(30, TimeUnit.SECONDS);
        assertEquals(ShieldException.Kind.HTTP, httpError.kind);
        assertEquals(404, httpError.code);

        CompletableFuture<Object> network = new CompletableFuture<>();
        // Nothing is expected to listen on loopback port 1, so the connection fails and the error
        // is reported as NETWORK.
        start("http://127.0.0.1:1").fetchParams(into(network));
        assertEquals(ShieldException.Kind.NETWORK, ((ShieldException) network.get(30, TimeUnit.SECONDS)).kind);
    }
}
