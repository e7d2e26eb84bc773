/*
 * Tests buying a product end to end. The first test goes from the detail screen (12) to checkout
 * (21), checks validation and the confirmation amounts, and checks the order and payment the
 * server records. It then simulates the browser on the payment screen (20) until the thanks dialog
 * leads to the comment screen (19). The second test checks that the colour and size combination
 * picked on the detail is the one ordered. The helpers share the activity field, always act on
 * ShadowDialog's latest dialog, and rely on App.idle after each request-starting tap.
 */
package obnoro.com.embargos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.screens.sectionProduct.AddCommentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: buy a product (checkout, screen 21, and Multisafepay payment, screen 20). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set at the start of each test; screen() and buyJacket read it, so they only work after
     * App.start.
     */
    MainActivity activity;

    @Test
    public void buyPreparesCreatesAndPaysThenOffersComment() throws Exception {
        Backend backend = Backend.start();
        backend.reset();
        activity = App.start();
        // The account is registered through the app's own ServiceHelper, so the app holds the
        // session used by checkout.
        ServiceHelper.register(activity, "Ana", "Ruiz", "ana@example.com", "secreto1", activity);
        App.idle();
        // Two addresses are created in order; the row picked later at position 1 is the second
        // one, the office.
        for (String alias : new String[]{"Casa", "Oficina"}) {
            ServiceHelper.createAddress(activity, alias, "", "Calle Mayor 1", "", "28001", "600000000", "", "", "Ana", "Ruiz", "Madrid", "ES", "Madrid", activity);
            App.idle();
        }
        // The office's id is read as the server stored it, to compare with the order's delivery
        // and invoice fields.
        String office = backend.addresses("ana@example.com").get(1).getAsJsonObject().get("id").getAsString();

        // Camisa de lino, 29.90 with Correos 3.90: 33.80, which truncated would be 3379 cents
        Bundle args = new Bundle();
        // Product 103 is the shirt whose prices appear in the confirmation below.
        args.putSerializable("item_selected", Product.getProductById("103"));
        ScreenNavigator.switchToFragment(activity, 12, 0, args);
        App.idle();
        screen().findViewById(R.id.buyButton).performClick();
        App.idle();
        assertEquals(21, ScreenNavigator.currentFragment);
        assertEquals("Comprar", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        View checkout = screen();
        TextView quantity = checkout.findViewById(R.id.quantityValueTextView);
        // Quantity goes up to 2 and back down, so the order must still carry quantity 1.
        checkout.findViewById(R.id.addQuantity).performClick();
        assertEquals("2", quantity.getText().toString());
        checkout.findViewById(R.id.lessQuantity).performClick();
        // Delivery and invoice are both set to row 1 of the address dialog, the office.
        checkout.findViewById(R.id.directionDeliveryValueTextView).performClick();
        pick(1);
        checkout.findViewById(R.id.directionInvoiceValueTextView).performClick();
        pick(1);
        checkout.findViewById(R.id.carrierValueTextView).performClick();
        // Row 0 of the carrier dialog; its label shows the 3,90 € shipping price used in the
        // totals.
        pick(0);
        assertEquals("Correos (3,90 €) - 48-72h", ((TextView) checkout.findViewById(R.id.carrierValueTextView)).getText().toString());
        assertTrue(checkout.findViewById(R.id.buyButton).isEnabled());

        // the harmless mistake: a cleared last name
        EditText lastname = checkout.findViewById(R.id.valueLastname);
        // With the last name cleared, buy shows the empty-fields dialog.
        lastname.setText("");
        checkout.findViewById(R.id.buyButton).performClick();
        App.idle();
        assertTrue(dialogTexts().contains("Rellena todos los campos"));
        lastname.setText("Ruiz");
        // With the name restored, buy opens a confirmation listing price 29,90, shipping 3,90 and
        // total 33,80, with comma decimals.
        checkout.findViewById(R.id.buyButton).performClick();
        App.idle();
        String confirm = dialogTexts();
        assertTrue(confirm, confirm.contains("29,90") && confirm.contains("3,90") && confirm.contains("33,80"));
        // OK on the confirmation is what sends the order and the payment to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        App.idle();

        JsonObject order = backend.orders().get(0);
        // The order stores the total as a decimal, 29.90 + 3.90 = 33.8.
        assertEquals(33.8, order.get("total").getAsDouble(), 0.001);
        assertEquals("1", order.get("quantity").getAsString());
        // The carrier picked at row 0 is sent as id "1".
        assertEquals("1", order.get("carrier").getAsString());
        assertEquals(office, order.get("delivery").getAsString());
        assertEquals(office, order.get("invoice").getAsString());
        JsonObject payment = backend.payments().get(0);
        // The payment amount is sent in whole cents: 33.80 × 100 = 3380.
        assertEquals("3380", payment.get("amount").getAsString());

        // After ordering, the app is on the payment screen (20) with a WebView.
        assertEquals(20, ScreenNavigator.currentFragment);
        WebView web = screen().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // follow plays the browser's part and returns the redirect target; passing it to the app's
        // WebViewClient stands for the page navigating there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, follow(page));
        // While the order is unpaid, that redirect brings no thanks dialog.
        assertFalse(dialogTexts().contains("Gracias por tu compra"));

        // Once the server marks the order paid, the same redirect brings the thanks dialog, which
        // names the product.
        backend.markOrderPaid(payment.get("order_id").getAsString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, follow(page));
        assertTrue(dialogTexts().contains("Gracias por comprar Camisa de lino. ¿Quieres valorar el producto?"));
        // Accepting the offer to rate the product opens screen 19, the comment form.
        ShadowDialog.getLatestDialog().findViewById(R.id.customAlertOk).performClick();
        App.idle();
        assertEquals(19, ScreenNavigator.currentFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_content) instanceof AddCommentFragment);
    }

    /**
     * Two purchases in a row check that the combination chosen on the detail reaches the order and
     * does not carry over between checkouts.
     */
    @Test
    public void theCombinationPickedOnTheDetailIsTheOneOrdered() {
        Backend backend = Backend.start();
        backend.reset();
        activity = App.start();
        ServiceHelper.register(activity, "Ana", "Ruiz", "ana@example.com", "secreto1", activity);
        App.idle();
        ServiceHelper.createAddress(activity, "Casa", "", "Calle Mayor 1", "", "28001", "600000000", "", "", "Ana", "Ruiz", "Madrid", "ES", "Madrid", activity);
        App.idle();
        // the jacket in blue L; tapping its swatch on the checkout keeps L (blue M matches first)
        buyJacket(1, 0, true);
        // Blue L is sent as combination "5002".
        assertEquals(new JsonPrimitive("5002"), backend.orders().get(0).get("combination"));
        // then in black M: the swatch tapped on the earlier checkout does not follow
        buyJacket(0, 1, false);
        // Black M, the second order, is sent as "5003".
        assertEquals(new JsonPrimitive("5003"), backend.orders().get(1).get("combination"));
    }

    /** Picks a swatch and a size on the jacket's detail (HashMap order: black, blue; L, M) and buys it. */
    void buyJacket(int colour, int size, boolean tapSwatchAgain) {
        // radioButtons returns the detail's buttons in layout order: indices 0 and 1 are the
        // colour swatches, 2 and 3 the sizes.
        List<RadioButton> picks = DetailProductTest.radioButtons(DetailProductTest.open(activity, "101"), new ArrayList<>());
        picks.get(colour).performClick();
        picks.get(2 + size).performClick();
        screen().findViewById(R.id.buyButton).performClick();
        App.idle();
        View checkout = screen();
        // Tapping the first swatch on checkout is optional, so both paths are covered.
        if (tapSwatchAgain) DetailProductTest.radioButtons(checkout, new ArrayList<>()).get(0).performClick();
        // Only one address exists in this test, so only the carrier has to be picked.
        checkout.findViewById(R.id.carrierValueTextView).performClick();
        pick(0);
        checkout.findViewById(R.id.buyButton).performClick();
        App.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        App.idle();
    }

    /**
     * The view of the fragment shown in main_content; it assumes a fragment is there.
     */
    View screen() {
        return activity.getFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /** Taps a row of the list dialog on screen. */
    static void pick(int position) {
        // It acts on the latest dialog and fails if that one is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.custom_listview);
        // No row view is passed; the item-click listener receives only the position and id.
        list.performItemClick(null, position, position);
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog showing it returns "", so contains checks come out false instead of
        // throwing; otherwise the texts are joined by List.toString.
        return dialog != null && dialog.isShowing() ? App.texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    /** The browser's part: opens the payment page and answers where it redirects. */
    static String follow(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header come back to the test.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
