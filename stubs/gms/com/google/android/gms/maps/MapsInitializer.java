package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google Maps' MapsInitializer: nothing to set up. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always SUCCESS here, even without Play services.
        return ConnectionResult.SUCCESS;
    }
}
