/*
 * Shows one product in detail: a header with the cover image, date, up to three status tags,
 * price, old price, stock, action buttons and combination pickers sits above an expandable list of
 * description, additional-info and comment sections. onCreateView builds the views and clears the
 * static selection state. onResume takes the product from the arguments and starts
 * initDataAsyncTask, which reloads the product from the local store, asks the server for its
 * detail on the first run, then calls loadViews and hands the rebuilt sections to the adapter.
 * Colour and selector radio buttons write into attribSelected, and combinationPressed intersects
 * those choices to pick combinationSelected, whose price and stock replace the product's. The
 * product, the chosen combination and the attribute list are static, so the static goToCheckOut
 * can work with only an Activity and sees whatever detail screen ran last.
 */
package obnoro.com.embargos.ui.screens.sectionProduct;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.AttribComb;
import obnoro.com.embargos.model.Combinations;
import obnoro.com.embargos.model.Comment;
import obnoro.com.embargos.model.Features;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.DetailProductExpandableListAdapter;
import obnoro.com.embargos.ui.adapters.ProductDetailItem;
import obnoro.com.embargos.ui.customViews.CustomDetailImageView;
import obnoro.com.embargos.ui.customViews.CustomMediumTextView;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.ImageUtils;
import obnoro.com.embargos.utils.SocialUtils;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

/**
 * The views and the per-instance flags belong to the fragment, while the product, the selection
 * and the attribute list are static and shared by every instance and by goToCheckOut.
 */
public class DetailProductFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * The whole screen scrolls as this list: the product header is its header view and the
     * sections come from adapter.
     */
    private ExpandableListView mList;
    /**
     * Holds every attribute entry of the current product and is filled by addCombinations.
     * goToCheckOut treats a non-empty list as a product that needs a combination choice.
     * onCreateView resets it to an empty list.
     */
    static List<AttribComb> attribCombList;
    /**
     * Colour attributes keyed by their value, so two entries with the same value give one swatch
     * and the later entry wins.
     */
    HashMap<String, AttribComb> colors;
    /**
     * Selector attributes keyed by their value, with the same one-button-per-distinct-value rule
     * as colors.
     */
    HashMap<String, AttribComb> selectors;
    LinearLayout combination_layout;
    LinearLayout buttons_chat_buy_layout;
    LinearLayout buttons_chat_shop_layout;
    ImageView imageView;
    ImageView facebookSocialShare;
    ImageView twitterSocialShare;
    ImageView instagramSocialShare;
    ImageView whatsappSocialShare;
    ImageView nativeSocialShare;
    TextView dateTextView;
    TextView tag1TextView;
    TextView tag2TextView;
    TextView tag3TextView;
    TextView titleTextView;
    TextView priceTextView;
    TextView priceOldTextView;
    TextView stockTextView;
    TextView dateExpiryTextView;
    /**
     * Product on show. onResume sets it from the arguments, and the background task replaces it
     * with the stored copy that has the same id when one exists.
     */
    static Product itemSelected;
    /**
     * Combination that matches the current attribute choices, or null when nothing is chosen or
     * nothing matches. Only combinationPressed sets it, and onCreateView clears it.
     */
    static Combinations combinationSelected;
    Button findShopButton;
    Button buyButton;
    Button chatButton;
    Button chatButtonShop;
    /**
     * Stays false until the first task run finishes. While it is false the task also sends the
     * detail request, so the server is asked once per fragment instance.
     */
    boolean dataLoaded = false;
    /**
     * When true, loadViews leaves the image view alone. onCreateView and every onResume set it
     * back to false, so the next loadViews loads the cover again.
     */
    public static boolean imageLoaded = false;
    DetailProductExpandableListAdapter adapter;
    /**
     * Arguments read in the last onResume, passed unchanged to the shop list screen.
     */
    static Bundle args;
    /**
     * Sections keyed by the PRODUCT_DETAIL_ITEM constants. setItems builds them and onPostExecute
     * hands them to the adapter.
     */
    SparseArray<ProductDetailItem> items;
    /**
     * Maps an attribute type to the id of the attribute chosen for it, so each type holds at most
     * one choice. It is static and is cleared in onCreateView.
     */
    static HashMap<String, String> attribSelected = new HashMap<String, String>();
    /**
     * Argument key under which the Product arrives. The chat buttons send the product to the
     * messages screen under the same literal.
     */
    public static String ITEM_SELECTED = "item_selected";

    /**
     * Inflates the list and a separate header layout, binds the header widgets and their click
     * handlers, attaches the header to the list and resets the static selection state. It loads no
     * data; onResume starts that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product_detail_layout, null);

        View headerView = inflater.inflate(R.layout.product_detail_header_layout, null);

        imageView = (ImageView) headerView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage();
            }
        });
        dateTextView = (TextView) headerView.findViewById(R.id.date);
        tag1TextView = (TextView) headerView.findViewById(R.id.tag1);
        tag2TextView = (TextView) headerView.findViewById(R.id.tag2);
        tag3TextView = (TextView) headerView.findViewById(R.id.tag3);
        titleTextView = (TextView) headerView.findViewById(R.id.titleTextView);
        priceTextView = (TextView) headerView.findViewById(R.id.priceTextView);
        priceOldTextView = (TextView) headerView.findViewById(R.id.priceOldTextView);
        stockTextView = (TextView) headerView.findViewById(R.id.stockTextView);
        dateExpiryTextView = (TextView) headerView.findViewById(R.id.dateExpiryTextView);
        combination_layout = (LinearLayout) headerView.findViewById(R.id.combination_layout);

        buttons_chat_buy_layout = (LinearLayout) headerView.findViewById(R.id.buttons_chat_buy_layout);
        buttons_chat_shop_layout = (LinearLayout) headerView.findViewById(R.id.buttons_chat_shop_layout);

        //Listener of buttons
        findShopButton = (Button) headerView.findViewById(R.id.findShopButton);
        findShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment's arguments on, so the shop screen gets the same product
                // bundle this screen received.
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_SHOPS, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, args);
            }
        });

        buyButton = (Button) headerView.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCheckOut(getActivity());
            }
        });

        chatButton = (Button) headerView.findViewById(R.id.chatButton);
        chatButtonShop = (Button) headerView.findViewById(R.id.chatButtonShop);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null token means a signed-in user, and only then does the messages screen
                // open. Otherwise the login/register screen opens with no bundle.
                String tokenAuth = User.getTokenAuthorization(getActivity());
                if (tokenAuth != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("item_selected", itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_MESSAGES, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, args);
                } else {
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL);
                }
            }
        });

        // Same behaviour as chatButton. This button sits in the shop row, which onResume shows for
        // products that are not online.
        chatButtonShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tokenAuth = User.getTokenAuthorization(getActivity());
                if (tokenAuth != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("item_selected", itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_MESSAGES, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, args);
                } else {
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL);
                }
            }
        });

        //Listener of social share buttons
        facebookSocialShare = (ImageView) headerView.findViewById(R.id.facebookSocialShare);
        facebookSocialShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share view passes its own index to SocialUtils, 0 to 4 across the five
                // views. The instagram view also passes the bitmap.
                SocialUtils.shareDeepLinkingApp(getActivity().getApplicationContext(), getActivity(), itemSelected, 0);
            }
        });

        twitterSocialShare = (ImageView) headerView.findViewById(R.id.twitterSocialShare);
        twitterSocialShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.shareDeepLinkingApp(getActivity().getApplicationContext(), getActivity(), itemSelected, 1);
            }
        });

        instagramSocialShare = (ImageView) headerView.findViewById(R.id.instagramSocialShare);
        instagramSocialShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the bitmap shown in the header image. The drawable must be a
                // BitmapDrawable or the cast throws.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                SocialUtils.shareDeepLinkingApp(getActivity().getApplicationContext(), getActivity(), itemSelected, 2, bitmap);
            }
        });

        whatsappSocialShare = (ImageView) headerView.findViewById(R.id.whatsappSocialShare);
        whatsappSocialShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.shareDeepLinkingApp(getActivity().getApplicationContext(), getActivity(), itemSelected, 3);
            }
        });

        nativeSocialShare = (ImageView) headerView.findViewById(R.id.nativeSocialShare);
        nativeSocialShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.shareDeepLinkingApp(getActivity().getApplicationContext(), getActivity(), itemSelected, 4);
            }
        });

        mList = (ExpandableListView) view.findViewById(R.id.listview);
        // The header scrolls with the list instead of staying fixed above it. On platform versions
        // before KitKat a header must be added before setAdapter, which this order keeps.
        mList.addHeaderView(headerView);
        //Removes the activated icon group from the header of expandableListview
        mList.setGroupIndicator(null);
        // The adapter starts with whatever items holds now, which is null on a new instance.
        // onPostExecute later gives it the built sections and the product.
        adapter = new DetailProductExpandableListAdapter(getActivity(), items);
        mList.setAdapter(adapter);

        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list handle the click itself, so groups expand and
                // collapse as usual.
                return false;
            }
        });

        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Child clicks are not consumed and trigger no action here.
                return false;
            }
        });

        // Clears the static selection state left by an earlier product. Without this, goToCheckOut
        // could use a combination from another product.
        combinationSelected = null;
        attribSelected.clear();
        attribCombList = new ArrayList<>();
        // Makes the next loadViews load the cover again.
        imageLoaded = false;

        return view;

    }

    /**
     * Opens a CustomDetailImageView with the header bitmap, and does nothing when the bitmap is
     * null. It uses the same BitmapDrawable cast as the instagram share handler.
     */
    private void showImage() {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (bitmap != null) {
            CustomDetailImageView customImageView = new CustomDetailImageView(getActivity(), bitmap);
            customImageView.show();
        }
    }

    /**
     * Static so other screens can start a purchase with only an Activity. It reads itemSelected,
     * combinationSelected and attribCombList as the last detail screen left them. Signed-out users
     * go to login. A product with combinations but no chosen combination gets an alert. Otherwise
     * checkout opens only when there is stock. Example: a chosen combination with quantity "3"
     * opens checkout with both objects, while quantity "0" does nothing and shows no message.
     */
    public static void goToCheckOut(Activity activity) {

        String tokenAuth = User.getTokenAuthorization(activity);

        if (tokenAuth != null) {

            /**
             * Check if is a product with combinations
             */
            if (attribCombList != null && attribCombList.size() > 0
                    && combinationSelected == null) {

                //Shows a dialog
                String title = activity.getString(R.string.buy_product);
                // The alert only informs the user, who stays on this screen to pick a combination.
                String msg = activity.getString(R.string.common_empty_fields_msg);
                String buttonOK = activity.getString(R.string.common_ok);
                MainApplication.showCustomAlertDialog(activity, title, msg, buttonOK, null);

            } else {
                /**
                 * Check if has zero quantity of products... And if not have combinations
                 */
                if ((combinationSelected != null && Integer.valueOf(combinationSelected.quantity) > 0)
                        || (combinationSelected == null && itemSelected != null && itemSelected.quantity > 0)) {
                    // Reached when the combination's quantity string parses above zero, or when
                    // there is no combination and the product's quantity is above zero. A
                    // non-numeric quantity makes Integer.valueOf throw. For a plain product the
                    // bundle carries a null combination.
                    Bundle extras = new Bundle();
                    extras.putSerializable(CheckoutProductFragment.COMBINATION_SELECTED, combinationSelected);
                    extras.putSerializable(CheckoutProductFragment.ITEM_SELECTED, itemSelected);
                    ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL, extras);
                }
            }
        } else {
            // Signed-out users go to login/register before any combination or stock check.
            ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, Common.FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL);
        }
    }

    /**
     * Rebuilds the three list sections from the local store for itemSelected; when itemSelected is
     * null, items keeps its old value. Sections are appended in the order description, additional
     * info, comments, and each is added even when it has no children.
     */
    private void setItems() {

        if (itemSelected != null) {
            /* Sections of product detail*/
            items = new SparseArray<>();

            ProductDetailItem item = new ProductDetailItem(getString(R.string.detail_product_description_title));
            ProductDetailItem item1 = new ProductDetailItem(getString(R.string.detail_product_description_info_title));
            ProductDetailItem item2 = new ProductDetailItem(getString(R.string.detail_product_comments_title));

            /* Product descriptions*/
            Object child = new Object();
            // The description group gets one placeholder child, so it always has a single child
            // row to expand.
            item.children.add(child);
            items.append(Common.PRODUCT_DETAIL_ITEM_DESCRIPTION, item);

            // Features and comments are looked up by the product id as a string. A null or empty
            // result leaves that group with no children.
            List<Features> list = Features.getListFeaturesByProductId(String.valueOf(itemSelected.id));
            if (list != null && list.size() > 0) {
                item1.children.addAll(list);
            }

            items.append(Common.PRODUCT_DETAIL_ITEM_ADDITIONAL_INFO, item1);

            /* Product comments*/
            List<Comment> listComm = Comment.getListCommentsByProductId(String.valueOf(itemSelected.id));
            if (listComm != null && listComm.size() > 0) {
                item2.children.addAll(listComm);
            }
            items.append(Common.PRODUCT_DETAIL_ITEM_COMMENTS, item2);
        }
    }

    /**
     * Runs on every return to the screen. It re-reads the product from the arguments, shows the
     * button row that fits the product, and starts the load task until a run has finished.
     */
    @Override
    public void onResume() {
        super.onResume();

        args = getArguments();

        if (args != null) {
            // Each resume replaces itemSelected with the copy in the arguments. Once dataLoaded is
            // true no task runs here, so that copy is not refreshed from the local store.
            itemSelected = (Product) args.getSerializable(ITEM_SELECTED);
            adapter.setItemSelected(itemSelected);
            adapter.notifyDataSetChanged();
        }

        // online == 1 shows the chat and buy row. Any other value, or no product, shows the chat
        // and find-shop row.
        if (itemSelected != null && itemSelected.online == 1) {
            buttons_chat_buy_layout.setVisibility(View.VISIBLE);
            buttons_chat_shop_layout.setVisibility(View.GONE);
        } else {
            buttons_chat_buy_layout.setVisibility(View.GONE);
            buttons_chat_shop_layout.setVisibility(View.VISIBLE);
        }

        if (!dataLoaded) {
            initDataAsyncTask initDataTask = new initDataAsyncTask();
            initDataTask.execute();
        }

        // Set to false after the task starts, so the task's loadViews call loads the cover again.
        imageLoaded = false;
    }

    /**
     * Fills the header from itemSelected, lets combinationSelected override price, old price and
     * stock, and finally rebuilds the list sections with setItems. Passing true also rebuilds the
     * combination pickers, which happens on every task run. It needs the header views from
     * onCreateView and an attached activity.
     */
    public void loadViews(boolean combinations) {
        if (itemSelected != null) {

            dateTextView.setText(Utils.getDateFormat(itemSelected.updated));

            titleTextView.setText(itemSelected.name);

            // Buying is disabled for a price of exactly "0" or zero stock, and enabled again when a
            // refresh brings a price and stock; a chosen combination enables it in combinationPressed.
            if ((itemSelected.price != null && itemSelected.price.equals("0"))
                    || itemSelected.quantity == 0) {
                buyButton.setEnabled(false);
                buyButton.setAlpha(0.6f);
            } else {
                buyButton.setEnabled(true);
                buyButton.setAlpha(1f);
            }

            // The price text is written even when buying was disabled above.
            priceTextView.setText(Utils.getPriceFormat(itemSelected.price));

            // A non-null old price is shown struck through. The flag is OR-ed in so the other
            // paint flags stay.
            if (itemSelected.oldPrice != null) {
                priceOldTextView.setPaintFlags(priceOldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceOldTextView.setText(Utils.getPriceFormat(itemSelected.oldPrice));
                priceOldTextView.setVisibility(View.VISIBLE);
            } else {
                priceOldTextView.setVisibility(View.GONE);
            }

            // A setting of 0 hides the date but keeps its space (INVISIBLE), while hidden tags use
            // GONE and give up their space.
            int optionShowTags = Constants.showTagsDateProducts(getActivity().getApplicationContext());

            if (optionShowTags == 0) {
                dateTextView.setVisibility(View.INVISIBLE);
            } else {
                dateTextView.setVisibility(View.VISIBLE);
            }

            int optionShow = Constants.showTagsProducts(getActivity().getApplicationContext());

            if (optionShow == 0) {

                tag1TextView.setVisibility(View.GONE);
                tag2TextView.setVisibility(View.GONE);
                tag3TextView.setVisibility(View.GONE);

            } else {

                /**
                 * Defines 3 labels for each status product.
                 */
                if (itemSelected.statusdata != null) {

                    // statusdata is a JSON array of strings, and its first three entries fill tag1
                    // to tag3. Example: ["New","Sale"] shows two tags and leaves tag3's visibility
                    // as it was. A non-string entry makes the cast throw ClassCastException, which
                    // is not caught here.
                    JSONArray jsonList;
                    try {
                        jsonList = new JSONArray(itemSelected.statusdata);

                        if (jsonList != null && jsonList.length() > 0) {
                            String aux = (String) jsonList.get(0);
                            tag1TextView.setText(aux);
                            tag1TextView.setVisibility(View.VISIBLE);

                            if (jsonList.length() > 1) {
                                aux = (String) jsonList.get(1);
                                tag2TextView.setText(aux);
                                tag2TextView.setVisibility(View.VISIBLE);
                            }

                            if (jsonList.length() > 2) {
                                aux = (String) jsonList.get(2);
                                tag3TextView.setText(aux);
                                tag3TextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tag1TextView.setVisibility(View.GONE);
                            tag2TextView.setVisibility(View.GONE);
                            tag3TextView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the tags keep their previous text and
                        // visibility.
                        e.printStackTrace();
                    }
                } else {
                    tag1TextView.setVisibility(View.GONE);
                    tag2TextView.setVisibility(View.GONE);
                    tag3TextView.setVisibility(View.GONE);
                }
            }

            //Quantity of products
            int quantity = itemSelected.quantity;

            // Stock wording has three cases: 0 uses the empty-stock string, 1 uses the singular
            // format and any other value, negatives included, uses the plural format. Each format
            // is given the count.
            if (quantity == 0) {
                stockTextView.setText(getString(R.string.detail_product_stock_title_empty));
            } else if (quantity == 1) {
                String quantityString = String.format(getString(R.string.detail_product_stock_title_singular),
                        quantity);
                stockTextView.setText(quantityString);
            } else {
                String quantityString = String.format(getString(R.string.detail_product_stock_title),
                        quantity);
                stockTextView.setText(quantityString);
            }

            //Cover image
            if (itemSelected.cover != null && !imageLoaded) {
                // The cover loads whenever imageLoaded is false. Without a cover URL the loading
                // placeholder is set instead.
                ImageUtils.loadImage(getActivity(), itemSelected.cover, null, imageView, 0);
            } else {
                if (!imageLoaded)
                    imageView.setImageResource(R.drawable.img_loading);
            }

            //Combinations
            if (combinations && itemSelected.combinations != null && itemSelected.combinations.size() > 0) {
                // Pickers are built only when requested and the product lists combinations.
                // Otherwise combination_layout keeps its current visibility.
                combination_layout.setVisibility(View.VISIBLE);
                addCombinations();
            }
        }

        //Combinations
        if (combinationSelected != null) {
            // Runs after the product values, so a chosen combination's price and stock replace
            // them. combinationSelected is static and survives task reloads.
            priceTextView.setText(Utils.getPriceFormat(combinationSelected.price));

            if (combinationSelected.oldPrice != null) {
                priceOldTextView.setPaintFlags(priceOldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceOldTextView.setText(Utils.getPriceFormat(combinationSelected.oldPrice));
                priceOldTextView.setVisibility(View.VISIBLE);
            } else {
                priceOldTextView.setVisibility(View.GONE);
            }

            // Here quantity is a string and must parse as an integer, or parseInt throws.
            int quantity = Integer.parseInt(combinationSelected.quantity);

            if (quantity == 0) {
                stockTextView.setText(getString(R.string.detail_product_stock_title_empty));
            } else if (quantity == 1) {
                String quantityString = String.format(getString(R.string.detail_product_stock_title_singular),
                        quantity);
                stockTextView.setText(quantityString);
            } else {
                String quantityString = String.format(getString(R.string.detail_product_stock_title),
                        quantity);
                stockTextView.setText(quantityString);
            }

        }

        // Rebuilds the list sections last, and onPostExecute then passes them to the adapter.
        setItems();
    }

    /**
     * Acts only when no combination is chosen. It stores the first selector and the first colour
     * in HashMap iteration order, not list order, then computes the match. colors and selectors
     * must exist, so addCombinations must have run. No radio button is checked by this.
     */
    public void selectCombinationDefault() {
        if (combinationSelected == null) {
            for (String selectorKey : selectors.keySet()) {
                if (selectorKey != null) {
                    AttribComb selector = selectors.get(selectorKey);
                    attribSelected.put(selector.type_att, selector.id_attrib);
                    break;
                }
            }
            for (String colorKey : colors.keySet()) {
                if (colorKey != null) {
                    AttribComb color = colors.get(colorKey);
                    attribSelected.put(color.type_att, color.id_attrib);
                    break;
                }
            }
            combinationPressed();
        }
    }

    /**
     * Rebuilds the combination pickers from the stored attribute entries of itemSelected: a
     * scrolling row of colour swatches and a row of text selectors, each in its own RadioGroup
     * under a label. The JELLY_BEAN target covers setBackground, which needs that API level.
     * Entries of other types get no picker but still count in attribCombList.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addCombinations() {

        combination_layout.setVisibility(View.VISIBLE);
        // Old pickers are removed first, so repeated calls from loadViews do not stack rows.
        // attribSelected is not cleared here, so earlier choices still drive combinationPressed.
        combination_layout.removeAllViews();
        colors = new HashMap<String, AttribComb>();
        selectors = new HashMap<String, AttribComb>();

        //Here should be adds all combinations from list of itemSelected attributes
        attribCombList = AttribComb.getListAttribCombByIdProduct(String.valueOf(itemSelected.id));

        // Entries with a null type are skipped. An entry whose value repeats replaces the earlier
        // one in its map.
        for (AttribComb combination : attribCombList) {
            if (combination != null && combination.type_att != null) {
                if (combination.type_att.equals(Common.COMBINATIONS_SELECT)) {
                    selectors.put(combination.value, combination);
                }
                if (combination.type_att.equals(Common.COMBINATIONS_COLOR)) {
                    colors.put(combination.value, combination);
                }
            }
        }

        final int padding20 = Utils.dpAsPixels(getActivity(), 20);
        final int padding = Utils.dpAsPixels(getActivity(), 10);
        final int padding5 = Utils.dpAsPixels(getActivity(), 5);

        //Colors layout
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        final LinearLayout LL = new LinearLayout(getActivity());
        LL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LLParams.setMargins(padding20, padding, padding20, padding);
        LL.setLayoutParams(LLParams);

        final HorizontalScrollView hr = new HorizontalScrollView(getActivity());
        hr.setVerticalScrollBarEnabled(false);
        hr.setHorizontalScrollBarEnabled(false);
        hr.setPadding(padding20, padding5, padding20, padding5);
        hr.setOnClickListener(null);
        // Asking the ancestors not to intercept lets horizontal drags scroll this row instead of
        // the list. Returning false keeps the normal handling of the touch.
        hr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hr.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        hr.setFocusable(false);
        hr.setFocusableInTouchMode(false);

        LL.setClickable(false);
        // The inner row does the same, so a touch that starts on it also keeps the list from
        // taking the drag.
        LL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hr.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        //Adds the header label of group
        final int size = Utils.dpAsPixels(getActivity(), 48);
        CustomMediumTextView textView = new CustomMediumTextView(getActivity());
        LinearLayout LLLabel = null;
        // The colour label and swatches are built only when there are colours. The label text is
        // the group name of the first key the map returns.
        if (colors != null && colors.keySet() != null && colors.keySet().size() > 0) {
            if (colors.keySet().iterator().hasNext()) {
                String valueAttrib = colors.keySet().iterator().next();
                String group_att = colors.get(valueAttrib).group_att;
                textView.setText(group_att);
            }

            LLLabel = new LinearLayout(getActivity());
            LLLabel.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LLParams2.setMargins(padding20, padding5, padding20, 0);
            LLLabel.setLayoutParams(LLParams2);
            textView.setTextColor(getResources().getColor(R.color.default_text_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_text_size_14));
            LLLabel.addView(textView);

            //Adds the elements
            int pos = 0;
            // Swatch order follows HashMap iteration, not the order of attribCombList.
            for (String value : colors.keySet()) {
                if (value != null) {
                    String valueParseColor = value;
                    // Values without a leading # get one, so FF0000 becomes #FF0000 for
                    // Color.parseColor. A value that still fails to parse is ignored, and the
                    // swatch keeps the drawable's own colour.
                    if (!value.startsWith("#")) {
                        valueParseColor = "#" + value;
                    }
                    final AttribComb attribComb = colors.get(value);
                    final String id_attrib = attribComb.id_attrib;
                    final RadioButton radioButton = new RadioButton(getActivity().getApplicationContext());
                    // Each swatch is a 48 dp square with 10 dp of space to its right.
                    final RadioGroup.LayoutParams parms = new RadioGroup.LayoutParams(size, size);
                    parms.setMargins(0, 0, padding, 0);
                    radioButton.setLayoutParams(parms);
                    radioButton.setPadding(padding, 0, padding, 0);

                    /**
                     * Sets the attributes of RadioButton
                     */
                    Drawable drawableSelector = getResources().getDrawable(R.drawable.combinations_button_color);
                    // mutate() gives each swatch its own state, so setting one colour leaves the others.
                    final Drawable drawableButtonNormal = getResources().getDrawable(R.drawable.combinations_color_drawable).mutate();
                    final Drawable drawableButtonPressed = getResources().getDrawable(R.drawable.combinations_color_drawable_push).mutate();
                    // The colour can only be set on a ShapeDrawable or a GradientDrawable, and
                    // other drawable types stay uncoloured. The pressed drawable is cast to the
                    // same type as the normal one.
                    if (drawableButtonNormal instanceof ShapeDrawable) {
                        try {
                            ((ShapeDrawable) drawableButtonNormal).getPaint().setColor(Color.parseColor(valueParseColor));
                            ((ShapeDrawable) drawableButtonPressed).getPaint().setColor(Color.parseColor(valueParseColor));
                        } catch (Exception exe) {

                        }
                    } else if (drawableButtonNormal instanceof GradientDrawable) {
                        try {
                            ((GradientDrawable) drawableButtonNormal).setColor(Color.parseColor(valueParseColor));
                            ((GradientDrawable) drawableButtonPressed).setColor(Color.parseColor(valueParseColor));
                        } catch (Exception exe) {

                        }
                    }

                    StateListDrawable mState1 = new StateListDrawable();
                    mState1.addState(new int[]{}, drawableButtonNormal);
                    radioButton.setBackground(drawableButtonNormal);
                    radioButton.setButtonDrawable(android.R.color.transparent);
                    // Checking a swatch shows the pressed drawable, stores its attribute id under
                    // its type and recomputes the combination. The RadioGroup unchecks the
                    // previous swatch, which fires with false and restores its normal drawable.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                radioButton.setBackground(drawableButtonPressed);
                                attribSelected.put(attribComb.type_att, id_attrib);
                                combinationPressed();
                            } else {
                                radioButton.setBackground(drawableButtonNormal);
                            }
                        }
                    });

                    radioGroup.addView(radioButton);

                    if (pos == 0 && attribSelected != null && attribSelected.size() < 2) {
                    }

                    pos++;
                }
            }
        }

        // Computes the combination from the choices already in attribSelected. Right after
        // onCreateView there are none, so the header shows the unavailable state until the user
        // picks.
        combinationPressed();

        LL.addView(radioGroup);
        hr.addView(LL);

        //Selector layout

        LinearLayout LL2 = new LinearLayout(getActivity());
        LL2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LLParams2.setMargins(padding20, padding, padding20, padding);
        LL2.setLayoutParams(LLParams2);
        final int sizeSelectors = selectors.size();

        CustomMediumTextView textView2 = new CustomMediumTextView(getActivity());
        // The label text is the group name of the first selector key. With no selectors the label
        // stays empty but is still added.
        if (selectors.keySet().iterator().hasNext()) {
            String valueAttrib = selectors.keySet().iterator().next();
            String group_att = selectors.get(valueAttrib).group_att;
            textView2.setText(group_att);
        }

        LinearLayout LLLabel2 = new LinearLayout(getActivity());
        LLLabel2.setOrientation(LinearLayout.HORIZONTAL);
        LLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LLParams2.setMargins(padding20, 0, padding20, 0);
        LLLabel2.setLayoutParams(LLParams2);
        textView2.setTextColor(getResources().getColor(R.color.default_text_color));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_text_size_14));
        LLLabel2.addView(textView2);

        final RadioGroup radioGroup2 = new RadioGroup(getActivity());
        radioGroup2.setOrientation(RadioGroup.HORIZONTAL);

        //Adds the elements
        int pos = 0;
        // One text radio button per selector value, in HashMap iteration order.
        for (String value : selectors.keySet()) {
            if (value != null) {
                final AttribComb attribComb = selectors.get(value);
                final String id_attrib = attribComb.id_attrib;
                final RadioButton radioButton = new RadioButton(getActivity().getApplicationContext());
                radioButton.setText(value);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setButtonDrawable(android.R.color.transparent);

                final RadioGroup.LayoutParams parms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpAsPixels(getActivity(), 46));
                radioButton.setMinWidth(Utils.dpAsPixels(getActivity(), 50));
                parms.setMargins(0, 0, padding, 0);
                radioButton.setPadding(padding, 0, padding, 0);
                radioButton.setLayoutParams(parms);

                /**
                 * Sets the attributes of RadioButton
                 */
                Drawable drawableButton = getResources().getDrawable(R.drawable.combinations_button_selector);
				// A failure loading the colour state list is ignored, and the button keeps its
				// default text colour.
				try {
					ColorStateList csl = getResources().getColorStateList(R.color.text_combination_selector);
					radioButton.setTextColor(csl);
				}catch (Exception ex) {}
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_text_size_14));

                radioButton.setBackground(drawableButton);
                radioButton.setClickable(true);

                // Only a check is handled. Unlike the swatch listener, this one does not swap the
                // background in code.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            attribSelected.put(attribComb.type_att, id_attrib);
                            combinationPressed();
                        }
                    }
                });
                radioGroup2.addView(radioButton);

                if (pos == 0 && attribSelected != null && attribSelected.size() < 2) {
                }

            }

            pos++;
        }

        LL2.addView(radioGroup2);

        // Second scrolling row, with the same touch handling as the colour row.
        final HorizontalScrollView hr2 = new HorizontalScrollView(getActivity());
        hr2.setVerticalScrollBarEnabled(false);
        hr2.setHorizontalScrollBarEnabled(false);
        hr2.setOnClickListener(null);
        hr2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hr2.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        hr2.setFocusable(false);
        hr2.setFocusableInTouchMode(false);

        LL2.setClickable(false);
        LL2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hr2.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        hr2.setPadding(padding20, padding5, padding20, padding20);
        hr2.addView(LL2);

        // A 1 dp separator closes the combination block.
        View viewLine = new View(getActivity());
        LinearLayout.LayoutParams parmsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpAsPixels(getActivity(), 1));

        viewLine.setLayoutParams(parmsLine);
        viewLine.setBackgroundResource(R.color.default_color_line_separator);

        // Views are added in this order: colour label, colour row, selector label, selector row,
        // separator. LLLabel is null when there are no colours, so no colour label appears, but
        // the empty colour row is still added.
        if (LLLabel != null)
            combination_layout.addView(LLLabel);

        if (hr != null)
            combination_layout.addView(hr);

        if (LLLabel2 != null)
            combination_layout.addView(LLLabel2);

        if (hr2 != null)
            combination_layout.addView(hr2);

        if (viewLine != null)
            combination_layout.addView(viewLine);
    }

    /**
     * Finds the combination that matches every chosen attribute. For each chosen attribute id it
     * gets the ids of the combinations containing it, keeps their intersection, then looks up the
     * first id. Example: the colour gives ["10","11"] and the size gives ["11","12"]; retainAll
     * leaves ["11"], and combination 11 of itemSelected sets price and stock. itemSelected and the
     * header views must be set.
     */
    public void combinationPressed() {
        List<String> listFilter = null;
        if (attribSelected != null) {
            for (String key : attribSelected.keySet()) {
                String id_att = attribSelected.get(key);
                // The first list is copied, so the later retainAll calls change only listFilter
                // and never a list returned by AttribComb.
                List<String> listIds = AttribComb.getListAttribCombByIdAttribute(id_att);
                if (listFilter != null) {
                    listFilter.retainAll(listIds);
                } else {
                    listFilter = new ArrayList<>(listIds);
                }
            }
        }

        // With no choices or an empty intersection, the header shows "-" and "unavailable", dims
        // the buy button and clears combinationSelected, so buying asks for a combination.
        if (listFilter != null && listFilter.size() > 0) {
            // When more than one id remains, the first one is used.
            String id_prod_attr = listFilter.get(0);
            combinationSelected = Combinations.getListCombinationsByProductId(String.valueOf(itemSelected.id), id_prod_attr);
            // The button is brightened and enabled before checking whether the lookup found a
            // combination, so a null result still leaves it at full alpha.
            buyButton.setEnabled(true);
            buyButton.setAlpha(1f);
            if (combinationSelected != null) {
                priceTextView.setText(Utils.getPriceFormat(combinationSelected.price));

                if (combinationSelected.oldPrice != null) {
                    priceOldTextView.setPaintFlags(priceOldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    priceOldTextView.setText(Utils.getPriceFormat(combinationSelected.oldPrice));
                    priceOldTextView.setVisibility(View.VISIBLE);
                } else {
                    priceOldTextView.setVisibility(View.GONE);
                }

                // The combination quantity is a string and must parse as an integer.
                int quantity = Integer.parseInt(combinationSelected.quantity);

                if (quantity == 0) {
                    stockTextView.setText(getString(R.string.detail_product_stock_title_empty));
                } else if (quantity == 1) {
                    String quantityString = String.format(getString(R.string.detail_product_stock_title_singular),
                            quantity);
                    stockTextView.setText(quantityString);
                } else {
                    String quantityString = String.format(getString(R.string.detail_product_stock_title),
                            quantity);
                    stockTextView.setText(quantityString);
                }
            }
        } else {
            combinationSelected = null;
            priceTextView.setText("-");
            stockTextView.setText(getString(R.string.detail_product_combinacion_unavailable));
            // The expiry text is cleared too; nothing else in this class writes it.
            dateExpiryTextView.setText("");
            buyButton.setAlpha(0.6f);
        }
    }

    /**
     * Only the default state is saved. The product and the selection live in static fields and in
     * the arguments instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Two-argument form of the listener. model is not read; only the request id decides what
     * happens.
     */
    @Override
    public void onSuccess(Object model, int id) {
        // The detail reply triggers a refresh from the local store. Because dataLoaded is already
        // true, the task does not send the request again, which avoids a loop.
        if (id == Common.WS_GET_PRODUCTS_DETAIL) {
            initDataAsyncTask initDataTask = new initDataAsyncTask();
            initDataTask.execute();
        }
    }

    /**
     * Three-argument form. The detail id refreshes the screen as the other overload does, and
     * load-more passes the new comments in data.
     */
    @Override
    public void onSuccess(Object model, int id, Object data) {
        if (id == Common.WS_GET_PRODUCTS_DETAIL) {
            initDataAsyncTask initDataTask = new initDataAsyncTask();
            initDataTask.execute();
        }else if(id == Common.WS_GET_PRODUCTS_DETAIL_LOAD_MORE){
            // Load-more returns more comments. They are appended, the list scrolls to the last comment
            // (its flat position counts the header and the groups), and the comments are reloaded.
            List<Object> list = (List<Object>) data;
            // data must be a List, and the cast does not check the type of its elements. Example:
            // with 5 comments the scroll target is child 4 of the comments group.
            adapter.addItemsLast(list);
            mList.smoothScrollToPosition(mList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
                    Common.PRODUCT_DETAIL_ITEM_COMMENTS, adapter.getChildrenCount(Common.PRODUCT_DETAIL_ITEM_COMMENTS) - 1)));
            adapter.reloadComments();
        }
    }

    /**
     * Failures are ignored with no message, and the screen keeps the data read from the local
     * store.
     */
    @Override
    public void onFailure(RetrofitError error, int id) {

    }

    /**
     * Loads the product on a worker thread and updates the screen on the UI thread. It runs from
     * onResume and after each detail reply.
     */
    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        public initDataAsyncTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {

            /**
             * Update the information of model object selected item
             */
            if (itemSelected != null) {
                // Prefers the stored copy with the same id. When no stored copy exists, the copy
                // from the arguments stays.
                Product product = Product.getProductById(String.valueOf(itemSelected.id));
                if (product != null)
                    itemSelected = product;
            }

            //Reloads the data of current product
            if (!dataLoaded && itemSelected != null) {

                String pid = String.valueOf(itemSelected.id);
                // online == 0 requests in shop mode, and any other value requests in online mode.
                String mode = Common.MODE_ONLINE;

                if (itemSelected.online == 0) {
                    mode = Common.MODE_SHOP;
                }

                if (pid != null) {
                    // The activity is passed as the request listener, so it must implement
                    // RequestCallback.RequestListener or this cast throws.
                    ServiceHelper.getProductDetail(getActivity(), pid, mode, (RequestCallback.RequestListener) getActivity());
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Set before loadViews so that any run started after this one skips the request.
            dataLoaded = true;

            // The views are filled only while the activity is present and not finishing, but the
            // adapter below is updated in either case.
            if (getActivity() != null && !getActivity().isFinishing()) {
                loadViews(true);
            }

            // setItems inside loadViews rebuilt items, and notifyDataSetChanged redraws the
            // sections from it.
            adapter.setItems(items);
            adapter.setItemSelected(itemSelected);
            adapter.notifyDataSetChanged();
        }

    }
}
