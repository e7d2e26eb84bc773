/*
 * Walks the shop list from the side drawer into a shop's details. The list groups shops under
 * province rows. A shop entry opens a detail screen with a map. The contact buttons start mail,
 * video, navigation and call intents, which Robolectric records instead of running. A shop saved
 * locally before the list opens shows where a shop without a province ends up.
 */
package obnoro.com.embargos;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Shops;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    @Test
    public void shopsUnderProvincesOpenDetailWithMapAndContacts() {
        MainActivity activity = App.start();
        new Shops("9", "Embargos Centro", "40.41", "-3.70", "C/ Luna 1", null, null, null, null, null, null).save(); // stored without a province
        ((ExpandableListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, 5, 5);
        App.idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<String> provinces = new ArrayList<>();
        // getChildCount counts the rows laid out, four here, one per group; each row's first text
        // is taken.
        for (int i = 0; i < list.getChildCount(); i++) {
            provinces.add(App.texts(list.getChildAt(i)).get(0));
        }
        assertEquals(asList("Barcelona", "Madrid", "Valencia", "Embargos Centro"), provinces); // the last group has no title
        assertTrue(App.texts(list.getChildAt(1)).containsAll(asList("Embargos Sol", "Embargos Salamanca")));

        // Ruzafa: no phone row
        ((ViewGroup) list.getChildAt(2).findViewById(R.id.titleLayout)).getChildAt(0).performClick();
        App.idle();
        // The detail hides the phone layout for a shop that has no phone.
        assertEquals(View.GONE, activity.findViewById(R.id.phone_shop_layout).getVisibility());

        activity.onBackPressed();
        App.idle();
        // The list is looked up again after going back rather than reusing the earlier reference.
        list = (ListView) activity.findViewById(R.id.listview);
        ViewGroup madrid = (ViewGroup) list.getChildAt(1).findViewById(R.id.titleLayout);
        // The position in the row's texts is used as the child index, which holds while each child
        // of titleLayout gives exactly one text.
        View sol = madrid.getChildAt(App.texts(madrid).indexOf("Embargos Sol"));
        sol.performClick();
        App.idle();
        View screen = activity.findViewById(R.id.mapView).getRootView();
        assertTrue(App.texts(screen).containsAll(asList("Embargos Sol", "sol@embargos.example", "910000001")));
        GoogleMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        Marker marker = map.getMarkers().get(0);
        // The marker sits on the shop's coordinates, and the camera is centred on it, as the
        // assert after the next one checks.
        assertEquals(40.4168, marker.getPosition().latitude, 1e-9);
        assertEquals(-3.7038, marker.getPosition().longitude, 1e-9);
        assertEquals(marker.getPosition().latitude, map.getCameraTarget().latitude, 1e-9);
        marker.showInfoWindow();
        assertTrue(App.texts(activity.findViewById(R.id.mapView)).containsAll(asList("Embargos Sol", "C/ Mayor 1")));

        activity.findViewById(R.id.email_shop).performClick();
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the mail intent, and the address is the first entry of its EXTRA_EMAIL
        // array.
        assertEquals("sol@embargos.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.youtube_url_shop).performClick();
        assertEquals("vid0000sol1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.how_get_shop).performClick();
        // The navigation URI carries the same coordinates as the marker.
        assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.phone_shop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Calling goes through a confirmation dialog, and the call intent is started after its OK.
        dialog.findViewById(R.id.customAlertOk).performClick();
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:910000001", call.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The null below shows that no call was recorded and that the click
        // did not fail.
        shadowOf(activity.getApplication()).checkActivities(true); // no dialer, as on a tablet
        activity.findViewById(R.id.phone_shop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customAlertOk).performClick();
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
