package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for Google Play services' GeofencingApi: keeps the added geofences in LocationServices. */
public final class GeofencingApi {
    GeofencingApi() {
    }

    /**
     * No permission or connection check; always reports success.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationServices.register(client.getContext(), request.getGeofences(), pendingIntent);
        return new PendingResult<>(new Status(0));
    }
}
