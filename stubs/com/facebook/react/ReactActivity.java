// Stand-in for React Native's ReactActivity: a FragmentActivity whose delegate shows a plain root
// view naming the main component.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

public abstract class ReactActivity extends FragmentActivity {
    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    /**
     * Unlike React Native's ReactActivity, which makes its delegate in its constructor, this stub
     * makes it on first use, so createReactActivityDelegate runs at that point.
     */
    private ReactActivityDelegate delegate() {
        if (delegate == null) delegate = createReactActivityDelegate();
        return delegate;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return delegate().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate().onNewIntent(intent);
    }
}
