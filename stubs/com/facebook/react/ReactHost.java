// Stand-in for React Native's ReactHost (the bridgeless host): here it only keeps what it was
// built from, so a run can show it.
package com.facebook.react;

import java.util.List;

public interface ReactHost {
    List<ReactPackage> getPackages();

    String getJsMainModuleName();
}
