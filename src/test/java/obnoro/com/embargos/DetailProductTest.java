/*
 * Tests the product detail screen (12) and adding a comment (screen 19). The first test checks the
 * paged comments, sharing, and a new comment appearing after reopening the product. The second
 * checks how each colour and size combination sets the price, stock text and buy button, including
 * products whose stock changes on the server. The static helpers open a product from home or
 * directly, find views by class, and collect radio buttons in layout order. CheckoutTest reuses
 * them too.
 */
package obnoro.com.embargos;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.screens.sectionProduct.DetailProductFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail (screen 12) with combinations, comments and sharing, and adding a comment (screen 19). */
@RunWith(RobolectricTestRunner.class)
public class DetailProductTest {

    /**
     * Comments come in pages, sharing is logged as a server event, and a new comment shows at the
     * top after reopening.
     */
    @Test
    public void detailShowsCommentsLoadsMoreSharesAndTakesAComment() {
        Backend server = Backend.start();
        server.reset();
        server.register("Ana", "Ruiz", "ana@embargos.test", "secreto");
        MainActivity activity = App.start();
        // The account is made on the server first, then signed in through the app so the comment
        // is sent as that user.
        ServiceHelper.login(activity, "ana@embargos.test", "secreto", activity);
        App.idle();
        // Opens the first card on home, which is the jacket.
        ExpandableListView list = openFromHome(activity);
        View screen = activity.getWindow().getDecorView();
        assertTrue(App.texts(screen).contains("Chaqueta vaquera"));

        // Tapping the share button records a product_share_fb event on the server.
        screen.findViewById(R.id.facebookSocialShare).performClick();
        App.idle();
        assertTrue(server.events().stream().anyMatch(e -> e.get("event").getAsString().equals("product_share_fb")));

        // the first page holds 50 of the 60 comments; the last shown is rated 3
        list.expandGroup(2);
        App.idle();
        list.setSelection(list.getCount() - 1);
        App.idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Cliente 48", ((TextView) last.findViewById(R.id.name)).getText().toString());
        // Star 3 full and star 4 empty means a rating of 3.
        assertEquals(R.drawable.star_full, shadowOf(((ImageView) last.findViewById(R.id.star3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageView) last.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
        // The load-more button sits in the last row; after it, a comment from the second page is
        // shown.
        last.findViewById(R.id.loadMoreChatsButton).performClick();
        App.idle();
        list.setSelection(list.getCount() - 1);
        App.idle();
        assertTrue(App.texts(list).contains("Buena compra 58"));

        // screen 19 as the purchase dialog opens it
        Bundle args = new Bundle();
        args.putSerializable(DetailProductFragment.ITEM_SELECTED, Product.getProductById("101"));
        // Screen 19 is opened with the product under ITEM_SELECTED.
        ScreenNavigator.switchToFragment(activity, 19, args);
        App.idle();
        ((EditText) screen.findViewById(R.id.addCommentEditText)).setText("   ");
        screen.findViewById(R.id.btnAddComment).performClick();
        // The empty-fields dialog shows without an idle, so blank text is refused before any
        // request.
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.common_empty_fields_msg)));
        ((EditText) screen.findViewById(R.id.addCommentEditText)).setText("Perfecta para el otoño");
        // Picking commentValoration2 is stored on the server as rating "3".
        screen.findViewById(R.id.commentValoration2).performClick();
        screen.findViewById(R.id.btnAddComment).performClick();
        App.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(dialog).contains(activity.getString(R.string.add_comment_msg_ok)));
        // Index 60 is the 61st comment, right after the 60 already there.
        assertEquals("3", server.comments(101).get(60).getAsJsonObject().get("rating").getAsString());

        dialog.findViewById(R.id.customAlertOk).performClick();
        App.idle();
        list = openFromHome(activity);
        list.expandGroup(2);
        // The first child of group 2 is the newest comment, shown with the author's first name.
        list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)));
        App.idle();
        assertTrue(App.texts(list).containsAll(List.of("Ana", "Perfecta para el otoño")));
    }

    /**
     * Each combination sets the price, stock text and buy alpha; a missing one blocks buying; a
     * choice does not carry over to another product.
     */
    @Test
    public void pickedCombinationSetsPriceAndStockAndAMissingOneDimsBuy() {
        Backend server = Backend.start();
        server.reset();
        server.register("Ana", "Ruiz", "ana@embargos.test", "secreto");
        // the jacket's own count and the shirt are sold out when the app starts
        stock(server, 101, 0);
        stock(server, 103, 0);
        MainActivity activity = App.start();
        ServiceHelper.login(activity, "ana@embargos.test", "secreto", activity);
        App.idle();
        View screen = open(activity, "101");
        List<RadioButton> colours = new ArrayList<>(), sizes = new ArrayList<>();
        // Swatches have no text and sizes have labels, so empty text sorts each button into
        // colours or sizes.
        for (RadioButton b : radioButtons(screen, new ArrayList<>())) (b.getText().length() == 0 ? colours : sizes).add(b);
        // swatches in the app's HashMap order: #212121 (M only), #1565c0 (M, L); sizes L, M
        colours.get(0).performClick();
        sizes.get(1).performClick();
        // Black M exists: its price, one unit and full opacity, even with the product's own count
        // at 0.
        assertHeader(screen, "54,90 €", "1 disponible", 1f);
        assertTrue(screen.findViewById(R.id.buyButton).isEnabled());
        sizes.get(0).performClick();
        // Black L does not exist: the price becomes "-" and the buy button dims to 0.6.
        assertHeader(screen, "-", "Combinación no disponible", 0.6f);
        // buying now asks for a combination instead of taking the one picked before
        screen.findViewById(R.id.buyButton).performClick();
        App.idle();
        // Buying stays on the detail (12) instead of going to checkout.
        assertEquals(12, ScreenNavigator.currentFragment);

        // the size picked on the jacket does not follow to the dress, which has colours only
        screen = open(activity, "102");
        radioButtons(screen, new ArrayList<>()).get(0).performClick();
        // The dress's first swatch alone is a full combination.
        assertHeader(screen, "39,95 €", "4 disponibles", 1f);

        // the shirt back in stock when opened can be bought
        stock(server, 103, 10);
        screen = open(activity, "103");
        assertTrue(App.texts(screen).contains("10 disponibles") && screen.findViewById(R.id.buyButton).isEnabled());
    }

    /**
     * Changes the quantity in the server's product JSON in place; get() throws if no product has
     * that id.
     */
    static void stock(Backend server, int productId, int quantity) {
        server.products().stream().filter(p -> p.get("id").getAsInt() == productId).findFirst().get().addProperty("quantity", quantity);
    }

    /**
     * Opens the first home card and returns the first visible expandable list, the detail's.
     */
    static ExpandableListView openFromHome(MainActivity activity) {
        ScreenNavigator.switchToFragment(activity, 0);
        App.idle();
        View screen = activity.getWindow().getDecorView();
        RecyclerView cards = find(screen, RecyclerView.class);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        App.idle();
        // The card must lead to the detail screen before the list is searched.
        assertEquals(12, ScreenNavigator.currentFragment);
        return find(screen, ExpandableListView.class);
    }

    /**
     * Opens the detail directly, looking the product up by id in the app's loaded list, and
     * returns the whole window.
     */
    static View open(MainActivity activity, String productId) {
        Bundle args = new Bundle();
        args.putSerializable(DetailProductFragment.ITEM_SELECTED, Product.getProductById(productId));
        ScreenNavigator.switchToFragment(activity, 12, 0, args);
        App.idle();
        return activity.getWindow().getDecorView();
    }

    /**
     * The buy button's alpha is compared within 0.01, so 0.6 matches a dimmed button and 1 a full
     * one.
     */
    static void assertHeader(View screen, String price, String stock, float buyAlpha) {
        assertEquals(price, ((TextView) screen.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals(stock, ((TextView) screen.findViewById(R.id.stockTextView)).getText().toString());
        assertEquals(buyAlpha, screen.findViewById(R.id.buyButton).getAlpha(), 0.01f);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first shown
     * instance of the type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends every radio button in depth-first layout order to out and returns that same list, so
     * callers can index by position.
     */
    static List<RadioButton> radioButtons(View view, List<RadioButton> out) {
        if (view instanceof RadioButton) out.add((RadioButton) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) radioButtons(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
