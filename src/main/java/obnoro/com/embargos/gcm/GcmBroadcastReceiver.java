package obnoro.com.embargos.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcast and hands it, with its extras, to GcmIntentService, holding a wake
 * lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent makes the broadcast explicit for GcmIntentService while keeping its extras,
        // and startWakefulService holds the wake lock until the service releases it.
        startWakefulService(context, intent.setComponent(comp));
    }
}
