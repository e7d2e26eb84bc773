/*
 * Lists shop products in a two-column staggered grid, loading them from the local store via
 * Product.getListProductsShop and requesting a first page in shop mode when the store is empty.
 * Static fields hold the live views and adapter so that the static loadView methods, called from
 * HomeFragment on server replies, can update whichever instance is on screen. onCreateView sets
 * those fields and onDestroyView clears them. End-of-list scrolling requests further pages while
 * the stored shop total is larger than the count shown.
 */
package obnoro.com.embargos.ui.screens.sectionHome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.HomeAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class HomeProductsShopFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Shared by all instances, so only the views of the most recently created screen are
     * reachable.
     */
    private static RecyclerView recycler;
    private static HomeAdapter adapter;
    private static LinearLayout loadingLinearLayout;
    static List<Product> items;
    private RecyclerView.LayoutManager lManager;
    static ProgressBar progressBar;
    int pageLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_products_shop, null);

        loadingLinearLayout = (LinearLayout) view.findViewById(R.id.loadingLinearLayout);
        loadingLinearLayout.setVisibility(View.GONE);

        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recycler
                .setHasFixedSize(true);

        lManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new HomeAdapter(getActivity(), items);
        recycler.setLayoutManager(lManager);
        recycler
                .setAdapter(adapter);

        recycler.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Recorded on every end-of-list event, even when no request follows.
                pageLoaded = page;

                // Reads total_product_shop from productsPreferences, 0 when missing; for example,
                // with 30 stored and 30 items shown nothing is requested, while with 31 stored one
                // more page is.
                int total = getActivity().getSharedPreferences("productsPreferences", Common.PREFERENCES_MODE).getInt("total_product_shop", 0);
                if (total > totalItemsCount) {
                    pageLoaded = page;
                    // Hidden again in loadView(Activity, List, boolean) when the page arrives.
                    progressBar.setVisibility(View.VISIBLE);
                    customLoadMoreDataFromApi(page);
                }
            }
        });
        loadView(getActivity());


        return view;
    }

    @Override
    public void onSuccess(Object response, int idWS) {

    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }

    public void customLoadMoreDataFromApi(int page) {
        // Send an API request to retrieve appropriate data using the offset value as a parameter.
        int pageToLoad = page * Common.LIMIT;
        // The activity is cast to RequestCallback.RequestListener and receives the reply, so
        // hosting this fragment in an activity without that interface throws ClassCastException
        // here.
        ServiceHelper.getProductsList(getActivity(), String.valueOf(Common.LIMIT), String.valueOf(pageToLoad), Common.SORT, Common.MODE_SHOP, (RequestCallback.RequestListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rereads the shop store and, if it is still empty, requests the first page
        // again.
        loadView(getActivity());
    }

    /**
     * A non-append call rereads the shop store and also hides the progress bar; an append shows
     * the full store list instead of the result while the adapter is still empty.
     */
    public static void loadView(Activity activity, List<Product> result, boolean loadingMoreAsync) {
        if (adapter != null && recycler != null) {
            loadingLinearLayout.setVisibility(View.GONE);
            items = Product.getListProductsShop();

            if (loadingMoreAsync) {
                if (adapter.getItemCount() == 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    // The result goes after the existing items, so it must be the page that
                    // follows them.
                    adapter.addItemsLast(result);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    public static void loadView(Activity activity) { // metodo para cargar todos los productos desde la base local.
        // Precondition: onCreateView has run, since the static adapter and panel are used without
        // a null check.
        items = Product.getListProductsShop();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // With no stored shop products, the loading panel covers the grid and the first page is
        // requested from Common.OFFSET.
        if (items == null || items.size() == 0) {//Si no hay datos pedimos al server por ws.
            loadingLinearLayout.setVisibility(View.VISIBLE);
            loadingLinearLayout.bringToFront();
            ServiceHelper.getProductsList(activity, String.valueOf(Common.LIMIT), Common.OFFSET, Common.SORT, Common.MODE_SHOP, (RequestCallback.RequestListener) activity);
        } else {//Si ya habian datos en la base local
            loadingLinearLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views would keep the closed screen and its activity alive; loadView(Activity,
        // List, boolean) skips while they are null, and the next onCreateView sets them again.
        recycler = null;
        adapter = null;
        loadingLinearLayout = null;
        progressBar = null;
    }


}
