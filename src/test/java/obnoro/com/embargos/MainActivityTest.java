package obnoro.com.embargos;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.Shops;
import obnoro.com.embargos.ui.screens.sectionHome.HomeFragment;
import obnoro.com.embargos.ui.screens.sectionInviteFriends.InviteFriendsFragment;
import obnoro.com.embargos.ui.screens.sectionLegalContent.LegalContentFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.IntroFragment;
import obnoro.com.embargos.ui.screens.sectionLoginRegister.LoginRegisterFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationsFragment;
import obnoro.com.embargos.ui.screens.sectionShops.ShopsFragment;
import obnoro.com.embargos.ui.screens.sectionSocials.SocialsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the drawer's rows and back, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensIntroThenHomeAndDrawerRowsOpenTheirScreensAndBack() throws Exception {
        Backend backend = Backend.start();
        // reset restores the server's start-up data: product 101, 100 products and 4 shops.
        backend.reset();
        MainActivity activity = App.start();

        // the start-up data from the server comes back through the models
        JsonObject jacket = backend.products().stream().filter(p -> p.get("id").getAsInt() == 101).findFirst().get();
        // Name and price are joined so that one check covers both fields.
        Product saved = Product.getProductById("101");
        assertEquals(jacket.get("name").getAsString() + jacket.get("price").getAsString(), saved.name + saved.price);
        assertEquals(100, Product.getListProductsOnline().size());
        assertEquals(4, Shops.getListShops().size());

        // first the intro; register goes to login/register and back returns to the intro
        assertTrue(screen(activity) instanceof IntroFragment);
        activity.findViewById(R.id.intro_register).performClick();
        App.idle();
        assertTrue(screen(activity) instanceof LoginRegisterFragment);
        activity.onBackPressed();
        App.idle();
        assertTrue(screen(activity) instanceof IntroFragment);
        activity.findViewById(R.id.intro_skip).performClick();
        App.idle();
        assertTrue(screen(activity) instanceof HomeFragment);

        // each row opens its screen with its title and closes the drawer
        Object[][] rows = {{0, LoginRegisterFragment.class, R.string.login_register_title},
                {2, NotificationsFragment.class, R.string.drawer_item_notifications},
                {3, InviteFriendsFragment.class, R.string.drawer_item_invite_friends},
                {5, ShopsFragment.class, R.string.drawer_item_location},
                {6, LegalContentFragment.class, R.string.drawer_item_legal},
                {7, LoginRegisterFragment.class, R.string.login_register_title},
                {4, SocialsFragment.class, R.string.drawer_item_socials}};
        // Each row: drawer group, expected screen, title. Groups 0 and 7 both open login/register
        // while signed out. Socials comes last and leaves its links shown for the checks after the
        // loop.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer_layout);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.main_drawer);
        for (Object[] row : rows) {
            // The group index is packed here; clickRow turns it into a flat list position.
            clickRow(activity, drawer, list, ExpandableListView.getPackedPositionForGroup((Integer) row[0]));
            assertEquals(row[1], screen(activity).getClass());
            assertEquals(activity.getString((Integer) row[2]), ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.main_title)).getText().toString());
            assertFalse(drawer.isDrawerOpen(list));
        }
        // back from a drawer screen goes home
        activity.onBackPressed();
        // Back from a screen opened from the drawer goes home, not to the previous drawer screen.
        App.idle();
        assertTrue(screen(activity) instanceof HomeFragment);
        // the socials row shows the server's links by name; a link opens in the browser
        activity.getActionBar().getCustomView().findViewById(R.id.main_menu).performClick();
        slide(drawer);
        assertTrue(App.texts(list).contains("Facebook"));
        // Child 0 of the socials group is its Facebook link.
        clickRow(activity, drawer, list, ExpandableListView.getPackedPositionForChild(4, 0));
        assertEquals("https://www.facebook.com/embargos.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // home row, then back on home leaves the app
        clickRow(activity, drawer, list, ExpandableListView.getPackedPositionForGroup(1));
        assertTrue(screen(activity) instanceof HomeFragment);
        activity.onBackPressed();
        // Back on home with nothing behind it finishes the activity.
        assertTrue(activity.isFinishing());

        // once the intro was shown, the app starts on home, which shows the products the server
        // answers now (the shop renamed one); a signed-in user's name from the server heads the drawer
        jacket.addProperty("name", "Chaqueta vaquera azul");
        // The token makes the next start signed in. The name change above is made in the server's
        // data, so the new screen must show the server's current answer.
        activity.getSharedPreferences("userAccessPreferences", 0).edit()
                .putString("user_access_token", backend.register("Ana", "Ruiz", "ana@example.com", "clave")).commit();
        // A fresh activity: the intro was shown in the first one, so this start goes straight to
        // home.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.idle();
        assertTrue(screen(again) instanceof HomeFragment);
        assertTrue(App.texts(again.getWindow().getDecorView()).contains("Chaqueta vaquera azul"));
        // The first drawer row heads with the signed-in user's name.
        assertEquals("Ana", App.texts(((ExpandableListView) again.findViewById(R.id.main_drawer)).getChildAt(0)).get(0));
        // Puts back the renamed product and drops the registered user.
        backend.reset();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Opens the drawer with the action bar's button (unless it is open) and taps the row. */
    static void clickRow(MainActivity activity, DrawerLayout drawer, ExpandableListView list, long packedPosition) {
        if (!drawer.isDrawerOpen(list)) {
            activity.getActionBar().getCustomView().findViewById(R.id.main_menu).performClick();
            slide(drawer);
        }
        assertTrue(drawer.isDrawerOpen(list));
        // Flat positions count expanded children. getChildAt needs an index among laid-out rows,
        // hence the subtraction: flat 5 with first visible 0 is child 5.
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        App.idle();
        // Sliding again lets the closing drawer finish, so isDrawerOpen then reads false.
        slide(drawer);
    }

    /** The drawer slides as frames draw it, and Robolectric's looper draws none: advance the clock, then draw. */
    static void slide(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
