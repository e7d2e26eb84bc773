/*
 * Shows the online search results as a two-column staggered grid filled from
 * MainApplication.resultSearchOnlineList. Its views, adapter and search parameters are static, so
 * SearchResultsFragment can set the parameters and refresh the grid through the static loadView
 * methods without an instance. Scrolling near the end requests the next page while the saved
 * online total exceeds the shown count, with the activity as the request listener. loadView then
 * replaces or appends rows and hides the spinner.
 */
package obnoro.com.embargos.ui.screens.sectionSearch;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.HomeAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * Shows the online products found by a search.
 */
public class SearchResultsProductsOnlineFragment extends Fragment implements MainActivity.OnServerResponseListener{
    /**
     * Reassigned to the shared list on every loadView; onCreateView hands the adapter whatever
     * this holds, which is null before the first loadView since the class loaded.
     */
    static List<Product> items;
    /**
     * Written directly by SearchResultsFragment and sent with every next-page request; any of the
     * three may be null.
     */
    static String cat,q,sort;

    /**
     * Static so the static loadView methods can reach the live grid; each onCreateView replaces
     * them.
     */
    private static HomeAdapter adapter;
    private static RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    static ProgressBar progressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_products_online, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);

        recycler.setHasFixedSize(true);

        // Use a two-column staggered grid layout manager
        lManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(lManager);

        adapter = new HomeAdapter(getActivity(), items);

        recycler.setAdapter( adapter);

        recycler.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The total comes from shared preferences and defaults to 0, so no page is
                // requested until a total is stored: with a total of 45, 40 shown items ask for
                // more, and 45 do not.
                int total = getActivity().getSharedPreferences("productsPreferences",
                        Context.MODE_PRIVATE).getInt("total_product_online", 0);
                if (total > totalItemsCount) {
                    progressBar.setVisibility(View.VISIBLE);
                    customLoadMoreDataFromApi(page);
                }
            }
        });


        return view;
    }


    // Request the next page of results
    public void customLoadMoreDataFromApi(int page) {
        // With a limit of 20, page 2 asks for items from offset 40.
        int offset = page * Common.LIMIT;

        // The host activity is cast to RequestCallback.RequestListener and receives the reply, so
        // any other host would throw a ClassCastException.
        ServiceHelper.getSearchProductsList(getActivity(),String.valueOf(Common.LIMIT), String.valueOf(offset),q,sort,
                cat,
                Common.MODE_ONLINE, (RequestCallback.RequestListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume resets the adapter to the shared list and attaches it again.
        loadView();
    }



    /**
     * Handle list results, then we load them
     *
     * @param result products to append when loading more
     */
    public static void loadView(List<Product> result, boolean loadingMoreAsync) {
        // With loadingMoreAsync true, an empty adapter takes the whole shared list, and otherwise
        // result is appended: 20 rows plus a page of 20 gives 40. With false, result is unused.
        // While the views are cleared only items is updated.
        items = MainApplication.resultSearchOnlineList;

        if (adapter != null && recycler != null) {
            if(loadingMoreAsync){
                if(adapter.getItemCount() == 0){
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }else {
                    adapter.addItemsLast(result);
                    adapter.notifyDataSetChanged();
                }
            } else{
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            // The page has arrived, appended or as a full replacement: the spinner goes.
            progressBar.setVisibility(View.GONE);
        }
    }

    public static void loadView() {
        items = MainApplication.resultSearchOnlineList;

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recycler.setAdapter( adapter);
    }




    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views would keep the closed screen and its activity alive; loadView(List,
        // boolean) skips while they are null, and the next onCreateView sets them again.
        adapter = null;
        recycler = null;
        progressBar = null;
    }


    /**
     * All three callbacks are empty; rows arrive through the static loadView calls that
     * SearchResultsFragment makes.
     */
    @Override
    public void onSuccess(Object response, int idWS) {

    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {

    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }



}
