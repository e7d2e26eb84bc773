/*
 * Hosts search results in a two-tab pager, with online products on page 0 and shop products on
 * page 1, under a header that shows the search text. On its first resume it reads its arguments
 * once to pick the tab, build the header and copy category, query and sort into static fields of
 * both tab fragments. The static viewSelected tracks the active tab (0 unset, 1 online, 2 shop)
 * and is updated on every page change. As a server-response listener it pushes the stored
 * parameters into a tab's statics and has that tab reload from the shared result lists.
 */
package obnoro.com.embargos.ui.screens.sectionSearch;

import android.app.Activity;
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
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.adapters.SectionsSearchAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class SearchResultsFragment extends Fragment implements MainActivity.OnServerResponseListener{


    /**
     * Header text, made of the search_params string followed by the search value; it is static, so
     * it outlives this instance and is rebuilt on each argument read.
     */
    public static String searchSelected;
    /**
     * Keys of the argument Bundle that onResume reads.
     */
    public static String PRODUCTS_ONLINE_SELECTED = "products_online_selected";
    public static String PRODUCTS_SHOP_SELECTED = "products_shop_selected";
    public static String SEARCH_SELECTED = "search_selected";
    public static String SEARCH_SELECTED_CAT = "search_selected_cat";
    public static String SEARCH_SELECTED_Q = "search_selected_q";
    public static String SEARCH_SELECTED_SORT = "search_selected_sort";

    /**
     * Static, so a tab chosen by an earlier instance is still held here; 0 means no tab has been
     * chosen since the class loaded.
     */
    static int viewSelected;
    /**
     * Codes for viewSelected: 1 is the online tab at pager page 0, and 2 is the shop tab at page
     * 1.
     */
    static int viewSelectedProductsOnline = 1;
    static int viewSelectedProductsShop = 2;

    SectionsSearchAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    TextView searchSelectedTextView;
    String cat,q,sort;
    /**
     * Per instance, unlike viewSelected, so each new fragment reads its own arguments once.
     */
    boolean dataLoaded = false;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_results_layout, null);

        searchSelectedTextView = (TextView) view.findViewById(R.id.searchSelected);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later the tab fragments are nested through the child fragment manager;
            // earlier versions have no child manager, so they go into the activity's manager.
            mSectionsPagerAdapter = new SectionsSearchAdapter(
                    getChildFragmentManager(),getActivity());
        }else {
            mSectionsPagerAdapter = new SectionsSearchAdapter(
                    getFragmentManager(), getActivity());
        }


        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        // Final so that the page-change listener below can reach the tab views.
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabsStrip.setIndicatorColor(getResources().getColor(R.color.white));
        tabsStrip.setViewPager(mViewPager);


        // Change the color of Text Views
       ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0).setSelected(true);

        // The strip's own listener receives the pager's page changes, so viewSelected and the
        // selected state of the tab views follow the visible page.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes two tabs: page 1 sets viewSelected to 2, clears child 0 and selects
                // child 1, and page 0 does the reverse.
                if(position == 0){
                    viewSelected = viewSelectedProductsOnline;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position+1).setSelected(false);

                }else {
                    viewSelected = viewSelectedProductsShop;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position-1).setSelected(false);

                }
                ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position).setSelected(true);


                //change font type face
                LinearLayout mTabsLinearLayout = (LinearLayout) tabsStrip.getChildAt(0);

                // Every tab title, selected or not, gets the medium font again; the typeface is
                // loaded from assets on each pass, and each child must be a TextView.
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    Typeface type = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                            "fonts/Roboto-Medium.ttf");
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
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        // Arguments are read once, on the first resume, so a later resume keeps the tab chosen.
        if(!dataLoaded && args != null){
            dataLoaded = true;
            // Both flags default to false, so the online tab is chosen unless the shop flag is
            // true, including when neither flag is set.
            boolean selectedProductsOnline = args.getBoolean(
                    PRODUCTS_ONLINE_SELECTED, false);
            boolean selectedProductsShop = args.getBoolean(
                    PRODUCTS_SHOP_SELECTED, false);

            if(selectedProductsShop ){
                viewSelected = viewSelectedProductsShop;
                mViewPager.setCurrentItem(1);
            }else {
                viewSelected = viewSelectedProductsOnline;
                mViewPager.setCurrentItem(0);
            }


            searchSelected = null;
            String searchValue = args.getString(
                    SEARCH_SELECTED);

            // A missing value and the literal text "null" are handled the same way, so the header
            // then shows only the search_params prefix.
            if(searchValue == null || searchValue.equals("null")){
                searchValue = "";
            }

            searchSelected = getString(R.string.search_params) + searchValue;

            // String concatenation never yields null, so once arguments are read this always
            // refreshes the action bar for the results screen and sets the header.
            if( searchSelected != null){
                MainActivity.refreshActionBarCustomize(Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS, getActivity());
                searchSelectedTextView.setText(searchSelected);
            }

            // Each of cat, sort and q is null when its key is absent, and that null is passed on
            // to both tabs.
            cat = args.getString(SEARCH_SELECTED_CAT);

            sort = args.getString(SEARCH_SELECTED_SORT);

            q = args.getString(SEARCH_SELECTED_Q);

            // The reply that opened this screen reached the search screen, not onSuccess below:
            // both tabs get the search parameters here, so that their next pages keep them.
            SearchResultsProductsOnlineFragment.cat = SearchResultsProductsShopFragment.cat = cat;
            SearchResultsProductsOnlineFragment.sort = SearchResultsProductsShopFragment.sort = sort;
            SearchResultsProductsOnlineFragment.q = SearchResultsProductsShopFragment.q = q;

        }


        // Runs when no tab has been chosen yet, for example when the first resume had no
        // arguments, and falls back to the online tab.
        if(viewSelected == 0){
            viewSelected = viewSelectedProductsOnline;
            mViewPager.setCurrentItem(0);
        }

    }

    /**
     * Static, so code that holds no instance of this fragment can leave the results for the search
     * screen.
     */
    public static void closeFragment(Activity activity){
        ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_SEARCH);
    }

    /**
     * Only delegates: none of this fragment's fields (dataLoaded, cat, q, sort) are written to the
     * Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onSuccess(Object response, int idWS) {

        switch (idWS){

            case Common.WS_GET_PRODUCTS_SEARCH_SHOP:


            case Common.WS_GET_PRODUCTS_SEARCH_ONLINE: {
                if(viewSelected == viewSelectedProductsShop){
                    SearchResultsProductsShopFragment.cat = cat;
                    SearchResultsProductsShopFragment.sort = sort;
                    SearchResultsProductsShopFragment.q = q;
                    SearchResultsProductsShopFragment.loadView();
                }else {
                    SearchResultsProductsOnlineFragment.cat = cat;
                    SearchResultsProductsOnlineFragment.sort = sort;
                    SearchResultsProductsOnlineFragment.q = q;
                    SearchResultsProductsOnlineFragment.loadView();
                }
            }
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {

        // The inner idWS checks always hold inside their cases; 27 feeds shop results and 28
        // online results, each showing the shared list, which keeps earlier pages (loadingMoreAsync false).
        switch (idWS){

            case Common.WS_GET_PRODUCTS_SEARCH_SHOP:

                if(idWS == Common.WS_GET_PRODUCTS_SEARCH_SHOP){
                    SearchResultsProductsShopFragment.cat = cat;
                    SearchResultsProductsShopFragment.sort = sort;
                    SearchResultsProductsShopFragment.q = q;
                    // On this false path loadView never reads result; the adapter is reset to the
                    // whole shared shop list.
                    SearchResultsProductsShopFragment.loadView((List) result, false);

                }
                break;

            case Common.WS_GET_PRODUCTS_SEARCH_ONLINE:


                if(idWS == Common.WS_GET_PRODUCTS_SEARCH_ONLINE) {
                    SearchResultsProductsOnlineFragment.cat = cat;
                    SearchResultsProductsOnlineFragment.sort = sort;
                    SearchResultsProductsOnlineFragment.q = q;
                    SearchResultsProductsOnlineFragment.loadView((List) result, false);

                }
                break;

        }

    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }

}
