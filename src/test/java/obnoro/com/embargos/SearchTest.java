/*
 * Runs one search session end to end through the views. The same main_search button opens the
 * search form and then submits it. Each submit waits for replies from two searches, shop and
 * online, which fill two grids on screen 18. The session then checks paging on the online grid,
 * the no-results dialog and a result found only in a shop.
 */
package obnoro.com.embargos;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsProductsOnlineFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsProductsShopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search (screens 17, 18): text, category and sort give only the matching products, paging keeps them; a word nothing holds gives the no-results dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Reads the title of each row view the grid has laid out, not of every adapter item. After the
     * first search it returns four titles while the adapter holds 100.
     */
    static List<String> titles(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    @Test
    public void searchThenAWordNothingHolds() throws InterruptedException {
        Backend.start().reset();
        MainActivity activity = App.start();
        activity.findViewById(R.id.intro_skip).performClick();
        App.idle();
        View searchButton = activity.findViewById(R.id.main_search);
        searchButton.performClick();
        App.idle();

        ((EditText) activity.findViewById(R.id.search_text_edit)).setText("de");
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.categoriesContainer);
        for (int i = 0; i < categories.getChildCount(); i++) {
            CheckBox box = (CheckBox) categories.getChildAt(i).findViewById(R.id.checkbox);
            // Only the Hombre box is clicked; every other box keeps its state.
            if (box.getText().toString().equals("Hombre")) box.performClick();
        }
        activity.findViewById(R.id.radioOrderOption1).performClick(); // price, lowest first
        searchButton.performClick();
        Thread.sleep(1000); // both replies (shop, online) are in before the app handles the first, as on a busy phone
        App.idle();

        assertEquals(18, ScreenNavigator.currentFragment);
        assertEquals("Resultados: de [Categoría: Hombre]", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        RecyclerView online = HomeTest.grid(activity, SearchResultsProductsOnlineFragment.class);
        assertEquals(100, online.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Camiseta básica 1", "Camiseta básica 11", "Camiseta básica 21", "Camiseta básica 31"), titles(online));
        RecyclerView shop = HomeTest.grid(activity, SearchResultsProductsShopFragment.class);
        assertEquals(Arrays.asList("Polo de algodón", "Botas de piel"), titles(shop));
        // Row 1 of the shop grid is Botas de piel, and its first text is the Oferta label.
        assertEquals("Oferta", App.texts(shop.getChildAt(1)).get(0));

        online.scrollToPosition(99); // the next page is asked with the same text, category and sort
        App.idle();
        assertEquals(102, online.getAdapter().getItemCount()); // the first page kept, the second added
        online.scrollToPosition(101);
        App.idle();
        List<String> last = titles(online);
        // After scrolling to the end, the second page's two rows are laid out last.
        assertEquals(Arrays.asList("Camisa de lino", "Zapatillas de lona"), last.subList(last.size() - 2, last.size()));

        activity.findViewById(R.id.main_close).performClick();
        App.idle();
        ((EditText) activity.findViewById(R.id.search_text_edit)).setText("zzzz");
        categories = (ViewGroup) activity.findViewById(R.id.categoriesContainer);
        for (int i = 0; i < categories.getChildCount(); i++) {
            CheckBox box = (CheckBox) categories.getChildAt(i).findViewById(R.id.checkbox);
            // A box is clicked when its state differs from whether it is Niños. A checked Hombre
            // (true != false) is unchecked, an unchecked Niños (false != true) is checked, and a
            // box already matching is left alone. So Niños ends as the only checked box.
            if (box.isChecked() != box.getText().toString().equals("Niños")) box.performClick(); // a category with no products
        }
        searchButton.performClick();
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No se han encontrado productos con esos criterios", ((TextView) dialog.findViewById(R.id.customAlertMsg)).getText().toString());
        dialog.findViewById(R.id.customAlertOk).performClick();
        App.idle();
        // Dismissing the dialog leaves the search, and the navigator is back on screen 0.
        assertEquals(0, ScreenNavigator.currentFragment);

        searchButton.performClick(); // again, no category checked: only a shop has "lana", the results open once
        App.idle();
        ((EditText) activity.findViewById(R.id.search_text_edit)).setText("lana");
        searchButton.performClick();
        // Waits as at the first search, so both the shop and the online replies are in before the
        // results are checked.
        Thread.sleep(1000);
        App.idle();
        assertEquals(Arrays.asList("Abrigo de lana"), titles(HomeTest.grid(activity, SearchResultsProductsShopFragment.class)));
        // The results screen opened even though the online adapter is empty, because the shop side
        // had a match.
        assertEquals(0, HomeTest.grid(activity, SearchResultsProductsOnlineFragment.class).getAdapter().getItemCount());
    }
}
