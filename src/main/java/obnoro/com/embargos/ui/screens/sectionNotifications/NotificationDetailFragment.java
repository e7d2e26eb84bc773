/*
 * Shows one notification passed in through the fragment arguments, marks it read, and offers a
 * button that opens its linked product. onCreateView binds the views and clears itemSelected.
 * onResume then reads the Notification stored under ITEM_SELECTED and fills the greeting, title,
 * content, image and button, so the button does nothing until onResume has found a notification.
 * goToProduct navigates when the product is found locally. Otherwise it shows a loading view and
 * requests the product, and a WS_GET_PRODUCTS_DETAIL success arriving through onSuccess calls
 * goToProduct again.
 */
package obnoro.com.embargos.ui.screens.sectionNotifications;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Notification;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.screens.sectionProduct.DetailProductFragment;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.ImageUtils;

import retrofit.RetrofitError;

public class NotificationDetailFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Bundle key for the Notification; NotificationsFragment uses it when opening this screen.
     */
    public static String ITEM_SELECTED = "item_selected";

    Button btnLinkProduct;
    TextView greetingTextView;
    TextView titleTextView;
    TextView contentTextView;
    LinearLayout imageLayout;
    ImageView imageView;
    Bundle argsReceived;
    /**
     * Notification on screen, set in onResume; goToProduct returns without acting while it is
     * null.
     */
    Notification itemSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_detail_layout, null);

        greetingTextView = (TextView) view.findViewById(R.id.greetingTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
        imageView = (ImageView) view.findViewById(R.id.image);

        btnLinkProduct = (Button) view.findViewById(R.id.btnLinkProduct);
        btnLinkProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProduct(getActivity());
            }
        });
        // Reset on each view creation so a tap before onResume has read the arguments does
        // nothing.
        itemSelected = null;

        return view;
    }

    /**
     * Stops quietly when there is no notification, no product id, or both; otherwise it either
     * navigates at once or asks the server and waits for the reply on WS_GET_PRODUCTS_DETAIL.
     */
    private void goToProduct(Activity activity) {
        if(itemSelected != null) {

            String productId = itemSelected.productID;
            if(productId != null) {

                Product item = Product.getProductById(productId);
                if (item != null) {

                    Bundle args = new Bundle();
                    // Stored under DetailProductFragment's own key so that screen can read the
                    // product back.
                    args.putSerializable(DetailProductFragment.ITEM_SELECTED, item);

                    ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, Common.FRAGMENT_TAG_NUMBER_HOME, args);

                } else {
                    // Product not stored locally yet: request it from the server
                    MainApplication.showCustomLoadingView(getActivity());
                    // The activity is cast to RequestListener, so any host activity that does not
                    // implement it makes this line throw ClassCastException.
                    ServiceHelper.getProductDetail(activity, productId, null, (RequestCallback.RequestListener) activity);
                }
            }
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    /* VISIBILITY - FLUX
    /* -------------------------------------------------------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();

        // Arguments are read again on every resume, so coming back to this screen marks the
        // notification read and redraws it again.
        argsReceived = getArguments();
        if (argsReceived != null) {

            itemSelected = (Notification) argsReceived.getSerializable(ITEM_SELECTED);
            if(itemSelected != null){

                // The notification counts as read as soon as it is shown; read is set to 1 and
                // save() is called on the object from the arguments.
                itemSelected.read = 1;
                itemSelected.save();

                if(itemSelected.greeting != null) {
                    String userName = User.getName(getActivity());
                    if (itemSelected.greeting != null) {

                        String greeting = itemSelected.greeting;

                        // A missing name becomes an empty string, so "Hola %usuario%" turns into
                        // "Hola " rather than "Hola null"; with a stored name N it becomes "Hola
                        // N".
                        userName = userName == null ? "" : userName;
                        if(greeting.contains("%usuario%")){
                            greeting = greeting.replace("%usuario%", userName);
                        }

                        // Html.fromHtml lets the greeting, like title and content, carry HTML
                        // markup.
                        greetingTextView.setText(Html.fromHtml(greeting));
                        greetingTextView.setVisibility(View.VISIBLE);
                    }
                }else {
                    // With no greeting the text is cleared and the view is removed from the layout
                    // with GONE.
                    greetingTextView.setText("");
                    greetingTextView.setVisibility(View.GONE);
                }

                titleTextView.setText(Html.fromHtml(itemSelected.title));

                contentTextView.setText(Html.fromHtml(itemSelected.content));

                if(itemSelected.url != null){
                    // With a URL the image is loaded into imageView and the layout background is
                    // cleared; without one the app logo is shown instead.
                    ImageUtils.loadImage(getActivity(), itemSelected.url, null, imageView, 0);
                    imageLayout.setBackgroundDrawable(null);
                }else {
                    imageView.setImageResource(R.drawable.logo);
                }

                // The button is shown only when there is a product id, the same condition
                // goToProduct checks before doing anything.
                if(itemSelected.productID != null) {
                    btnLinkProduct.setVisibility(View.VISIBLE);
                }else{
                    btnLinkProduct.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        // After the product detail reply the loading view is closed and goToProduct runs again,
        // which navigates if the product can now be found locally.
        if(idWS == Common.WS_GET_PRODUCTS_DETAIL){
            MainApplication.closeLoadingView(getActivity(), false);
            goToProduct(getActivity());
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object objectSelected) {
        // Same handling as the two-argument variant; objectSelected is not used.
        if(idWS == Common.WS_GET_PRODUCTS_DETAIL){
            MainApplication.closeLoadingView(getActivity(), false);
            goToProduct(getActivity());
        }
    }

    @Override
    public void onFailure(RetrofitError retrofitError, int idWS) {
        // Any product detail failure closes the loading view and shows the empty-list message.
        if(idWS == Common.WS_GET_PRODUCTS_DETAIL){
            MainApplication.closeLoadingView(getActivity(), false);
            Toast.makeText(getActivity(), getString(R.string.common_empty_list), Toast.LENGTH_SHORT).show();
        }
    }
}
