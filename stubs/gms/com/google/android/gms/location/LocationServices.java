package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationServices. It keeps the registered geofences;
 * enterGeofence(requestId) plays the device entering one: its PendingIntent is sent with the
 * extras GeofencingEvent.fromIntent reads.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private static final Map<String, Registered> registered = new HashMap<>();

    private static final class Registered {
        final Context context;
        final GeofenceImpl geofence;
        final PendingIntent pendingIntent;

        Registered(Context context, GeofenceImpl geofence, PendingIntent pendingIntent) {
            this.context = context;
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private LocationServices() {
    }

    static synchronized void register(Context context, List<Geofence> geofences, PendingIntent pendingIntent) {
        // A geofence with a request id already registered replaces the old one.
        for (Geofence g : geofences) {
            registered.put(g.getRequestId(), new Registered(context, (GeofenceImpl) g, pendingIntent));
        }
    }

    public static boolean enterGeofence(String requestId) {
        Registered r;
        synchronized (LocationServices.class) {
            r = registered.get(requestId);
        }
        // Only entry is played: an unknown request id, or a geofence whose transition types lack
        // the ENTER bit, gives false and sends nothing.
        if (r == null || (r.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) == 0) {
            return false;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        Intent event = new Intent();
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        event.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, ids);
        try {
            r.pendingIntent.send(r.context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        return true;
    }
}
