/*
 * Lists locally stored notifications and opens a tapped one in NotificationDetailFragment. On
 * every resume it starts a local load if none has produced data yet, and always requests the
 * notification list from the server with the activity as request listener. Each
 * WS_GET_NOTIFICATIONS success runs initDataAsyncTask again. That task rebuilds listData off the
 * UI thread and binds it to the adapter in onPostExecute, so listData is shared between both
 * threads. readNotification marks the notifications from one query as read but is not called in
 * this file.
 */
package obnoro.com.embargos.ui.screens.sectionNotifications;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Notification;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.NotificationsListAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

public class NotificationsFragment extends Fragment implements MainActivity.OnServerResponseListener {

    private ListView mListAll;
    private TextView emptyElementText;
    /**
     * Null until a load returns a list; once set, onResume skips the initial local load. Each load
     * replaces it with a new list.
     */
    ArrayList<Notification> listData;

    private NotificationsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_layout, null);

        emptyElementText = (TextView) view
                .findViewById(R.id.emptyElementText);

        mListAll = (ListView) view.findViewById(R.id.list_all);
        // ListView shows this empty view whenever it has no adapter or the adapter has no rows,
        // including before the first load finishes.
        mListAll.setEmptyView(view.findViewById(R.id.emptyElement));
        mListAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Notifications open by list position, through the detail screen with the notification
                // passed as serialized data.
                Notification itemSelected = mAdapter.getItem(position);
                if(itemSelected != null) {
                    Bundle args = new Bundle();
                    args.putSerializable(NotificationDetailFragment.ITEM_SELECTED, itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_DETAIL, args);
                }
            }
        });

        // The adapter is created here but attached to the list only in onPostExecute, once data
        // exists.
        mAdapter = new NotificationsListAdapter(getActivity());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* -------------------------------------------------------------------------------------------*/
    /* VISIBILITY - FLUX
    /* -------------------------------------------------------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // The local load runs only while listData is still null, but the server request below runs
        // on every resume.
        if(listData == null){
            AsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
        // The activity is cast to RequestListener, so a host activity that does not implement it
        // makes this call throw ClassCastException.
        ServiceHelper.getNotificationList(getActivity(), "", null, null, false, (RequestCallback.RequestListener) getActivity());
    }

    public void readNotification() {
        // Only notifications from this query are changed: each gets read = 1 and is saved one at a
        // time. A null or empty list changes nothing.
        List<Notification> list = Notification.getListNotificationNoBeaconNoGeofence();
        if(list != null && list.size() > 0){
            for(Notification it : list){
                it.read = 1;
                it.save();
            }
        }
    }

    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            // If the query returns null, listData keeps its earlier value, and onPostExecute does
            // nothing if that value is still null.
            List<Notification> notificationList = Notification.getListNotification();
            if(notificationList != null) {
                listData = new ArrayList<Notification>(notificationList);
            }
            // The result is always true and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Data
            if (listData != null) {

                // emptyElementText is switched separately from the list's own empty view: visible
                // for an empty list, hidden otherwise.
                if (listData.size() == 0) {
                    emptyElementText.setVisibility(View.VISIBLE);
                } else {
                    emptyElementText.setVisibility(View.GONE);
                }

                // Inicializa la lista
                if (mAdapter != null) {

                    // Each load gives the adapter the new list and sets the adapter on the
                    // ListView again.
                    mAdapter.setData(listData);
                    if (mListAll != null) {
                        mListAll.setAdapter(mAdapter);
                    }
                }
            }
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    /* LIFE CICLE
    /* -------------------------------------------------------------------------------------------*/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* -------------------------------------------------------------------------------------------*/
    /* IMPEMENTED INTERFACE RECEIVE WS RESPONSE
    /* -------------------------------------------------------------------------------------------*/
    @Override
    public void onSuccess(Object response, int idWS) {
        // Each notification-list success reloads from local storage in a new task; a second
        // success while one task runs starts another.
        if (idWS == Common.WS_GET_NOTIFICATIONS) {
            AsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object objectSelected) {
        if (idWS == Common.WS_GET_NOTIFICATIONS) {
            AsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
    }

    @Override
    public void onFailure(RetrofitError retrofitError, int idWS) {
    }

}
