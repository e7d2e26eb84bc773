/*
 * Shows a product's purchase page in a WebView and, once the payment flow returns, invites the
 * user to comment on the product. On the first resume of each instance, onResume reads the URL,
 * title, product and order details from the arguments, enables JavaScript and DOM storage, and
 * loads the page. A WebViewClient checks each navigation for the success or redirect address. That
 * check, like a created-order reply from the server, shows a dialog whose OK opens
 * AddCommentFragment with the same product. The order fields, the title and the product are
 * static, so they are shared by all instances of this class.
 */
package obnoro.com.embargos.ui.screens.sectionProduct;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;

import retrofit.RetrofitError;

public class BuyProductContentFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Argument keys read in onResume: ITEM_SELECTED carries the Product, and the others carry
     * strings.
     */
    public static String ITEM_SELECTED_URL = "item_selected_url";
    public static String ITEM_SELECTED_TITLE = "item_selected_title";
    public static String ITEM_SELECTED = "item_selected";
    public static String PRODUCT = "product";
    public static String QUANTITY = "quantity";
    public static String DELIVERY = "delivery";
    public static String CARRIER = "carrier";
    public static String COMBINATION = "combination";
    public static String INVOICE = "invoice";
    public static String PAID = "paid";
    /**
     * Order details copied from the arguments. Being static, they hold whatever the most recently
     * loaded instance read.
     */
    static String product;
    static String quantity;
    static String delivery;
    static String carrier;
    static String combination;
    static String invoice;
    static String paid;

    /**
     * Product name put into the purchase dialog message. It is also static and is overwritten by
     * each load.
     */
    public static String title;
    /**
     * Product handed to AddCommentFragment when OK is tapped on the purchase dialog.
     */
    static Product itemSelected;

    String itemSelectedUrl;
    /**
     * Ensures the page is loaded once per instance. Later resumes keep the WebView's current page
     * instead of reloading the start URL.
     */
    boolean loaded = false;
    boolean showComment = true;
    WebView myWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_product_content_layout, null);
        myWebView = (WebView) view.findViewById(R.id.webView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((!loaded) && (getArguments() != null)) {
            Bundle args = getArguments();
            if (args != null) {
                itemSelected = (Product) args.getSerializable(ITEM_SELECTED);
                product = args.getString(PRODUCT);
                quantity = args.getString(QUANTITY);
                delivery = args.getString(DELIVERY);
                carrier = args.getString(CARRIER);
                invoice = args.getString(INVOICE);
                combination = args.getString(COMBINATION);
                paid = args.getString(PAID);
            }
            loaded = true;
            itemSelectedUrl = getArguments().getString(ITEM_SELECTED_URL);
            title = getArguments().getString(ITEM_SELECTED_TITLE);

            // With no URL the WebView stays empty and no client is set, so the purchase dialog can
            // then only come from a server reply.
            if (itemSelectedUrl != null) {
                myWebView.getSettings().setJavaScriptEnabled(true);
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.getSettings().setDomStorageEnabled(true);
                myWebView.loadUrl(itemSelectedUrl);

                // From here on, links and redirects followed inside the page pass through
                // shouldOverrideUrlLoading.
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Al volver de la pasarela de pago se ofrece comentar el producto
                        String transactionOk = Constants.getURL(getActivity()) + Common.BASE_URL_TRANSACTION_OK;
                        String redirect_url_value = Constants.getRedirectMultisafepay(getActivity());
                        // The dialog appears when the new URL contains either the configured base
                        // URL plus BASE_URL_TRANSACTION_OK or the redirect value. The redirect
                        // test is still reached when the first address is null.
                        if (((transactionOk != null) && (url != null) && (url.contains(transactionOk))) || (url.contains(redirect_url_value))) {
                            showComment = true;
                            showAlert();
                        }
                        // Returning false lets the WebView load the URL itself, so the page keeps
                        // navigating behind the dialog.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is added to the state bundle. A recreated fragment starts with loaded false and
        // reads its arguments again.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        // The created order and the payment redirect both show the same purchase dialog, and OK on
        // it opens the comment screen with the product.
        if (idWS == Common.WS_POST_ORDER_CREATE) {
            String titleString = getString(R.string.buy_product_title);
            String msg = getString(R.string.buy_product_msg);
            // The buy_product_msg format receives the static title, so it names the product from
            // the most recently loaded instance.
            msg = String.format(msg, title);
            String buttonOK = getString(R.string.common_ok);
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApplication.closeCustomAlertDialog();
                    Bundle args = new Bundle();
                    args.putSerializable(AddCommentFragment.ITEM_SELECTED, itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADD_COMMENT, args);
                }
            };
            MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        // Same handling as the two-argument overload; the extra result is not used.
        if (idWS == Common.WS_POST_ORDER_CREATE) {
            String titleString = getString(R.string.buy_product_title);
            String msg = getString(R.string.buy_product_msg);
            msg = String.format(msg, title);
            String buttonOK = getString(R.string.common_ok);
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainApplication.closeCustomAlertDialog();
                    Bundle args = new Bundle();
                    args.putSerializable(AddCommentFragment.ITEM_SELECTED, itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADD_COMMENT, args);
                }
            };
            MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
        //Falta mostrar mensaje de error
    }

    /**
     * Called from the WebView client when a success or redirect URL is seen. The WebView is left
     * as it is, and OK switches to AddCommentFragment with itemSelected.
     */
    public void showAlert() {
        String titleString = getString(R.string.buy_product_title);
        String msg = getString(R.string.buy_product_msg);
        msg = String.format(msg, title);
        String buttonOK = getString(R.string.common_ok);
        View.OnClickListener okListener = new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                     MainApplication.closeCustomAlertDialog();
                     Bundle args = new Bundle();
                     args.putSerializable(AddCommentFragment.ITEM_SELECTED, itemSelected);
                     ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADD_COMMENT, args);
                 }
        };
        MainApplication.showCustomAlertDialog(getActivity(), titleString, msg, buttonOK, null, okListener);
    }

}
