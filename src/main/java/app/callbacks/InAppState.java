/*
 * Declares, as an abstract class with no fields of its own, the state an in-app messaging
 * component exposes: setters and getters for configs, listeners, store, settings and identifiers,
 * intake of events and filters, and reset and refresh operations. Storage, threading and any
 * required call order belong to the concrete subclass.
 */
package app.callbacks;

import app.data.DataStore;
import app.data.EventFilter;
import app.events.EventItem;
import app.inapp.InAppConfig;
import app.legacy.LegacyHandler;
import app.profile.ProfileData;
import app.push.PushConfig;
import app.render.Renderer;
import app.store.Store;

import com.clevertap.android.sdk.displayunits.model.CleverTapDisplayUnit;
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class InAppState {

    public abstract void setInAppConfig(InAppConfig config);

    public abstract void setPushConfig(PushConfig config);

    public abstract void setStringMapListener(StringMapListener stringMapListener);

    public abstract void setInAppListener(InAppListener inAppListener);

    public abstract void setLifecycleListener(LifecycleListener lifecycleListener);

    @Deprecated
    public abstract void setLegacyHandler(LegacyHandler legacyHandler);

    public abstract void setPushListener(CTPushNotificationListener pushListener);

    public abstract void setTaskHandler(TaskHandler taskHandler);

    public abstract void setToggleListener(ToggleListener toggleListener);

    /**
     * Unlike every other method here this one is package-private, so a subclass outside
     * app.callbacks cannot implement it and so cannot be concrete; only code in this package can
     * call it.
     */
    abstract void reset();

    public abstract void refresh();

    public abstract void addEvent(EventItem eventItem);

    public abstract void addFilter(EventFilter eventFilter);

    public abstract Store getStore();

    public abstract List<EventItem> getItems();

    public abstract Settings getSettings();

    /**
     * Returns ResultCallback, the type setResultCallback takes; the LegacyHandler type is instead
     * returned by getDeprecatedHandler.
     */
    @Deprecated
    public abstract ResultCallback getLegacyHandler();

    public abstract InAppConfig getInAppConfig();

    public abstract PushConfig getPushConfig();

    public abstract State getState();

    public abstract StringMapListener getStringMapListener();

    public abstract InAppListener getInAppListener();

    @Deprecated
    public abstract LegacyHandler getDeprecatedHandler();

    public abstract Renderer getRenderer();

    public abstract CTPushNotificationListener getPushListener();

    /**
     * This is the only listener getter that returns a List, and addToggleListener is the matching
     * append method; the other listener kinds have only a set method.
     */
    public abstract List<ToggleListener> getToggleListeners();

    public abstract DataStore getDataStore();

    public abstract void setAccountId(String accountId);

    public abstract void setDisplayUnits(ArrayList<CleverTapDisplayUnit> displayUnits);

    public abstract void setDeviceId(String deviceId);

    public abstract void addToggleListener(ToggleListener toggleListener);

    public abstract void setStore(Store store);

    public abstract void setProfileData(ProfileData profileData);

    public abstract void setSettings(Settings settings);

    @Deprecated
    public abstract void setResultCallback(ResultCallback resultCallback);
}
