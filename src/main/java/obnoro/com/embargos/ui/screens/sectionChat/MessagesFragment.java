/*
 * Shows the messages of one chat channel and sends new ones. onResume reads a Conversation or a
 * Product from the arguments, then starts initDataAsyncTask. That task may find the conversation
 * through the product's channel, asks the server for messages, and loads the stored messages into
 * the adapter; a Timer repeats the server request while the screen is resumed. sendMessage adds
 * the typed text to the list at once and posts it, asking for the conversation to be created when
 * none is selected, and the post result then supplies that conversation. Server results arrive
 * through the onSuccess overloads, which reload from storage, append older pages, or mark the
 * conversation read. The static conversationUserSelected, listData, mAdapter and activity let
 * addMessagePush add incoming text without an instance.
 */
package obnoro.com.embargos.ui.screens.sectionChat;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Conversation;
import obnoro.com.embargos.model.Message;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.response.MessagesResponse;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.MessagesListAdapter;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class MessagesFragment extends Fragment implements MainActivity.OnServerResponseListener {


    /**
     * This field is static, so it is shared by all instances and outlives the view. onResume
     * overwrites it from the arguments, the background task and the post result may fill it, and
     * addMessagePush compares channels against it.
     */
    static Conversation conversationUserSelected;
    public static final String MSG_SELECTED = "msg_selected";

    public static final String ITEM_SELECTED = "item_selected";
    /**
     * This is used only while no conversation is selected, to derive a channel from the product
     * id.
     */
    Product productSelected;

    private ListView mListAll;
    /**
     * Static, together with activity, so that the static addMessagePush can reach the adapter
     * created by the latest onCreateView.
     */
    private static MessagesListAdapter mAdapter;
    private static Activity activity;

    Timer timerMessages;
    /**
     * Holds the id of listData's first message after each storage load. loadMoreChats passes it to
     * the load-more request.
     */
    private String sinceID;
    private EditText chatTextEdit;
    private Button chatLoadMoreButton;
    private ProgressBar progressBarLoadMoreButton;
    private Button chatSendButton;

    /**
     * This list is replaced with an empty one in each onCreateView and by each storage load that
     * finds messages.
     */
    static ArrayList<Message> listData;
    Bundle argsReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.messages_layout, null);
        View headerView = inflater.inflate(R.layout.messages_header_layout, null);
        // The load-more button and its spinner live in the list's header view, so they scroll with
        // the messages.
        chatLoadMoreButton = (Button) headerView.findViewById(R.id.loadMoreChatsButton);
        progressBarLoadMoreButton = (ProgressBar) headerView.findViewById(R.id.progressBar);
        progressBarLoadMoreButton.setVisibility(View.GONE);
        // INVISIBLE keeps the button's space in the header, while GONE removes it.
        chatLoadMoreButton.setVisibility(View.INVISIBLE);
        chatLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a list holding at least PREF_COUNT_DEFAULT messages counts as possibly
                // having older ones, so smaller lists make no request.
                if (listData != null && listData.size() >= Common.PREF_COUNT_DEFAULT) {
                    // show spinner
                    progressBarLoadMoreButton.setVisibility(View.VISIBLE);
                    loadMoreChats();
                    // The button stays hidden until the load-more result decides whether another
                    // full page may follow.
                    chatLoadMoreButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        mListAll = (ListView) view.findViewById(R.id.list_all);
        // The header is added before setAdapter, which older platform versions require.
        mListAll.addHeaderView(headerView);
        mListAll.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // The button appears when the user starts dragging, and only if the list
                    // already holds a full page.
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        if (listData != null && listData.size() > 0) {
                            if (listData.size() >= Common.PREF_COUNT_DEFAULT) {
                                chatLoadMoreButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        chatSendButton = (Button) view.findViewById(R.id.chat_send_button);
        chatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        chatTextEdit = (EditText) view.findViewById(R.id.chat_text_edit);
        // The adapter is recreated for each view, and the static field is updated so
        // addMessagePush uses the current one.
        mAdapter = new MessagesListAdapter(getActivity());
        if (mListAll != null) mListAll.setAdapter(mAdapter);
        listData = new ArrayList<Message>();
        return view;
    }
    private void loadMoreChats() {
        // This dereferences conversationUserSelected, so it needs a selected conversation. It asks
        // for 50 messages in DESC order, the same page size the refresh requests use.
        ServiceHelper.messages(getActivity(), true, conversationUserSelected.channel, "DESC", sinceID, "50", (RequestCallback.RequestListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments are read again on every resume, so coming back to the screen re-applies
        // the same selection.
        argsReceived = getArguments();
        if (argsReceived != null) {
            // getSerializable returns null for a missing key. A bundle that holds only a Product
            // therefore clears any conversation left in the static field.
            conversationUserSelected = (Conversation) argsReceived.getSerializable(MSG_SELECTED);
            productSelected = (Product) argsReceived.getSerializable(ITEM_SELECTED);
            if (conversationUserSelected != null) {
                MainActivity.actionBarCustomize(conversationUserSelected.product);
            } else if (productSelected != null) {
                MainActivity.actionBarCustomize(productSelected.name);
            }
        }

        initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
        // true asks the task to request messages from the server as well as read storage. The
        // reloads in onSuccess pass false, so a messages response does not trigger another
        // request.
        initDataAsyncTask.execute(true);
        // The timer starts only if a conversation is known at this moment. If the background task
        // finds one later, no timer runs until the next resume.
        refreshMessagesTimer();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void sendMessage() {
        if (chatTextEdit != null && chatTextEdit.getText() != null) {
            String content = chatTextEdit.getText().toString();
            // Text made only of whitespace is not sent; for example, "  " trims to length 0.
            if (content != null && content.trim().length() > 0) {
                String channel = null;
                boolean createConversation = false;
                // With no conversation, the channel comes from the product, and createConversation
                // tells postMessage to create the conversation. If productSelected is null the
                // channel stays null, so the text is shown locally but not posted.
                if (conversationUserSelected == null) {
                    createConversation = true;
                    if (productSelected != null)
                        channel = Utils.getChannelConversation(getActivity(), String.valueOf(productSelected.id));
                    Message childrenMsg = new Message();
                    // The date is in seconds, as the server's. The same text is added to the list
                    // right away, before the server confirms it.
                    childrenMsg.date = String.valueOf(System.currentTimeMillis() / 1000);
                    childrenMsg.content = content;
                    // Local messages get is_moderator 0, while addMessagePush gives pushed text 1.
                    childrenMsg.is_moderator = 0;
                    if (listData == null) listData = new ArrayList<>();
                    listData.add(childrenMsg);
                    mAdapter.notifyDataSetChanged();
                    chatTextEdit.setText("");
                } else {
                    channel = conversationUserSelected.channel;
                    Message childrenMsg = new Message();
                    childrenMsg.date = String.valueOf(System.currentTimeMillis() / 1000);
                    childrenMsg.content = content;
                    childrenMsg.is_moderator = 0;
                    // Only this branch sets the channel on the local message.
                    childrenMsg.channel = conversationUserSelected.channel;
                    if (listData == null) listData = new ArrayList<>();
                    listData.add(childrenMsg);
                    mAdapter.notifyDataSetChanged();
                    chatTextEdit.setText("");
                }

                if (content != null && channel != null) {
                    JsonObject body = new JsonObject();
                    body.addProperty("content", content);
                    // "DESC", "0" and "50" are the same arguments the refresh requests use.
                    ServiceHelper.postMessage(getActivity(), channel, body, "DESC", "0", "50", (RequestCallback.RequestListener) getActivity(),createConversation);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh stops while the screen is not shown; onResume schedules it on a new timer.
        if (timerMessages != null) {
            timerMessages.cancel();
            timerMessages = null;
        }
    }

    public void refreshMessagesTimer() {
        if (conversationUserSelected != null) {
            // onPause cancels and drops the timer, so each resume schedules one task on a new one,
            // at 800000 ms delay and period.
            if (timerMessages == null)
                timerMessages = new Timer();
            timerMessages.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; the timer is cancelled in onPause, before the
                    // fragment is detached.
                    ServiceHelper.messages(getActivity(), conversationUserSelected.channel, "DESC", "0", "50", (RequestCallback.RequestListener) getActivity());
                }
            }, Common.REST_CONNECTION_REFRESH_MESSAGES_DELAY, Common.REST_CONNECTION_REFRESH_MESSAGES);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        // A post gets no handling in this overload; the overload with a result adopts the created
        // conversation.
        if (idWS == Common.WS_POST_MESSAGE) {
        } else if (idWS == Common.WS_GET_MESSAGES) {
            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
            // false reloads from storage without asking the server again.
            initDataAsyncTask.execute(false);
        } else if (idWS == Common.WS_GET_CONVERSATIONS) {
            // A conversations response while this screen is open marks the open conversation read,
            // the same way a tap does in the conversation list.
            if (conversationUserSelected != null) {
                conversationUserSelected.read = 1;
                conversationUserSelected.save();
                int conversationPendingsValue = Conversation.getListConversationPending();
                boolean conversationPendings = false;
                if (conversationPendingsValue > 0)
                    conversationPendings = true;
                MainActivity.updatePendingNotification(Common.DRAWER_ITEM_CHAT,conversationPendings,conversationPendingsValue);
            }
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        if (idWS == Common.WS_POST_MESSAGE) {
            // This is the creation result. It is adopted only if no conversation is selected yet,
            // so it never replaces an open one.
            if(conversationUserSelected == null)
                conversationUserSelected = (Conversation) result;
        } else if (idWS == Common.WS_GET_MESSAGES) {
            if (result != null) {
                List<MessagesResponse.MessagesDataResponse> data = (List<MessagesResponse.MessagesDataResponse>) result;
                if (data != null) {
                    // An empty response triggers no reload, so the shown list stays as it is.
                    if (data.size() > 0) {
                        String channel = null;
                        // The channel is taken from the first returned message only.
                        if (data.get(0).channel != null)
                            channel = data.get(0).channel;
                        if (channel != null && conversationUserSelected != null && channel.equals(conversationUserSelected.channel)) {
                            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
                            initDataAsyncTask.execute(false);
                        }else{
                            initDataAsyncTask initDataAsyncTask = new initDataAsyncTask();
                            initDataAsyncTask.execute(false);
                        }
                    }
                }
            }
        } else if (idWS == Common.WS_GET_MESSAGES_LOAD_MORE) {
            // The load-more result is cast to a list of Message and appended through addItemsLast.
            List<Message> data = (List<Message>) result;
            int adapterSize = mAdapter.getCount();
            int elementsSize = data.size();
            mAdapter.addItemsLast(data);
            // Position 0 is the header view that holds the load-more button.
            mListAll.smoothScrollToPosition(0);
            progressBarLoadMoreButton.setVisibility(View.GONE);
            // A page of at least PREF_COUNT_DEFAULT items may have more behind it, so the button
            // returns. A shorter page hides it with GONE.
            if (data != null && data.size() > 0 && data.size() >= Common.PREF_COUNT_DEFAULT) {
                chatLoadMoreButton.setVisibility(View.VISIBLE);
            } else {
                chatLoadMoreButton.setVisibility(View.GONE);
            }
        } else if (idWS == Common.WS_GET_CONVERSATIONS) {
            if (conversationUserSelected != null) {
                conversationUserSelected.read = 1;
                conversationUserSelected.save();
                int conversationPendingsValue = Conversation.getListConversationPending();
                boolean conversationPendings = false;
                if (conversationPendingsValue > 0)
                    conversationPendings = true;
                MainActivity.updatePendingNotification(Common.DRAWER_ITEM_CHAT,conversationPendings,conversationPendingsValue);
            }
        }

    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
        // A failed load-more (it fails as 20) shows the button again in place of the spinner.
        if (idWS == Common.WS_GET_MESSAGES && progressBarLoadMoreButton.getVisibility() == View.VISIBLE) {
            progressBarLoadMoreButton.setVisibility(View.GONE);
            chatLoadMoreButton.setVisibility(View.VISIBLE);
        }
    }

    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
        protected Boolean doInBackground(Object... params) {
            // params[0] must be a Boolean, since it is unboxed here. Both callers pass one.
            boolean forceLoad =  (boolean) params[0];
            // If no conversation is selected, one is looked up in storage through the product's
            // channel. The static field is then set from this worker thread.
            if (conversationUserSelected == null) {
                String channel = null;
                if (productSelected != null)
                    channel = Utils.getChannelConversation(getActivity(), String.valueOf(productSelected.id));
                if (channel != null)
                    conversationUserSelected = Conversation.getListConversationByChannel(channel);
            }
            // The server request is started from this worker thread.
            if (conversationUserSelected != null && forceLoad) {
                ServiceHelper.messages(getActivity(), conversationUserSelected.channel, "DESC", "0", "50", (RequestCallback.RequestListener) getActivity());
            }
            if(conversationUserSelected != null) {
                String channel = conversationUserSelected.channel;
                List<Message> messageList = Message.getListMessagesByChannel(channel);
                // Only a non-empty stored list replaces listData. Otherwise the earlier list
                // stays, including any messages added locally by sendMessage.
                if(messageList != null && messageList.size() > 0) {
                    listData = new ArrayList(messageList);
                    Message lastMessage = listData.get(0);
                    if(lastMessage != null)
                        sinceID = lastMessage.id;
                }
            }
            return true;
        }

        /**
         * onPostExecute already runs on the UI thread, where Activity.runOnUiThread runs the
         * Runnable at once.
         */
        protected void onPostExecute(Boolean result) {
            if (listData != null) {
                if (mAdapter != null) {
                    mAdapter.setData(listData);
                    if (mListAll != null) mListAll.setAdapter(mAdapter);
                }
            }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         // A list of at least PREF_COUNT_DEFAULT messages shows the button; a
                         // shorter or empty list keeps it INVISIBLE.
                         if (listData != null && listData.size() > 0) {
                            if (listData.size() >= Common.PREF_COUNT_DEFAULT) {
                                chatLoadMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                chatLoadMoreButton.setVisibility(View.INVISIBLE);
                            }
                        }else{
                             chatLoadMoreButton.setVisibility(View.INVISIBLE);
                         }

                    }
                });

        }
    }

    /**
     * Pushed text is added only when a view has been created at least once and the channel equals
     * the selected conversation's channel. Pushes for any other channel are ignored here.
     */
    public static void addMessagePush(String channel, String content) {
        if (activity != null && content != null && channel != null) {
            if (conversationUserSelected != null && conversationUserSelected.channel != null && channel.equals(conversationUserSelected.channel)) {
                final Message childrenMsg = new Message();
                if (childrenMsg != null) {
                    childrenMsg.date = String.valueOf(System.currentTimeMillis() / 1000);
                    childrenMsg.content = content;
                    childrenMsg.is_moderator = 1;
                }
                // The list may be created on the calling thread, but the add and notify run on the
                // UI thread, which is where adapter changes must happen.
                if (listData == null) listData = new ArrayList<>();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listData != null && mAdapter != null) {
                            listData.add(childrenMsg);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares ScreenNavigator.currentFragment with the messages tag to report whether the
     * messages screen is current.
     */
    public static boolean isShowing() {
        if (ScreenNavigator.currentFragment == Common.FRAGMENT_TAG_NUMBER_MESSAGES)
            return true;
        return false;
    }

}
