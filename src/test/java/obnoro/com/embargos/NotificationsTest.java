/*
 * Robolectric tests of the notifications screen against a reset local Backend. The first test
 * opens the list through ScreenNavigator and checks a row's bold title, its downloaded image and
 * the drawer's count bubble. It then follows that notification to its detail, which marks it read,
 * and from the detail to its product. The second test saves settings while signed out, when only
 * switch values go to the shared preferences. It then signs in, picks a push time with the number
 * pickers and edits categories, checking what the backend holds after each save. openSettings and
 * signIn are shared steps, and each idles the main looper so the screens it opens are ready.
 */
package obnoro.com.embargos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Notification;
import obnoro.com.embargos.navigator.ScreenNavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void listShowsServerNotificationsAndDetailOpensItsProduct() {
        Backend.start().reset();
        MainActivity a = App.start();
        new Delete().from(Notification.class).execute(); // the start-up sync has not landed yet
        ScreenNavigator.switchToFragmentFromMenu(a, 2);
        App.idle();
        ListView list = (ListView) a.findViewById(R.id.list_all);
        // The local table was emptied above, so these five rows must come from the server's
        // answer.
        assertEquals(5, list.getChildCount());
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.notificationTitle);
        assertEquals("Nueva chaqueta vaquera", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.image);
        assertNotEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId()); // its downloaded image
        ExpandableListView drawer = (ExpandableListView) a.findViewById(R.id.main_drawer);
        // Drawer child 2 holds the count bubble, whose text must match the five rows listed.
        assertEquals("5", ((TextView) drawer.getChildAt(2).findViewById(R.id.notificationBubble)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 0);
        App.idle();
        // Opening the row switches to fragment 23 and stores read = 1 for notification id "2", the
        // one in the second row.
        assertEquals(23, ScreenNavigator.currentFragment);
        View detail = a.findViewById(R.id.main_content);
        assertTrue(App.texts(detail).contains("Ya tienes disponible la nueva chaqueta vaquera."));
        assertEquals(1, Notification.getListNotificationById("2").read);

        a.findViewById(R.id.btnLinkProduct).performClick();
        App.idle();
        assertEquals(12, ScreenNavigator.currentFragment);
        assertTrue(App.texts(detail).contains("Chaqueta vaquera"));
    }

    @Test
    public void settingsSaveLocalSwitchesSignedOutAndAPickedTimeAndCategoriesSignedIn() {
        Backend backend = Backend.start();
        backend.reset();
        MainActivity a = App.start();
        SharedPreferences prefs = a.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
        ScreenNavigator.switchToFragmentFromMenu(a, 2);
        App.idle();
        a.findViewById(R.id.main_settings).performClick();
        openSettings(a); // the settings left before their load has finished, then opened again
        // While signed out, the time row is hidden and the save below writes only the two switch
        // values.
        assertEquals(View.GONE, a.findViewById(R.id.layoutTime).getVisibility());
        ((Switch) a.findViewById(R.id.checkboxBeacon)).setChecked(false);
        a.findViewById(R.id.main_save).performClick();
        // Each default passed to getInt is the opposite of the expected value, so each assertion
        // fails if its key was never written.
        assertEquals(0, prefs.getInt("user_settings_ibeacon", 1));
        assertEquals(1, prefs.getInt("user_settings_geofencing", 0));
        assertFalse(prefs.contains("user_settings_pushEvery"));

        signIn(a, "ana@example.com");
        openSettings(a);
        a.findViewById(R.id.selectorTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(30);
        // Pickers set to 8 and 30 give the pushAt text asserted below, "08  30": both parts padded
        // to two digits with two spaces between them, and pushEvery 0.
        picker.findViewById(R.id.dialog_ok).performClick();
        a.findViewById(R.id.main_save).performClick();
        App.idle();
        JsonObject settings = backend.settings("ana@example.com");
        assertEquals(0, settings.get("pushEvery").getAsInt());
        assertEquals("08  30", settings.get("pushAt").getAsString());

        // All categories unchecked and saved; one checked, left unsaved, is not sent by the next save.
        openSettings(a);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.categoriesContainer);
        // Every category switch in the container is turned off before this save.
        for (int i = 0; i < rows.getChildCount(); i++) ((Switch) rows.getChildAt(i).findViewById(R.id.checkbox)).setChecked(false);
        a.findViewById(R.id.main_save).performClick();
        App.idle();
        openSettings(a);
        rows = (LinearLayout) a.findViewById(R.id.categoriesContainer);
        ((Switch) rows.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Reopening the settings before saving drops the switch just checked, so this save sends
        // the earlier empty selection again.
        openSettings(a);
        a.findViewById(R.id.main_save).performClick();
        App.idle();
        assertEquals(0, backend.settings("ana@example.com").getAsJsonArray("categories").size());
    }

    static void openSettings(MainActivity a) {
        ScreenNavigator.switchToFragmentFromMenu(a, 2);
        App.idle();
        a.findViewById(R.id.main_settings).performClick();
        App.idle();
    }

    /** Registers the user on the server and signs in through the login screen. */
    static void signIn(MainActivity a, String email) {
        // The password "abcd" is registered here so the login form below can type the same one;
        // the name and surname are fixed whatever email is passed.
        Backend.start().register("Ana", "Sanz", email, "abcd");
        ScreenNavigator.switchToFragmentFromMenu(a, 0);
        App.idle();
        EditText mail = (EditText) a.findViewById(R.id.emailEditText);
        mail.setText(email);
        ((EditText) ((View) mail.getParent()).findViewById(R.id.passEditText)).setText("abcd");
        a.findViewById(R.id.btnLogin).performClick();
        App.idle();
    }
}
