/*
 * Turns an incoming push message map into a shown notification and handles the related permission,
 * token and open events. handleMessage parses the map into a PushPayload and skips ids already
 * recorded in preferences. It then builds a NotificationCompat builder with a tap intent to
 * NotificationActivity that carries the payload as a bundle, and creates the channel. Next it
 * loads a large icon and then a big picture with Glide, going on to the next step whether or not
 * each load succeeds, and postNotification finally notifies and reports the show. Permission state
 * is compared with a stored flag and reported only when it changes. The lazily created singleton
 * holds the listener that is told when a notification is opened.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.api.EventTracker;
import app.config.NotificationConfig;
import app.notification.NotificationActivity;
import app.notification.NotificationListener;
import app.story.DrawableFactory;
import app.story.Logger;
import app.util.ChannelFactory;

import story.model.PushPayload;
import story.model.SmallIconMeta;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import so.plotline.insights.Database.PreferenceStore;

public class PushNotificationHelper {
    /**
     * Created on the first getInstance call; the static helpers reach the listener and
     * postNotification through it.
     */
    public static PushNotificationHelper instance;
    /**
     * Receives the parsed customData when a notification is opened; while null, opening does
     * nothing beyond parsing.
     */
    public NotificationListener listener;

    /**
     * Hashing a random UUID string gives a new, possibly negative int each call. Each notification
     * and pending intent therefore gets its own id and normally does not replace an earlier one.
     */
    public static int generateNotificationId() {
        return UUID.randomUUID().toString().hashCode();
    }

    /**
     * Matching ignores case, so "high" gives PRIORITY_HIGH, and null or an unknown name gives
     * PRIORITY_DEFAULT.
     */
    public static int parsePriority(String priorityName) {
        if (priorityName == null) return NotificationCompat.PRIORITY_DEFAULT;
        switch (priorityName.toUpperCase()) {
            case "HIGH":    return NotificationCompat.PRIORITY_HIGH;
            case "LOW":     return NotificationCompat.PRIORITY_LOW;
            case "MAX":     return NotificationCompat.PRIORITY_MAX;
            case "MIN":     return NotificationCompat.PRIORITY_MIN;
            default:        return NotificationCompat.PRIORITY_DEFAULT;
        }
    }

    /**
     * customData is stored as JSON text, which onNotificationOpened parses back, and it must be
     * non-null here.
     */
    public static Bundle buildBundle(PushPayload payload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlotline", payload.isPlotline);
        bundle.putString("notificationId", payload.notificationId);
        bundle.putString("campaignId", payload.campaignId);
        bundle.putString("title", payload.title);
        bundle.putString("message", payload.message);
        bundle.putString("subtitle", payload.subtitle);
        bundle.putString("summary", payload.summary);
        bundle.putString("channelId", payload.channelId);
        bundle.putString("channelName", payload.channelName);
        bundle.putString("channelDescription", payload.channelDescription);
        bundle.putString("image", payload.image);
        bundle.putString("iconImage", payload.iconImage);
        bundle.putString("smallIconBackgroundColour", payload.smallIconBackgroundColour);
        bundle.putString("deepLink", payload.deepLink);
        bundle.putString("androidNotificationPriority", payload.androidNotificationPriority);
        bundle.putString("customData", payload.customData.toString());

        return bundle;
    }

    /**
     * A fresh request code per notification stops FLAG_UPDATE_CURRENT from overwriting the extras
     * of an earlier notification's intent. From Android 12 (S) a mutability flag is required, so
     * FLAG_IMMUTABLE is added there.
     */
    public static void setContentIntent(Context context, Builder builder, final PushPayload payload) {
        Intent resultIntent = new Intent(context, NotificationActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("bundle", buildBundle(payload));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
            context,
            generateNotificationId(),
            resultIntent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);
    }

    /**
     * Called once the large icon step ends, either way; it only moves on to the big picture step.
     */
    public static void showNotificationWithIcon(final Context context, final Builder builder, final PushPayload payload, final NotificationManager notificationManager) {
        PushNotificationHelper.loadBigPictureAndShow(context, builder, payload, notificationManager);
    }

    /**
     * Channels exist only from Android O, so earlier versions skip this. Creating a channel whose
     * id already exists does not change its importance, so HIGH applies only on first creation.
     */
    public static void createChannel(final Context context, final PushPayload payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = ChannelFactory.create(payload.channelId, payload.channelName, importance);
            notificationChannel.setDescription(payload.channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Hands posting to the given instance, which the Glide callbacks get through getInstance.
     */
    public static void dispatchNotification(PushNotificationHelper helper, Context context, Builder builder, PushPayload payload, NotificationManager notificationManager) {
        helper.postNotification(context, builder, payload, notificationManager);
    }

    /**
     * First image step: with a non-empty iconImage, success sets the large icon and both success
     * and failure go on to the big picture step. An empty iconImage skips straight to it.
     * iconImage must be non-null.
     */
    public static void loadLargeIconAndShow(final Context context, final Builder builder, final PushPayload payload, final NotificationManager notificationManager) {
        if (!payload.iconImage.isEmpty()) {
            Glide.with(context)
                .asBitmap()
                .load(payload.iconImage)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        builder.setLargeIcon(resource);
                        showNotificationWithIcon(context, builder, payload, notificationManager);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        showNotificationWithIcon(context, builder, payload, notificationManager);
                    }
                });
        } else {
            loadBigPictureAndShow(context, builder, payload, notificationManager);
        }
    }

    /**
     * Second image step: a loaded picture replaces the BigTextStyle set in handleMessage with
     * BigPictureStyle and the summary. A failed load posts with the text style, and an empty image
     * posts at once.
     */
    public static void loadBigPictureAndShow(final Context context, final Builder builder, final PushPayload payload, final NotificationManager notificationManager) {
        if (!payload.image.isEmpty()) {
            Glide.with(context)
                .asBitmap()
                .load(payload.image)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(resource).setSummaryText(payload.summary));
                        PushNotificationHelper.dispatchNotification(PushNotificationHelper.getInstance(), context, builder, payload, notificationManager);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        PushNotificationHelper.dispatchNotification(PushNotificationHelper.getInstance(), context, builder, payload, notificationManager);
                    }
                });
        } else {
            PushNotificationHelper.getInstance().postNotification(context, builder, payload, notificationManager);
        }
    }

    /**
     * The resource id is stored as text. The default "0" yields null, and non-numeric text throws,
     * which handleMessage catches.
     */
    public final SmallIconMeta getSmallIconMeta(Context context) {
        String smallIcon = PreferenceStore.getString(context, "notificationSmallIcon", "0");

        int smallIconRes = Integer.parseInt(smallIcon);
        if (smallIconRes != 0) {
            return new SmallIconMeta(smallIconRes);
        } else {
            return null;
        }
    }

    /**
     * Reads the system's current notification setting and lets updatePermissionStatus report it
     * only if it differs from the stored flag.
     */
    public static void syncPermissionState(Context context) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        updatePermissionStatus(context, enabled);
    }

    public static PushNotificationHelper getInstance() {
        if (instance == null) instance = new PushNotificationHelper();
        return instance;
    }

    /**
     * The stored count is read, incremented and posted before being saved, so any failure leaves
     * the stored value unchanged. For example, a stored "2" posts 3 and then stores "3".
     */
    public static void incrementPermissionCount(Context context) {
        try {
            int pushCount = Integer.parseInt(PreferenceStore.getString(context, "pushPermissionCount", "0"));
            InsightsManager.postJsonEvent(new JSONObject().put("pushPermissionCount", ++pushCount));
            PreferenceStore.putString(context, "pushPermissionCount", String.valueOf(pushCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the map the same way as handleMessage and returns only the payload's flag.
     */
    public static boolean isPlotlinePush(Map<String, String> message) {
        JSONObject json = DrawableFactory.mapToJson(message);
        PushPayload payload = new PushPayload(json);
        return payload.isPlotline;
    }

    /**
     * Both branches open the app notification settings. Below O, the package and uid go under the
     * extra keys "app_package" and "app_uid" instead of EXTRA_APP_PACKAGE.
     */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        activity.startActivity(intent);
    }

    public NotificationConfig getNotificationConfig() {
        PushNotificationHelper notificationHelper = getInstance();
        return null;
    }

    /**
     * Parses the customData text written by buildBundle. Invalid JSON is printed and the listener
     * is not called.
     */
    public void onNotificationOpened(Bundle bundle) {
        try {
            final JSONObject customData = new JSONObject(bundle.getString("customData"));

            if (listener != null) {
                listener.onOpened(customData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "bundle" extra key as the tap intent, with requestPermission set to true.
     */
    public static void requestPermission(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, NotificationActivity.class);
        activity.overridePendingTransition(0, 0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("requestPermission", true);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Registration is sent first, then the permission state is synced.
     */
    public void registerToken(Context context, String token, String platform) {
        EventTracker.sendRegistration(context, token, platform);
        syncPermissionState(context);
    }

    /**
     * The token is saved locally before it is registered under the platform name "fcm".
     */
    public static void onFcmTokenRefresh(Context context, String token) {
        InsightsManager.getInstance().getPushStore().saveToken(token);
        getInstance().registerToken(context, token, "fcm");
    }

    public static void setListener(NotificationListener notificationListener) {
        getInstance().listener = notificationListener;
    }

    /**
     * Stores the resource id as text for getSmallIconMeta to read back, then resyncs the
     * permission state.
     */
    public static void setSmallIcon(Context context, SmallIconMeta smallIconMeta) {
        PreferenceStore.putString(context, "notificationSmallIcon", String.valueOf(smallIconMeta.resId));
        syncPermissionState(context);
    }

    /**
     * An empty stored value parses as false. So a first call with false stores and sends nothing,
     * while a first call with true stores "true", posts the user property and sends the status.
     */
    public static void updatePermissionStatus(Context context, boolean permission) {
        String storedValue = PreferenceStore.getString(context, "isPushPermissionGranted", "");

        boolean storedPermission = Boolean.parseBoolean(storedValue);
        if (storedPermission != permission) {
            try {
                PreferenceStore.putString(context, "isPushPermissionGranted", String.valueOf(permission));
                // track the user properties
                InsightsManager.postJsonEvent(new JSONObject().put("isPushPermissionGranted", permission));
                EventTracker.sendPermissionStatus(permission);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ids are recorded in preferences, so a message delivered twice with the same notificationId
     * is shown at most once.
     */
    public static void handleMessage(Context context, Map<String, String> message) {
        final JSONObject json = DrawableFactory.mapToJson(message);
        final PushPayload payload = new PushPayload(json);

        // if notification is shown already, return
        List<String> stringList = PreferenceStore.getStringList(context);
        // The id is recorded before the notification is built, so a message that fails below is
        // still treated as seen and is not retried.
        if (!stringList.isEmpty() && stringList.contains(payload.notificationId)) return;
        // current notification to list
        PreferenceStore.addStringToList(context, payload.notificationId);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Without stored icon meta, or with a zero resource id, the default icon is used and
            // an error is logged.
            SmallIconMeta smallIconMeta = getInstance().getSmallIconMeta(context);
            int smallIconRes = smallIconMeta == null || smallIconMeta.resId == 0 ?
                    NotificationDefaults.defaultIcon : smallIconMeta.resId;

            if (smallIconMeta == null) {
                Log.e("Plotline", "Push Notification Meta Data not set.");
            }

            // Color.parseColor throws for a null or invalid colour. The catch below then skips the
            // notification, though its id is already recorded.
            Builder builder = new Builder(context, payload.channelId)
                .setContentTitle(payload.title)
                .setContentText(payload.message)
                .setSubText(payload.subtitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(payload.summary))
                .setSmallIcon(smallIconRes)
                .setColor(Color.parseColor(payload.smallIconBackgroundColour))
                .setPriority(parsePriority(payload.androidNotificationPriority))
                .setAutoCancel(true);

            // The channel is created before the image chain ends in notify, which channel-based
            // versions need for the notification to appear.
            setContentIntent(context, builder, payload);
            createChannel(context, payload);
            loadLargeIconAndShow(context, builder, payload, notificationManager);
        } catch (Exception e) {
            // Any failure while building only logs; no notification is shown.
            Logger.log("Error scheduling notification: " + e.toString());
        }
    }

    /**
     * Reports a "show" event for the payload's notification and campaign ids.
     */
    public final void sendNotificationShown(String notificationId, String campaignId, Context context) {
        EventTracker.sendNotificationEvent(context, notificationId, campaignId, "show");
    }

    public final void postNotification(Context context, Builder builder, PushPayload payload, NotificationManager notificationManager) {
        // Uses a new random id, so every post adds a notification rather than replacing one, then
        // reports it as shown.
        notificationManager.notify(generateNotificationId(), builder.build());
        getInstance().sendNotificationShown(payload.notificationId, payload.campaignId, context);
    }
}
