/*
 * Shows a two-tab pager, with online products on page 0 and shop products on page 1, and a tab
 * strip whose tab views are colored and selected by hand. The current tab is kept in the static
 * viewSelected, which is set from the launch arguments in onResume and from page changes in the
 * strip's listener. As a server-response listener, it forwards product results to the static
 * loadView methods of the two tab fragments, picking the tab by viewSelected or, for a first page
 * with a result list, refreshing both.
 */
package obnoro.com.embargos.ui.screens.sectionHome;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.ui.adapters.SectionsHomeAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class HomeFragment extends Fragment implements MainActivity.OnServerResponseListener {

    SectionsHomeAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Boolean keys of the arguments Bundle, read in onResume with false as the default.
     */
    public static String PRODUCTS_ONLINE_SELECTED = "products_online_selected";
    public static String PRODUCTS_SHOP_SELECTED = "products_shop_selected";
    Bundle argsReceived;//Recibimos el Bundle del Click en Home.
    /**
     * Set once the arguments have been applied, so later resumes of the same instance keep the tab
     * the user moved to.
     */
    boolean dataLoaded = false;
    /**
     * Static, so it outlives this instance and is also read by onSuccess; 0 means no tab has been
     * chosen yet, since the two tab codes are 1 and 2.
     */
    static int viewSelected;//Va a tener el seleccionado acual de pestania
    static int viewSelectedProductsOnline = 1;
    static int viewSelectedProductsShop = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_register_layout, null);


        // getChildFragmentManager exists on the platform Fragment only from API 17, so older
        // devices host the tab fragments in the activity's manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSectionsPagerAdapter = new SectionsHomeAdapter(
                    getChildFragmentManager(), getActivity());
        } else {
            mSectionsPagerAdapter = new SectionsHomeAdapter(
                    getFragmentManager(), getActivity());
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabsStrip.setIndicatorColor(getResources().getColor(R.color.white));
        // Once the pager is bound, the strip's first child is the LinearLayout holding one
        // TextView per tab; both texts are made white and the first tab is marked selected because
        // the pager opens on page 0.
        tabsStrip.setViewPager(mViewPager);


        ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0).setSelected(true);

        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With exactly two tabs, the other one is at position+1 or position-1; for
                // example, selecting position 1 records the shop code 2, deselects child 0 and
                // selects child 1.
                if (position == 0) {
                    viewSelected = viewSelectedProductsOnline;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position + 1).setSelected(false);
                } else {
                    viewSelected = viewSelectedProductsShop;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position - 1).setSelected(false);
                }
                ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position).setSelected(true);

                LinearLayout mTabsLinearLayout = (LinearLayout) tabsStrip.getChildAt(0);
                // Every tab's typeface is set again from the Roboto-Medium asset after each
                // selection.
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    Typeface type = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
                    tv.setTypeface(type);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        // Without a result list, only the tab recorded in viewSelected reloads from the local
        // store, and that reload asks the server again if its store is still empty; a viewSelected
        // of 0 goes to the online tab.
        if (idWS == Common.WS_GET_PRODUCTS) {
            if (viewSelected == viewSelectedProductsShop) {
                HomeProductsShopFragment.loadView(getActivity());
            } else {
                HomeProductsOnlineFragment.loadView(getActivity());
            }

        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        // WS_GET_PRODUCTS is the first page of either tab, so both reload from the local store,
        // while WS_GET_PRODUCTS_MORE passes true so the current tab appends it as a further page.
        if (idWS == Common.WS_GET_PRODUCTS) {
            HomeProductsShopFragment.loadView(getActivity(), (List<Product>) result, false);
            HomeProductsOnlineFragment.loadView(getActivity(), (List<Product>) result, false);
        } else if (idWS == Common.WS_GET_PRODUCTS_MORE) {
            // A further page is appended only to the tab in viewSelected, with 0 treated as
            // online.
            if (viewSelected == viewSelectedProductsShop) {
                HomeProductsShopFragment.loadView(getActivity(), (List<Product>) result, true);
            } else {
                HomeProductsOnlineFragment.loadView(getActivity(), (List<Product>) result, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is replaced only by non-null arguments, so arguments seen earlier stay in
        // effect.
        if (getArguments() != null)
            argsReceived = getArguments();

        // The bundle's choice is applied once, on the first resume; the shop flag wins, otherwise
        // online.
        if (!dataLoaded && argsReceived != null) {
            dataLoaded = true;
            boolean selectedProductsOnline = argsReceived.getBoolean(PRODUCTS_ONLINE_SELECTED, false);
            boolean selectedProductsShop = argsReceived.getBoolean(PRODUCTS_SHOP_SELECTED, false);
            if (selectedProductsShop) {
                viewSelected = viewSelectedProductsShop;
                // Page 1 is the shop list and page 0 the online list, matching the positions used
                // in onPageSelected.
                mViewPager.setCurrentItem(1);
            } else {
                viewSelected = viewSelectedProductsOnline;
                mViewPager.setCurrentItem(0);
            }
        }

        // If nothing has been chosen yet, or the online page is shown (as on a new pager, whatever an
        // earlier Home left in the static), it is the online tab.
        if (viewSelected == 0 || mViewPager.getCurrentItem() == 0) {
            viewSelected = viewSelectedProductsOnline;
            mViewPager.setCurrentItem(0);
        }
    }


    /**
     * Failures are ignored here, so this fragment hides no loading panel or progress bar on error.
     */
    @Override
    public void onFailure(RetrofitError error, int idWS) {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
