// Stand-in for React Native's ReactActivityDelegate: loads the main component into a plain root
// view (no JavaScript runs) and passes the activity's events to the instance manager.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected ReactActivity getReactActivity() {
        return activity;
    }

    public ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        String name = getMainComponentName();
        if (name != null) loadApp(name);
    }

    /**
     * Unlike React Native, which starts the JavaScript app in a ReactRootView, this stub shows
     * only a centred label with the app key; the instance manager call still builds each package's
     * modules.
     */
    protected void loadApp(String appKey) {
        FrameLayout root = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText(appKey);
        label.setGravity(Gravity.CENTER);
        root.addView(label);
        getReactInstanceManager();
        activity.setContentView(root);
    }

    public void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }

    public void onPause() {
        getReactInstanceManager().onHostPause(activity);
    }

    public void onDestroy() {
        getReactInstanceManager().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }

    public boolean onNewIntent(Intent intent) {
        getReactInstanceManager().onNewIntent(intent);
        return true;
    }
}
