/*
 * Deprecated no-argument callback, and InAppState's deprecated getLegacyHandler returns this type.
 */
package app.callbacks;

@Deprecated
public interface ResultCallback {

    @Deprecated
    void onResult();
}
