package obnoro.com.embargos.ibeacon;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;

import java.util.List;

import obnoro.com.embargos.main.MainActivity;

/**
 * Receives a beacon sighting (the beacon's id in the extra MainActivity.IBEACON) and asks for that
 * beacon's notifications; the static geofencing fields are unused.
 */
public class BLEBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    private static GoogleApiClient mGoogleApiClient;
    private static PendingIntent mGeofencePendingIntent;
    private static List<Geofence> mGeofenceList;
    Context contextBootReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.getNotificationsBeacon(intent.getStringExtra(MainActivity.IBEACON));
    }
}
