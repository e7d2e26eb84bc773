/*
 * Shows the list of legal documents. onCreateView binds an empty adapter and sends the
 * legal-content request with the activity as listener. initDataAsyncTask reads
 * Legal.getLegalContent() off the main thread into the shared itemList field and hands that list
 * to the adapter on the main thread. Server failures are ignored.
 */
package obnoro.com.embargos.ui.screens.sectionLegalContent;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Legal;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.LegalContentListAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * List of legal documents. The list is filled from Legal.getLegalContent() both on resume and
 * again once the legal-content request responds.
 */
public class LegalContentFragment extends Fragment implements MainActivity.OnServerResponseListener
{
    ListView mList;
    LegalContentListAdapter mAdapter;
    /**
     * Written by the background task and read in onPostExecute; each run replaces it.
     */
    List<Legal> itemList;
    boolean dataLoaded;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.legal_content_layout, null);

        mList = (ListView) v.findViewById(R.id.listview);
        mAdapter = new LegalContentListAdapter(getActivity());
        mList.setAdapter(mAdapter);

        // The activity is cast to RequestCallback.RequestListener, so a host activity that does
        // not implement it throws ClassCastException here. The request is sent each time the view
        // is created.
        ServiceHelper.getLegalContent(getActivity(), (RequestCallback.RequestListener)getActivity());

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(!dataLoaded)
        {
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS)
    {
        // When the legal-content request succeeds, the list is loaded again with
        // the fresh data.
        if(idWS == Common.WS_GET_LEGAL_CONTENT)
        {
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    /**
     * The three-argument response reloads the list the same way.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result)
    {
        if(idWS == Common.WS_GET_LEGAL_CONTENT)
        {
            initDataAsyncTask asyncTask = new initDataAsyncTask();
            asyncTask.execute();
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS)
    {

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the adapter
     * and ListView are touched only on the main thread.
     */
    public class initDataAsyncTask extends AsyncTask <Object, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Object... params)
        {
            itemList = Legal.getLegalContent();
            if(itemList!=null)
            {
                return  true;
            }
            else
            {
                return  false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Checks the field rather than the Boolean result; a null list leaves the adapter's
            // previous data in place.
            if(itemList!=null)
            {
                mAdapter.setData(itemList);
                mList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
