package com.facebook.react;

import java.util.ArrayList;

/**
 * The app's autolinking list: the React Native packages that its native libraries bring. None of
 * the libraries in this build ships a package, so the list starts empty and the app adds its own.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
