/*
 * A mutable holder whose five fields all start null and are set one at a time through the setters.
 * notificationsEnabled is held as a string rather than a boolean.
 */
package story.model;

import org.json.JSONObject;

/** The device facts sent with the SDK's requests. */
public class EventTracker {
    public String appVersion;
    public String notificationsEnabled;
    public String androidId;
    public String deviceManufacturer;
    public String deviceModel;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setNotificationsEnabled(String notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
