/*
 * Handles geofence transition intents from Play services location. Each intent is decoded; on an
 * enter or dwell transition the triggering geofence request ids are matched against NamedGeofence
 * entries stored as JSON in the geofences SharedPreferences. A match's shopId is sent to
 * MainActivity.getNotificationsGeofence. In development builds a local notification naming the
 * geofence is posted for every triggered id. Exit transitions collect ids but lead to no further
 * action.
 */
package obnoro.com.embargos.geofencing;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.NamedGeofence;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;

public class GeofenceTransitionsIntentService extends IntentService {
    private final String TAG = GeofenceTransitionsIntentService.class.getName();
    private SharedPreferences prefs;
    private Gson gson;

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The preferences and Gson are rebuilt for every intent, so onEnteredGeofences can rely on
        // both being set.
        prefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE);

        // Only @Expose fields that are not final, transient or static are read, so NamedGeofence
        // fields lacking @Expose stay at their defaults after parsing.
        gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .excludeFieldsWithoutExposeAnnotation()
                .create();


        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {

            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                onError(errorCode);
            } else {

                int transition = geofencingEvent.getGeofenceTransition();

                // Ids are gathered for all three transition kinds, but only enter and dwell go on
                // to the lookup below.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    List<String> triggeredIds = new ArrayList<>();
                    List<Geofence> triggered = geofencingEvent.getTriggeringGeofences();
                    for (Geofence trig : triggered) {
                        triggeredIds.add(trig.getRequestId());
                    }

                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnteredGeofences(triggeredIds);
                    }
                }
            }
        }
    }

    /**
     * For each id, every stored preference entry is parsed until one matches, so the cost grows as
     * ids times stored geofences.
     */
    private void onEnteredGeofences(List<String> ids) {
        for (String id : ids) {
            // shop starts empty for each ID, so an ID with no match fetches nothing.
            String shop = null;
            String name = "";
            Log.d("onEnteredGeofences", "prefs"+prefs);
            // prefs is normally already set by onHandleIntent; this re-fetch covers it being null.
            if (prefs == null) {
                prefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE);
            }
            Log.d("onEnteredGeofences", "getApplicationContext"+getApplicationContext());
            if (prefs != null) {
                Map<String, ?> dataMap = prefs.getAll();
                for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
                    // Each value is read back by key as a JSON string; a non-String value in this
                    // preferences file would throw ClassCastException.
                    String jsonString = prefs.getString(entry.getKey(), null);
                    NamedGeofence geofence = gson.fromJson(jsonString, NamedGeofence.class);
                    // The first entry whose id matches wins; a parse that yields null here would
                    // throw NullPointerException.
                    if (geofence.id.equals(id)) {
                        shop = geofence.shopId;
                        name = geofence.name;
                        break;
                    }
                }
            }

            // Ids with no stored match skip the server request but can still produce the
            // development notification, then with an empty name.
            if (shop != null) {
                MainActivity.getNotificationsGeofence(shop);
            }

            if (Common.DEVELOPMENT_VERSION) {
                // With no match, name is "", so the formatted text carries an empty name.
                String textBig = String.format(getResources().getString(R.string.Notification_Text), name);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a
                // new one on top.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.Notification_Title))
                        .setContentText(textBig)
                        .setContentIntent(pendingNotificationIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(textBig))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .build();

                // Notification id 0 is fixed, so when several ids trigger at once only the last
                // one's notification stays visible.
                notificationManager.notify(0, notification);
            }
        }
    }

    private void onError(int errorCode) {

    }
}
