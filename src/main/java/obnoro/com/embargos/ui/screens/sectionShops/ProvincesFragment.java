/*
 * Shows the province list and, when a row is tapped, forwards the chosen province to the address
 * screen. A background task fills the list from Province.getListProvinces() on resume while
 * dataLoaded is false, and again whenever a matching server reply reaches onSuccess. The task
 * writes the shared list field, which the click handler then indexes by row position. An address
 * passed in through the arguments is kept in addressSelected and sent on with the selection, so it
 * is carried through this screen.
 */
package obnoro.com.embargos.ui.screens.sectionShops;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.Province;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.adapters.ProvincesListAdapter;
import obnoro.com.embargos.ui.screens.sectionProfile.AddressFragment;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class ProvincesFragment extends Fragment implements MainActivity.OnServerResponseListener {
    Bundle args;
    ProvincesListAdapter mAdapter;
    ListView mList;
	/**
	 * Written on the background thread and read on the main thread by onPostExecute and the click
	 * handler; row positions match this list because the adapter is given this same list.
	 */
	List<Province> list;
    boolean dataLoaded;
    static public String ITEM_SELECTED = "province_selected";
	Address addressSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.provinces_layout, null);
        mList = (ListView)view.findViewById(R.id.listview);
        mAdapter = new ProvincesListAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Province item = list.get(pos);
                selectItem(item);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!dataLoaded){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
        // Arguments are read after the task is started; selectItem writes into this same bundle,
        // or into a new one when there are none.
        args = this.getArguments();
		if(args != null){
			addressSelected = (Address)args.getSerializable(AddressFragment.ADDRESS_SELECTED);
		}
    }

    /**
     * A null province does nothing. Only the province name goes under ITEM_SELECTED, and the
     * address read on resume is put back under its own key (null if none arrived), so the next
     * screen gets both in one bundle.
     */
    public void selectItem(Province itemSelected) {
        if (itemSelected != null) {
            if (args == null) {
                args = new Bundle();
            }
            args.putSerializable(ITEM_SELECTED, itemSelected.name);
			args.putSerializable(AddressFragment.ADDRESS_SELECTED, addressSelected);
            ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADDRESS, Common.FRAGMENT_TAG_NUMBER_HOME, args);
        }
    }

	public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... objects) {
			list = Province.getListProvinces();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null list leaves the adapter's previous rows in place; setting the adapter again
            // makes the ListView rebuild its rows from the new data.
            if (list != null) {
                mAdapter.setData(list);
                mList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        // The provinces reply triggers a reload of the province list; every other id is ignored.
        if(idWS == Common.WS_GET_DATA_CONTENT){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        // The three-argument reply reloads only for the shops request id.
        if(idWS == Common.WS_GET_SHOPS){
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }


    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }

}
