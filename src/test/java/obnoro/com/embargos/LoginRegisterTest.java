/*
 * Robolectric tests of the account screens against a local Backend that is reset first. One test
 * registers, is refused a duplicate email, logs in with a wrong and then a right password, asks
 * for a password reminder and signs in with Facebook, checking the stored preferences,
 * ScreenNavigator.currentFragment and what the backend recorded after each step. The other test
 * feeds each invalid field through the register, login and reminder forms and checks that every
 * one shows its own dialog while the backend stays without users. The static helpers find a tab
 * fragment, type, click, tap and read a dialog before closing it. The click and tap helpers idle
 * the main looper afterwards, so each step's effects have run before the next assertion.
 */
package obnoro.com.embargos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.LoginFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.RegisterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Intro, register, log in, remember password and Facebook sign-in (screens 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @Test
    public void registerLogInRememberAndFacebook() {
        Backend backend = Backend.start();
        backend.reset();
        MainActivity a = App.start();
        // This is the same preferences file, by name, that later assertions read the token and
        // user id from.
        SharedPreferences prefs = a.getSharedPreferences("userAccessPreferences", 0);
        assertEquals(1, ScreenNavigator.currentFragment);

        // register from the intro: signed in, own data loaded, invite friends shown, device registered
        click(a.findViewById(R.id.intro_register));
        View register = tab(a, RegisterFragment.class);
        fillRegister(register, "Ana", "Gil", "ana@example.com", "secreto", "secreto");
        click(register.findViewById(R.id.btnRegister));
        // The registration's token is kept so that the later login can be checked to have replaced
        // it.
        String token = prefs.getString("user_access_token", null);
        assertEquals(backend.user("ana@example.com").get("id").getAsString(), prefs.getString("user_id", null));
        assertEquals(5, ScreenNavigator.currentFragment);
        assertEquals(1, backend.devices("ana@example.com").size());
        assertFalse(prefs.contains("user_password"));

        // registering the same email again: the server refuses it, and the form is reachable again
        ScreenNavigator.switchToFragmentFromMenu(a, 8);
        App.idle();
        click(a.findViewById(R.id.intro_register));
        register = tab(a, RegisterFragment.class);
        fillRegister(register, "Eva", "Sanz", "ana@example.com", "secreto", "secreto");
        click(register.findViewById(R.id.btnRegister));
        assertEquals("Ya existe un usuario con ese email", dialog());
        // Unlike click, tap dispatches a real down and up touch at the button's centre, so the
        // refusal shows again only if nothing is left covering the form after the first dialog was
        // closed.
        tap(a, register.findViewById(R.id.btnRegister));
        assertEquals("Ya existe un usuario con ese email", dialog());

        // log in from the intro: a wrong password shows the server's error, the right one signs in
        View login = loginTab(a);
        type(login, R.id.emailEditText, "ana@example.com");
        type(login, R.id.passEditText, "secreta");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("Email o contraseña incorrectos", dialog());
        assertEquals(2, ScreenNavigator.currentFragment);
        type(login, R.id.passEditText, "secreto");
        click(login.findViewById(R.id.btnLogin));
        // Using the old token as the default makes both a missing token and an unchanged token
        // fail this assertion.
        assertNotEquals(token, prefs.getString("user_access_token", token));
        assertFalse(prefs.contains("user_password")); // signed in by the token alone
        assertEquals(5, ScreenNavigator.currentFragment);

        // remember password: the server records the request, the login tab comes back
        click(loginTab(a).findViewById(R.id.loginRememberPassword));
        assertEquals(3, ScreenNavigator.currentFragment);
        type(a.findViewById(android.R.id.content), R.id.emailEditText, "ana@example.com");
        click(a.findViewById(R.id.btnRememberPassword));
        assertEquals(a.getString(R.string.recover_password_ok), dialog());
        assertTrue(backend.user("ana@example.com").has("recover"));
        assertEquals(2, ScreenNavigator.currentFragment);

        // Facebook: the stand-in's sign-in ends signed in as the Facebook user through /auth/facebook
        click(tab(a, LoginFragment.class).findViewById(R.id.btnLoginFacebook));
        // The Facebook user is found in the backend by its facebook property rather than by email.
        // orElse(null) makes the assertion below fail if no such user was created.
        String fbUser = backend.users().stream().filter(u -> u.has("facebook")).map(u -> u.get("id").getAsString()).findFirst().orElse(null);
        assertEquals(fbUser, prefs.getString("user_id", null));
        assertEquals(5, ScreenNavigator.currentFragment);
    }

    @Test
    public void eachFieldCheckShowsItsDialogAndSendsNothing() {
        Backend backend = Backend.start();
        backend.reset();
        MainActivity a = App.start();
        click(a.findViewById(R.id.intro_register));
        View register = tab(a, RegisterFragment.class);
        // Each row holds the five register fields followed by the expected message, and each
        // breaks one check: a blank surname, an email with no domain ending, a short password
        // padded with a space, and repeated passwords that differ only by a trailing space.
        String[][] registerCases = {
                {"Ana", " ", "ana@example.com", "secreto", "secreto", a.getString(R.string.common_empty_fields_msg)},
                {"Ana", "Gil", "ana@example", "secreto", "secreto", a.getString(R.string.register_error_email_no_valid)},
                {"Ana", "Gil", "ana@example.com", "abc ", "abc ", a.getString(R.string.register_error_pass_less_chars)},
                {"Ana", "Gil", "ana@example.com", "secreto", "secreto ", a.getString(R.string.register_error_pass_not_match)}};
        // The form is never cleared between cases; fillRegister overwrites all five fields each
        // time, so values from one case cannot leak into the next.
        for (String[] c : registerCases) {
            fillRegister(register, c);
            click(register.findViewById(R.id.btnRegister));
            assertEquals(c[5], dialog());
        }

        View login = loginTab(a);
        String[][] loginCases = {
                {"ana@example.com", "  ", a.getString(R.string.common_empty_fields_msg)},
                {"ana.example.com", "secreto", a.getString(R.string.register_error_email_no_valid)},
                {"ana@example.com", "abc", a.getString(R.string.register_error_pass_less_chars)}};
        for (String[] c : loginCases) {
            type(login, R.id.emailEditText, c[0]);
            type(login, R.id.passEditText, c[1]);
            click(login.findViewById(R.id.btnLogin));
            assertEquals(c[2], dialog());
        }

        // The reminder form is submitted without anything typed into it, and the invalid-email
        // dialog is expected.
        click(login.findViewById(R.id.loginRememberPassword));
        click(a.findViewById(R.id.btnRememberPassword));
        assertEquals(a.getString(R.string.register_error_email_no_valid), dialog());

        // No case reached the server: no user exists, and no access token was stored.
        assertTrue(backend.users().isEmpty());
        assertFalse(a.getSharedPreferences("userAccessPreferences", 0).contains("user_access_token"));
    }

    /** Opens the intro from the drawer and its login button: the login tab of screen 2. */
    static View loginTab(MainActivity a) {
        ScreenNavigator.switchToFragmentFromMenu(a, 8);
        App.idle();
        click(a.findViewById(R.id.intro_login));
        return tab(a, LoginFragment.class);
    }

    /**
     * Searches the child fragments of the fragment in main_content for the first one of the given
     * class and returns its view. If no such tab is present, the test fails with an AssertionError
     * naming the class.
     */
    static View tab(Activity a, Class<? extends Fragment> type) {
        Fragment screen = a.getFragmentManager().findFragmentById(R.id.main_content);
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** A finger's tap on the middle of a view: it reaches the view only when nothing covers it. */
    static void tap(Activity a, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is taken in window coordinates because the decor view, which receives the
        // events, works in those coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and go to the decor view, so the normal touch dispatch
        // decides which view under that point receives them.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        App.idle();
    }

    /** Types into the register tab's fields in the form's order: name, surname, email, password, repeated password. */
    static void fillRegister(View register, String... values) {
        int[] fields = {R.id.nameEditText, R.id.surnameEditText, R.id.mailEditText, R.id.passEditText, R.id.repeatPassEditText};
        for (int i = 0; i < fields.length; i++) {
            // Only the first five values are read, so a case row with its expected message
            // appended can be passed whole.
            type(register, fields[i], values[i]);
        }
    }

    static void type(View in, int id, String text) {
        ((EditText) in.findViewById(id)).setText(text);
    }

    static void click(View view) {
        view.performClick();
        App.idle();
    }

    /** The message of the dialog on screen, which the user then closes. */
    static String dialog() {
        // getLatestDialog can return a dialog that has already been dismissed, so the isShowing
        // check makes sure a new one is open.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String msg = ((TextView) d.findViewById(R.id.customAlertMsg)).getText().toString();
        // Pressing OK closes the dialog, so the next step starts with nothing covering the screen.
        d.findViewById(R.id.customAlertOk).performClick();
        return msg;
    }
}
