// Stand-in for the sign-in SDK (the sign-in service and its app are not rebuilt). The flow is
// usable when the sign-in app's package is installed; getAuthorizationCode opens it for a result
// with request code 100, and the result it hands back (extras authorizationCode, state and
// scopes, or errorCode and errorMessage) reaches the callback through onActivityResultObtained.
package com.truecaller.android.sdk.oAuth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;
import java.util.Arrays;

public class TcSdk {
    public static final String APP_PACKAGE = "com.truecaller";
    public static final int REQUEST_CODE = 100;

    private static TcSdk instance;

    private final TcSdkOptions options;
    private String state;
    private String[] scopes;
    private String codeChallenge;

    private TcSdk(TcSdkOptions options) {
        this.options = options;
    }

    public static synchronized void init(TcSdkOptions options) {
        instance = new TcSdk(options);
        Log.i("TcSdk", "init");
    }

    public static synchronized TcSdk getInstance() {
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
        Log.i("TcSdk", "clear");
    }

    public boolean isOAuthFlowUsable() {
        try {
            options.context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setOAuthState(String state) {
        this.state = state;
    }

    public void setOAuthScopes(String[] scopes) {
        this.scopes = scopes;
    }

    public void setCodeChallenge(String codeChallenge) {
        this.codeChallenge = codeChallenge;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public void getAuthorizationCode(FragmentActivity activity) {
        Intent intent = new Intent("com.truecaller.android.sdk.oAuth.AUTHORIZE")
                .setPackage(APP_PACKAGE)
                .putExtra("state", state)
                .putExtra("scopes", scopes)
                .putExtra("codeChallenge", codeChallenge);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        Log.i("TcSdk", "result " + requestCode + " " + resultCode);
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("authorizationCode")) {
            String[] granted = data.getStringArrayExtra("scopes");
            options.callback.onSuccess(new TcOAuthData(data.getStringExtra("authorizationCode"),
                    data.getStringExtra("state"), Arrays.asList(granted != null ? granted : new String[0])));
        } else {
            int code = data != null ? data.getIntExtra("errorCode", 2) : 2;
            String message = data != null && data.hasExtra("errorMessage")
                    ? data.getStringExtra("errorMessage") : "User denied";
            options.callback.onFailure(new TcOAuthError(code, message));
        }
    }
}
