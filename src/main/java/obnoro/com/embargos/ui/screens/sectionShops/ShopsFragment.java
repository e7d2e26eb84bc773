/*
 * Loads the shop list, groups the shops by province and shows one group per province. A request
 * for the shops goes out when the view is created. onResume and each shops reply start a
 * background task that reads Shops.getListShops(), rebuilds the province map and the items array,
 * and hands the array to the adapter on the main thread. The map and items fields are shared
 * between the task's background and main-thread halves, and addShop relies on the task having
 * created the map first.
 */
package obnoro.com.embargos.ui.screens.sectionShops;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Shops;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.ShopsItem;
import obnoro.com.embargos.ui.adapters.ShopsListAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class ShopsFragment extends Fragment implements MainActivity.OnServerResponseListener {
    ShopsListAdapter mAdapter;
    ListView mList;
    List<Shops> shopsList;
    boolean dataLoaded;
    /**
     * Maps a province name to its shops; shops without a province sit under the null key, which
     * HashMap allows.
     */
    HashMap<String, ArrayList<Shops>> map;
    /**
     * Maps a group index to its group, with keys 0, 1, 2 and so on in sorted province order.
     */
    SparseArray<ShopsItem> items = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.shops_layout, null);
        mList = (ListView)view.findViewById(R.id.listview);
        mAdapter = new ShopsListAdapter(getActivity());
        mList.setAdapter(mAdapter);
        // The shop list request is sent on every view creation; the shops reply then rebuilds
        // the groups from the stored data.
        ServiceHelper.getShopsList(getActivity(), (RequestCallback.RequestListener) getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!dataLoaded){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    /**
     * Appends the shop to its province's list, creating that list on the province's first shop, so
     * the shops within each group keep their input order.
     */
    public void addShop(Shops shop){
        String provinceName = shop.province;
        ArrayList<Shops> shops = map.get(provinceName);
        if(shops == null){
            shops = new ArrayList<>();
            map.put(provinceName, shops);
        }
        shops.add(shop);
    }


    @Override
    public void onSuccess(Object response, int idWS) {
        if(idWS == Common.WS_GET_SHOPS){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        if(idWS == Common.WS_GET_SHOPS){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }


    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }

    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... objects) {
            shopsList = Shops.getListShops();
            if(shopsList != null){
                // A fresh map and a fresh items array drop the groups of a previous load.
                map = new HashMap<String,ArrayList<Shops>>();
                items = new SparseArray<>();

                for(Shops item : shopsList){
                    addShop(item);
                }

                List<String> sortedKeys = new ArrayList<>(map.keySet());
                // Sorting the keys gives provinces in alphabetical order, which fixes each group's
                // index in items; the shops without a province (null key) come last.
                boolean noProvince = sortedKeys.remove(null);
                Collections.sort(sortedKeys);
                if (noProvince) {
                    sortedKeys.add(null);
                }

                // For example, provinces Madrid, Avila and none give Avila at 0, Madrid at 1 and
                // the group without a province at 2.
                int i = 0;
                for(String provinceName : sortedKeys){
                    ShopsItem item = new ShopsItem(provinceName);
                    item.children = map.get(provinceName);
                    items.append(i, item);
                    i++;
                }
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Checks shopsList rather than success; both are set together, so a null list keeps
            // the adapter's previous groups.
            if(shopsList != null){
                mAdapter.setData(items);
                mList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
