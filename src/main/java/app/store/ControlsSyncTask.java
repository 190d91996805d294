/*
 * Takes a JSON array of controls off the main thread, keeps the valid ones, stores flag controls
 * in shared preferences, and reports which controls are new or changed. doInBackground filters and
 * parses the array, rewrites the preferences through PrefsHelper, and checks each tracked control
 * against the ControlState rows in the user database. It then passes the changes to EventTracker.
 * onPostExecute runs afterwards on the main thread, notifies and clears the ready listeners, and
 * marks the user opted in.
 */
package app.store;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.InsightsManager;
import app.listener.SdkEventListener;
import app.tracking.EventTracker;
import so.plotline.insights.Database.EventValidator;
import story.model.Control;

public class ControlsSyncTask extends AsyncTask<Void, Void, Void> {

    public final JSONArray controls;
    public final Context appContext;

    public ControlsSyncTask(Context context, JSONArray controls) {
        // Only the application context is kept, so the task does not hold on to a shorter-lived
        // caller context.
        appContext = context.getApplicationContext();
        this.controls = controls;
    }

    /**
     * Returns false, meaning changed, as soon as any of the five flag fields is null on either
     * side; otherwise it compares isFlag, flagKey, flagValue, flagVariant and flagPayload. The
     * name is not compared because the stored state was looked up by name.
     */
    public Boolean isUnchanged(ControlState existingState, Control control) {
        if (existingState.isFlag == null || existingState.flagKey == null ||
                existingState.flagValue == null || existingState.flagVariant == null ||
                existingState.flagPayload == null || control.isFlag == null ||
                control.flagKey == null || control.flagValue == null ||
                control.flagVariant == null || control.flagPayload == null) {

            return false;
        }

        if (existingState.isFlag != control.isFlag) {
            return false;
        }
        if (!existingState.flagKey.equals(control.flagKey)) {
            return false;
        }
        if (!existingState.flagValue.equals(control.flagValue)) {
            return false;
        }
        if (!existingState.flagVariant.equals(control.flagVariant)) {
            return false;
        }
        if (!existingState.flagPayload.equals(control.flagPayload)) {
            return false;
        }

        return true;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            List<Control> finalControls = new ArrayList<>();
            Map<String, Control> overwrittenMap = new HashMap<>();

            // Each element is parsed in its own try, so a malformed entry is printed and dropped
            // while the rest continue.
            for (int i = 0; i < this.controls.length(); i++) {
                try {
                    Control control = new Control(this.controls.getJSONObject(i));
                    // A control is kept only if it has a non-empty name, a condition that
                    // EventValidator accepts, and a flagKey not already claimed by an earlier
                    // flag. The first flag for a key wins, and later entries with that key are
                    // skipped.
                    if (control.name != null && control.condition != null && control.name.equals("") == false &&
                            overwrittenMap.containsKey(control.flagKey) == false && EventValidator.isValid(control.condition)) {
                        
                        if (!control.isFlag) {
                            // is a normal control, keep it
                            finalControls.add(control);
                        } else {
                            // Only flags claim their key in overwrittenMap, so ordinary controls
                            // never block one another.
                            finalControls.add(control);
                            overwrittenMap.put(control.flagKey, control);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            JSONObject finalFlags = new JSONObject();
            JSONArray normalControlNames = new JSONArray();
            Map<String, String> finalPrefs = new HashMap<>();
            // Flags are stored by flagKey, as their string form, in both the tracking object and
            // the preferences; ordinary controls contribute only their names.
            for (Control c : finalControls) {
                if (c.isFlag) {
                    finalFlags.put(c.flagKey, c.toString());
                    finalPrefs.put(c.flagKey, c.toString());
                } else {
                    normalControlNames.put(c.name);
                }
            }

            // putAll clears the preferences file first, so flags missing from this sync disappear
            // from it.
            PrefsHelper.putAll(this.appContext, finalPrefs);
            // The ordinary control names are added to the same object under a fixed key, after the
            // flags.
            finalFlags.put("plotlineControlFlags", normalControlNames);

            // Update Control States DB and Track Events
            JSONArray eventControls = new JSONArray();
            ControlRepository controlsRepository = InsightsManager.getInstance()
                    .getUserDatabase().controlRepository();

            for (Control c : finalControls) {
                // Controls marked skipTracking are neither stored nor reported.
                if (c.skipTracking) {
                    continue;
                }

                ControlState existingControl = controlsRepository.findByName(c.name);
                // A control seen for the first time is reported and saved as a new ControlState.
                if (existingControl == null) {
                    eventControls.put(c.toEventJson());
                    ControlState control = new ControlState();
                    control.name = c.name;
                    control.isFlag = c.isFlag;
                    control.flagKey = c.flagKey;
                    control.flagVariant = c.flagVariant;
                    control.flagValue = c.flagValue;
                    control.flagPayload = c.flagPayload;
                    controlsRepository.insert(control);
                } else {
                    // A known control is reported and updated only when isUnchanged finds a
                    // difference.
                    Boolean unchanged = this.isUnchanged(existingControl, c);
                    if (unchanged) {
                        // Ignore this control
                        // we already have all the updated information
                    } else {
                        eventControls.put(c.toEventJson());
                        controlsRepository.updateControl(
                                c.name, c.flagKey, c.isFlag, c.flagValue, c.flagVariant, c.flagPayload);
                    }
                }
            }

            // This is called even when eventControls is empty, so the flag summary is sent on
            // every sync that gets this far.
            EventTracker.trackControls(
                    eventControls,
                    finalFlags);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        // Runs on the main thread after doInBackground, whether or not that step failed, because
        // its errors are caught there.
        super.onPostExecute(unused);

        try {
            for (SdkEventListener listener : InsightsManager.getInstance().getReadyListeners()) {
                try {
                    listener.onReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listeners are cleared after being called, so each registration fires once.
            InsightsManager.getInstance().clearReadyListeners();
            InsightsManager.getInstance().setOptedIn(true);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
