/*
 * Lists online products in a two-column staggered grid, reading them from the local store through
 * Product.getListProductsOnline and asking the server for a first page when the store is empty.
 * Server replies are not handled by this fragment's own callbacks; they arrive through the static
 * loadView(Activity, List, boolean) that HomeFragment calls. For that reason the views and adapter
 * sit in static fields that onCreateView fills and onDestroyView clears. Scrolling to the end asks
 * for the next page while the stored online total exceeds the items shown.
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

public class HomeProductsOnlineFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Static so the static loadView methods can reach the current screen; a newer onCreateView
     * replaces what an earlier instance set.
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
        View view = inflater.inflate(R.layout.home_products_online, null);

        loadingLinearLayout = (LinearLayout) view.findViewById(R.id.loadingLinearLayout);
        loadingLinearLayout.setVisibility(View.GONE);

        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recycler
                .setHasFixedSize(true);

        lManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(lManager);

        // Starts from whatever list an earlier load left in the static items, which the loadView
        // call below then replaces.
        adapter = new HomeAdapter(getActivity(), items);
        recycler
                .setAdapter(adapter);

        recycler.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // The total comes from the productsPreferences entry total_product_online, 0 when
                // absent, so no further page is asked for until a total is stored; with a total of
                // 45, a request happens at 40 items shown but not at 45.
                int total = getActivity().getSharedPreferences("productsPreferences", Common.PREFERENCES_MODE).getInt("total_product_online", 0);
                if (total > totalItemsCount) {
                    pageLoaded = page;
                    // The bar stays visible until the appended page arrives in loadView(Activity,
                    // List, true).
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

        // The hosting activity must implement RequestCallback.RequestListener, or this cast throws
        // ClassCastException.
        ServiceHelper.getProductsList(getActivity(), String.valueOf(Common.LIMIT), String.valueOf(pageToLoad), Common.SORT, Common.MODE_ONLINE, (RequestCallback.RequestListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows store changes made while away and asks the server again
        // if the store is still empty.
        loadView(getActivity());
    }


    /**
     * Needs onCreateView to have run, as the static adapter and panel are used without a null
     * check.
     */
    public static void loadView(Activity activity) { // metodo para cargar todos los productos desde la base local.
        items = Product.getListProductsOnline();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // A null or empty store list brings the loading panel in front of the grid and asks for
        // the first page at Common.OFFSET.
        if (items == null || items.size() == 0) {//Si no hay datos pedimos al server por ws.
            loadingLinearLayout.setVisibility(View.VISIBLE);
            loadingLinearLayout.bringToFront();
            ServiceHelper.getProductsList(activity, String.valueOf(Common.LIMIT), Common.OFFSET, Common.SORT, Common.MODE_ONLINE, (RequestCallback.RequestListener) activity);
        } else {//Si ya habian datos en la base local
            loadingLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The result list is used only when appending to a non-empty adapter; otherwise the whole
     * online list is reread from the store.
     */
    public static void loadView(Activity activity, List<Product> result, boolean loadingMoreAsync) {
        if (adapter != null && recycler != null) {
            items = Product.getListProductsOnline();

            loadingLinearLayout.setVisibility(View.GONE);
            if (loadingMoreAsync) {
                if (adapter.getItemCount() == 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    // The result is added after the items already shown, so it has to be the page
                    // that follows them.
                    adapter.addItemsLast(result);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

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
