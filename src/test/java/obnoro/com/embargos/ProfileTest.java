/*
 * Robolectric tests of a signed-in user's profile and addresses against a local Backend. signedIn
 * stores a token and the intro flag first, so the app starts already signed in. The first test
 * edits the profile through the date picker and text fields, then adds an address once its
 * provinces arrive, edits it and deletes it, checking both the backend and the texts on screen.
 * The second test checks that an invalid email, an empty name and an address without a postcode
 * are not saved. Typing, clicking and dialog reading use LoginRegisterTest's helpers.
 */
package obnoro.com.embargos;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Province;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.ServiceHelper;

import static obnoro.com.embargos.LoginRegisterTest.click;
import static obnoro.com.embargos.LoginRegisterTest.dialog;
import static obnoro.com.embargos.LoginRegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Profile and addresses (screens 10, 14, 15) of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editProfileAndAddresses() {
        Backend backend = signedIn();
        MainActivity a = App.start();
        View screen = a.findViewById(android.R.id.content);
        ScreenNavigator.switchToFragmentFromMenu(a, 0);
        App.idle();
        assertEquals(10, ScreenNavigator.currentFragment);
        assertTrue(App.texts(screen).containsAll(Arrays.asList("Ana", "Gil", "ana@example.com")));

        // edit: birthday from the date picker, then name, surname and e-mail, saved and shown again
        click(a.findViewById(R.id.birthdayTextView));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May, and the backend is expected to hold
        // 1990-05-17.
        picker.updateDate(1990, 4, 17);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        type(screen, R.id.nameTextView, "Ana María");
        type(screen, R.id.surnameTextView, "Gil Pérez");
        type(screen, R.id.emailTextView, "ana.gil@example.com");
        click(a.findViewById(R.id.editProfileData));
        JsonObject user = backend.user("ana.gil@example.com");
        assertEquals("Ana María Gil Pérez 1990-05-17", user.get("name").getAsString() + " " + user.get("surname").getAsString() + " " + user.get("birthday").getAsString());
        // Switching to menu 1 and back rebuilds the profile screen, so the texts checked next come
        // from reloaded data rather than from the edited fields.
        ScreenNavigator.switchToFragmentFromMenu(a, 1);
        App.idle();
        ScreenNavigator.switchToFragmentFromMenu(a, 0);
        App.idle();
        assertTrue(App.texts(screen).containsAll(Arrays.asList("Ana María", "Gil Pérez", "ana.gil@example.com", "1990-05-17")));

        // new address; the provinces list, empty when opened, fills when the provinces arrive
        click(a.findViewById(R.id.btnAddNewAddress));
        String[] fields = {"Casa", "Calle Mayor 1", "28001", "600000000", "Ana", "Gil", "Madrid"};
        int[] ids = {R.id.valueAlias, R.id.valueAddress1, R.id.valuePostalCode, R.id.valuePhone, R.id.valueName, R.id.valueSurname, R.id.valueCity};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], fields[i]);
        }
        // Dropping the Province table empties the local copy, which is why the list opened next
        // has no rows until getProvincesList loads them again.
        Province.dropTable();
        click(a.findViewById(R.id.valueState));
        ListView provinces = (ListView) a.findViewById(R.id.listview);
        assertEquals(0, provinces.getAdapter().getCount());
        // The provinces are requested directly here, with the activity passed for both arguments,
        // and idling lets the answer reach the open list.
        ServiceHelper.getProvincesList(a, a);
        App.idle();
        int pick = 1;
        // The province name is read from the adapter rather than written into the test, so the
        // check holds for whatever the backend returns at position 1.
        String province = ((Province) provinces.getAdapter().getItem(pick)).name;
        provinces.performItemClick(null, pick, pick);
        App.idle();
        click(a.findViewById(R.id.btnSaveAddress));
        JsonObject address = backend.addresses("ana.gil@example.com").get(0).getAsJsonObject();
        // The four fields are joined with spaces so that one comparison covers alias, postcode,
        // city and state.
        assertEquals("Casa 28001 Madrid " + province, address.get("alias").getAsString() + " " + address.get("postcode").getAsString() + " " + address.get("city").getAsString() + " " + address.get("state").getAsString());
        assertEquals(10, ScreenNavigator.currentFragment);
        assertTrue(App.texts(screen).containsAll(Arrays.asList("Casa", province)));

        // edit it from its row, then delete it
        click(a.findViewById(R.id.editAddress));
        type(screen, R.id.valueCity, "Alcalá");
        click(a.findViewById(R.id.btnSaveAddress));
        assertEquals("Alcalá", backend.addresses("ana.gil@example.com").get(0).getAsJsonObject().get("city").getAsString());
        assertTrue(App.texts(screen).contains("Alcalá"));
        click(a.findViewById(R.id.editAddress));
        click(a.findViewById(R.id.btnDeleteAddress));
        // Deleting asks for confirmation in a custom dialog, and its OK button must be clicked
        // before the backend loses the address.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.customAlertOk));
        assertEquals(0, backend.addresses("ana.gil@example.com").size());
        assertEquals(10, ScreenNavigator.currentFragment);
        assertTrue(!App.texts(screen).contains("Casa") && a.findViewById(R.id.emptyAddress).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invalidEmailFallbackNameAndAddressWithoutPostcodeAreNotSaved() {
        Backend backend = signedIn();
        // Removing the stored name leaves the account without one, which is the case the name
        // check below needs.
        backend.user("ana@example.com").remove("name");
        MainActivity a = App.start();
        View screen = a.findViewById(android.R.id.content);
        ScreenNavigator.switchToFragmentFromMenu(a, 0);
        App.idle();

        click(a.findViewById(R.id.editProfileData));
        type(screen, R.id.emailTextView, "a@b");
        // The button is clicked once before typing; the email check answers this click after
        // typing with a dialog.
        click(a.findViewById(R.id.editProfileData));
        assertEquals(a.getString(R.string.register_error_email_no_valid), dialog());
        assertTrue(backend.user("ana@example.com") != null && backend.user("a@b") == null);
        // an account without a name: the e-mail shown in the name field is not saved as the name
        type(screen, R.id.emailTextView, "ana@example.com");
        click(a.findViewById(R.id.editProfileData));
        click(a.findViewById(R.id.editProfileData));
        assertEquals("", backend.user("ana@example.com").get("name").getAsString());

        click(a.findViewById(R.id.btnAddNewAddress));
        // The postcode field is left out of these ids, so the new address lacks only that field.
        int[] ids = {R.id.valueAlias, R.id.valueAddress1, R.id.valuePhone, R.id.valueName, R.id.valueSurname, R.id.valueCity};
        for (int id : ids) {
            type(screen, id, "x");
        }
        click(a.findViewById(R.id.valueState));
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Picking position 0 from whatever provinces the list holds fills in the state, so only
        // the postcode stays empty.
        App.idle();
        click(a.findViewById(R.id.btnSaveAddress));
        // The missing postcode gives the empty-fields message, nothing reaches the backend, and
        // the screen stays at 14.
        assertEquals(a.getString(R.string.common_empty_fields_msg), dialog());
        assertEquals(0, backend.addresses("ana@example.com").size());
        assertEquals(14, ScreenNavigator.currentFragment);
    }

    /** A user of the shop whose token the app keeps from an earlier sign-in. */
    static Backend signedIn() {
        Backend backend = Backend.start();
        backend.reset();
        // register returns the access token, which is written with user_intro_shown set true so
        // that App.start opens the app signed in and past the intro.
        String token = backend.register("Ana", "Gil", "ana@example.com", "secreto");
        RuntimeEnvironment.getApplication().getSharedPreferences("userAccessPreferences", 0).edit()
                .putString("user_access_token", token).putBoolean("user_intro_shown", true).commit();
        return backend;
    }
}
