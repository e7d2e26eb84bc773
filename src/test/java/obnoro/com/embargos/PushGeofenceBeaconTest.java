/*
 * Drives the three ways the app is reached from outside while it runs: a chat push, a shop
 * geofence entry and a beacon sighting. Each test starts MainActivity through App and delivers its
 * event. The push and geofence events start an intent service, which the test builds and runs by
 * hand. App.idle() after each step lets queued work and replies finish. The geofence and beacon
 * tests then switch their setting off in the settings screen, save, send the same event again and
 * expect ScreenNavigator to report 22 instead of 23.
 */
package obnoro.com.embargos;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.gcm.GcmIntentService;
import obnoro.com.embargos.geofencing.GeofenceTransitionsIntentService;
import obnoro.com.embargos.ibeacon.BLEBroadcastReceiver;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Message;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.ServiceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushGeofenceBeaconTest {

    @Test
    public void chatPushShowsNotificationAndRefreshesTheChat() {
        Backend backend = Backend.start();
        backend.reset();
        MainActivity a = App.start();
        NotificationsTest.signIn(a, "eva@example.com");
        String regId = backend.devices("eva@example.com").get(0).getAsJsonObject().get("token").getAsString();
        assertTrue(regId.startsWith("standin-regid-"));

        // The same channel string is used to post the question, to address the push and to read
        // the stored messages at the end.
        String channel = Backend.channel(backend.user("eva@example.com").get("id").getAsString(), 101);
        JsonObject body = new JsonObject();
        body.addProperty("content", "¿Hay talla M?");
        ServiceHelper.postMessage(a, channel, body, "DESC", "0", "50", a, true);
        App.idle();
        backend.moderatorReply(channel, "Sí, te la guardamos");

        // The broadcast imitates a GCM delivery. The assertions below show that
        // gcm.notification.title becomes the notification text and name becomes its title. The
        // receiver is expected to pass the intent on by starting GcmIntentService.
        a.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.title", "Sí, te la guardamos")
                .putExtra("type", "chat").putExtra("channel", channel).putExtra("name", "Chaqueta vaquera"));
        App.idle();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and handleIntent() is called directly; without this step no
        // notification would be posted.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(a.getApplication()).getNextStartedService()).handleIntent();
        App.idle();

        android.app.Notification shown = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Chaqueta vaquera", shadowOf(shown).getContentTitle().toString());
        assertEquals("Sí, te la guardamos", shadowOf(shown).getContentText().toString());
        // A pending intent can hold a stack of intents, and the last one is the one shown on tap;
        // it keeps the push type.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals("chat", tap[tap.length - 1].getStringExtra("type"));
        List<String> contents = new ArrayList<>(); // both were sent within a second: their order is not the point
        for (Message message : Message.getListMessagesByChannel(channel)) contents.add(message.content);
        assertTrue(contents.contains("Sí, te la guardamos"));
    }

    @Test
    public void enteringAShopGeofenceShowsItsNotificationUnlessSwitchedOff() {
        Backend.start().reset();
        MainActivity a = App.start();
        assertTrue(LocationServices.enterGeofence("1"));
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, shadowOf(a.getApplication()).getNextStartedService()).handleIntent();
        App.idle();
        assertEquals(23, ScreenNavigator.currentFragment);
        assertTrue(App.texts(a.findViewById(R.id.main_content)).contains("Estás cerca de Embargos Sol"));

        NotificationsTest.openSettings(a);
        ((Switch) a.findViewById(R.id.checkboxGeofencing)).setChecked(false);
        a.findViewById(R.id.main_save).performClick();
        LocationServices.enterGeofence("1");
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, shadowOf(a.getApplication()).getNextStartedService()).handleIntent();
        App.idle();
        // With geofencing off and saved, the transition no longer reaches screen 23.
        assertEquals(22, ScreenNavigator.currentFragment);
    }

    @Test
    public void beaconSightingShowsItsNotificationUnlessSwitchedOff() {
        Backend.start().reset();
        MainActivity a = App.start();
        // The sighting goes straight to BLEBroadcastReceiver through an explicit intent, so no
        // service step is needed. The same intent is sent again once the switch is off.
        Intent sighting = new Intent(a, BLEBroadcastReceiver.class).putExtra(MainActivity.IBEACON, "f7826da6-4fa2-4e98-8024-bc5b71e0893e-1-2");
        a.sendBroadcast(sighting);
        App.idle();
        assertEquals(23, ScreenNavigator.currentFragment);
        assertTrue(App.texts(a.findViewById(R.id.main_content)).contains("Bienvenido a Embargos Salamanca"));

        NotificationsTest.openSettings(a);
        ((Switch) a.findViewById(R.id.checkboxBeacon)).setChecked(false);
        a.findViewById(R.id.main_save).performClick();
        a.sendBroadcast(sighting);
        App.idle();
        assertEquals(22, ScreenNavigator.currentFragment);
    }
}
