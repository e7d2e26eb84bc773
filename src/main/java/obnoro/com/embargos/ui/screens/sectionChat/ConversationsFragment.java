/*
 * Shows the stored conversations in a list and opens the messages screen for a tapped one.
 * onResume starts a background load from local storage while no list is held yet, asks the server
 * for conversations, and starts a Timer that repeats that request; onPause cancels the timer. When
 * onSuccess gets a conversations response, the list is read again from storage and bound to the
 * adapter in onPostExecute. listData is shared by the background task, which writes it, and by the
 * UI callbacks and the popup menu, which read it. A tap marks the conversation read and refreshes
 * the pending count for the chat drawer item before switching screens.
 */
package obnoro.com.embargos.ui.screens.sectionChat;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Conversation;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.ConversationsListAdapter;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * Conversation list screen. It loads stored conversations off the UI thread, refreshes them from
 * the server, and reloads the list when the server reports conversations (WS_GET_CONVERSATIONS).
 */
public class ConversationsFragment extends Fragment implements MainActivity.OnServerResponseListener {

    private ListView mListAll;
    private ConversationsListAdapter mAdapter;
    private TextView emptyElementText;
    /**
     * Stays null until a background load finds a stored list. onResume checks it for null to
     * decide whether to load, and the popup's delete action indexes it by list position.
     */
    ArrayList<Conversation> listData;
    /**
     * Assigned in refreshMessagesTimer on every resume. onPause cancels it without a null check,
     * so it relies on onResume having run first.
     */
    Timer timerMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_layout, null);
        emptyElementText = (TextView) view.findViewById(R.id.emptyElementText);
        mListAll = (ListView) view.findViewById(R.id.list_all);
        mListAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation itemSelected = mAdapter.getItem(position);
                if (itemSelected != null) {
                    // The read flag is set and saved before
                    // Conversation.getListConversationPending is called, so the count is taken
                    // after this change.
                    itemSelected.read = 1;
                    itemSelected.save();
                    int conversationPendingsValue = Conversation.getListConversationPending();
                    boolean conversationPendings = false;
                    // Any positive count turns the pending flag on, and the count is passed along
                    // either way. For example, 3 gives (true, 3) and 0 gives (false, 0).
                    if (conversationPendingsValue > 0)
                        conversationPendings = true;
                    MainActivity.updatePendingNotification(Common.DRAWER_ITEM_CHAT,conversationPendings,conversationPendingsValue);
                    Bundle args = new Bundle();
                    // MessagesFragment reads this Serializable under MSG_SELECTED in its onResume.
                    args.putSerializable(MessagesFragment.MSG_SELECTED, itemSelected);
                    ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_MESSAGES, Common.FRAGMENT_TAG_NUMBER_CHAT, args);
                }

            }
        });
        mListAll.setEmptyView(view.findViewById(R.id.emptyElement));
        // The adapter is only created here. It is attached to the ListView in onPostExecute, once
        // data has been loaded.
        mAdapter = new ConversationsListAdapter(getActivity());
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // listData survives pause and resume within the same instance, so the storage load runs
        // only until a list has been found once. The server request below runs on every resume.
        if(listData == null) {
            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
        // The hosting activity is cast to RequestListener. If it does not implement that
        // interface, this throws ClassCastException.
        ServiceHelper.conversations(getActivity(), false, (RequestCallback.RequestListener) getActivity());
        refreshMessagesTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh stops while the screen is not shown; onResume starts a new timer.
        timerMessages.cancel();
    }

    public void refreshMessagesTimer() {
        // Each resume creates a new Timer and onPause cancels it, so one repeating refresh runs
        // while the screen is shown. 800000 ms is about 13 minutes 20 seconds, both as the first
        // delay and as the period.
        timerMessages = new Timer();
        timerMessages.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread; the timer is cancelled in onPause, before the
                // fragment is detached.
                ServiceHelper.conversations(getActivity(), false, (RequestCallback.RequestListener) getActivity());
            }
        }, Common.REST_CONNECTION_REFRESH_MESSAGES_DELAY, Common.REST_CONNECTION_REFRESH_MESSAGES);
    }

    /**
     * Shows the options menu for the conversation at the given position.
     */
    private void showPopupMenu(final View button, final int position) {
        // The menu is built with the application context rather than the activity.
        PopupMenu popup = new PopupMenu(getActivity().getApplicationContext(), button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_messages, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_message:
                        // Delete only sends the conversation's channel to the server. The shown
                        // list changes later, when a conversations response triggers a reload.
                        if (listData != null && listData.size() > 0) {
                            Conversation conversation = listData.get(position);
                            if (conversation != null) {
                                String channel = conversation.channel;
                                ServiceHelper.deleteConversation(getActivity(), channel, (RequestCallback.RequestListener) getActivity());
                            }
                        }
                        break;
                }
                // Returning true marks every menu click as handled, including ids that no case
                // matches.
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        // Both onSuccess overloads treat WS_GET_CONVERSATIONS alike and reload from local storage.
        if (idWS == Common.WS_GET_CONVERSATIONS) {
            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        if(idWS == Common.WS_GET_CONVERSATIONS) {
            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
            initDataAsyncTask.execute();
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
    }

    /**
     * doInBackground reads storage on a worker thread and replaces listData. onPostExecute runs on
     * the UI thread and binds the result.
     */
    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
        protected Boolean doInBackground(Object... params) {
            List<Conversation> conversationList = Conversation.getListConversation();
            if(conversationList != null) {
                // The stored list is copied into a new ArrayList. When storage returns null, the
                // earlier listData stays as it was.
                listData =  new ArrayList(conversationList);
            }
            // The result is always true, and onPostExecute does not use it.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            if(listData != null) {
                // The text is shown for an empty list and hidden otherwise. A null listData leaves
                // both the text and the adapter untouched.
                if (listData.size() == 0) {
                    emptyElementText.setVisibility(View.VISIBLE);
                } else {
                    emptyElementText.setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    mAdapter.setData(listData);
                    // The adapter is attached again on every reload, after its data has been
                    // replaced.
                    if (mListAll != null) mListAll.setAdapter(mAdapter);
                }
            }
        }
    }

}
