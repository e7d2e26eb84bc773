package obnoro.com.embargos;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionHome.HomeProductsOnlineFragment;
import obnoro.com.embargos.ui.screens.sectionHome.HomeProductsShopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (screen 0): both tabs fill on a first start, the end of a tab loads the next page, a card opens its product. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The view of the tab of this class on the screen shown (Home and the search results host two). */
    static View tab(MainActivity activity, Class<?> type) {
        // The tabs are child fragments of the fragment in main_content.
        for (Fragment f : activity.getFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static RecyclerView grid(MainActivity activity, Class<?> type) {
        return (RecyclerView) tab(activity, type).findViewById(R.id.recyclerView);
    }

    @Test
    public void browseTabsPageAndOpenAProduct() {
        Backend.start().reset();
        MainActivity activity = App.start();
        // A first start shows the intro, which hides Home until skipped.
        activity.findViewById(R.id.intro_skip).performClick();
        App.idle();

        RecyclerView online = grid(activity, HomeProductsOnlineFragment.class);
        // The first page holds 100 products.
        assertEquals(100, online.getAdapter().getItemCount());
        // A card's texts in drawing order: labels, name, price, old price, date.
        assertEquals(Arrays.asList("Nuevo", "Oferta", "Chaqueta vaquera", "49,90 €", "69,90 €", "10/06/2016"), App.texts(online.getChildAt(0)));
        View shop = tab(activity, HomeProductsShopFragment.class);
        // Once its products arrive, the shop tab hides its loading view.
        assertEquals(View.GONE, shop.findViewById(R.id.loadingLinearLayout).getVisibility());
        assertEquals(4, grid(activity, HomeProductsShopFragment.class).getAdapter().getItemCount());
        assertEquals("Abrigo de lana", App.texts(grid(activity, HomeProductsShopFragment.class).getChildAt(0)).get(1));

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick(); // the shop tab,
        ((ExpandableListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, 1, 1); // then Home from the menu
        App.idle();
        online = grid(activity, HomeProductsOnlineFragment.class);
        online.scrollToPosition(99); // the end of the first page of the stand-in's 105
        App.idle();
        // Reaching the end loads the next page; the last 5 make 105.
        assertEquals(105, online.getAdapter().getItemCount());

        View card = online.getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.title)).getText().toString();
        card.performClick();
        App.idle();
        assertEquals(12, ScreenNavigator.currentFragment);
        assertTrue(App.texts(activity.findViewById(R.id.main_content)).contains(title));

        // Back returns to Home with the 105 products kept, not loaded again.
        activity.onBackPressed();
        App.idle();
        assertEquals(0, ScreenNavigator.currentFragment);
        assertEquals(105, grid(activity, HomeProductsOnlineFragment.class).getAdapter().getItemCount());
        // the cards show their pictures again (from the loader's memory cache), not the loading one
        ImageView image = (ImageView) grid(activity, HomeProductsOnlineFragment.class).getChildAt(0).findViewById(R.id.image);
        assertNotEquals(R.drawable.img_loading, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
