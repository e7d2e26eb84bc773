/*
 * Shows chat messages in two row layouts, chosen per message: is_moderator equal to 1 gives the
 * received layout, and any other value gives the sent layout. getViewTypeCount and getItemViewType
 * tell the list about the two types, so it only hands back recycled views of the matching layout.
 * A ViewHolder stored as the view's tag carries the timestamp and body views that initValues
 * fills. setData replaces the list, addItemsLast inserts messages at the head, and a popup menu
 * helper can request deletion of a message through ServiceHelper.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Message;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Utils;

public class MessagesListAdapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater mInflater;
	private List<Message> mData;

	/**
	 * ListView requires type values between 0 and getViewTypeCount() minus 1, which these two
	 * values satisfy.
	 */
	final int ITEM_SENT = 0;
	final int ITEM_RECEIVED = 1;

	public MessagesListAdapter(Activity activity) {
		this.activity = activity;
		mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Message> getData(){
		return mData;
	}

	public void setData(List<Message> data){
		this.mData = data;
		if(data != null){
			notifyDataSetChanged();
		}
	}
	/**
	 * Inserts the given messages at index 0, ahead of those already held, mutating the held list;
	 * with no list held, the given one is adopted.
	 */
	public void addItemsLast(List<Message> data){
		if(this.mData != null){
			this.mData.addAll(0, data);
			notifyDataSetChanged();
		}else {
			this.mData = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null && !mData.isEmpty() ? mData.size() : 0;
	}

	@Override
	public Message getItem(int position) {
		return mData != null && !mData.isEmpty() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two different layouts: one for sent and one for received.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		Message messageItem = null;
		if(mData != null && !mData.isEmpty()){
			messageItem = mData.get(position);
		}

		// For example, is_moderator 1 yields ITEM_RECEIVED, while 0 or any other value yields
		// ITEM_SENT.
		return messageItem.is_moderator != 1 ? ITEM_SENT : ITEM_RECEIVED;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Get the type
		int type = getItemViewType(position);

		Message messageItem = null;
		if(mData != null && !mData.isEmpty()){
			messageItem = mData.get(position);
		}
		
		
		// Reuse the holder of a recycled view instead of looking up its views again.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case ITEM_SENT:
					convertView = mInflater.inflate(R.layout.chat_sent_list_item, null);
					holder.messageTimestamp = (TextView) convertView.findViewById(R.id.messageTimestamp);
					holder.messageBody = (TextView) convertView.findViewById(R.id.messageBody);
					break;
				case ITEM_RECEIVED:
					convertView = mInflater.inflate(R.layout.chat_received_list_item, null);
					holder.messageTimestamp = (TextView) convertView.findViewById(R.id.messageTimestamp);
					holder.messageBody = (TextView) convertView.findViewById(R.id.messageBody);
					break;
			}
			// The holder is stored as the tag so a recycled view gives back its holder through
			// getTag without new lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(messageItem != null){
			// Assign the detailed values.  You do that the same for both since IDs are the same.
			initValues(holder, messageItem);
		}

		final Message finalMessageItem = messageItem;
		// This layout is looked up on each call because the holder does not cache it; both
		// long-click listeners return false, so the event is not consumed.
		LinearLayout chat_item_message_layout = (LinearLayout) convertView.findViewById(R.id.chat_item_message_layout);
		chat_item_message_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(finalMessageItem != null){

				}
				return false;
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(finalMessageItem != null){

				}
				return false;
			}
		});


		return convertView;
	}

	public void initValues(ViewHolder holder, Message messageItem){
		holder.messageTimestamp.setText(Utils.getFormatFromTimestamp(messageItem.date));
		holder.messageBody.setText(messageItem.content);
	}

	/**
	 * The menu comes from menu_messages; delete calls ServiceHelper.deleteMessage with the
	 * message's channel and id plus the fixed arguments DESC, 0 and 50, and casts the activity to
	 * RequestListener, so the activity must implement it or the cast throws.
	 */
	private void showPopupMenu(final Activity activity, View view, final Message message) {
		PopupMenu popup = new PopupMenu(activity.getApplicationContext(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_messages, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.delete_message:
						if(message != null){
							ServiceHelper.deleteMessage(activity, message.channel, "DESC", "0", "50", message.id, (RequestCallback.RequestListener) activity);
						}
						break;
				}
				// Returning true marks any chosen menu item as handled.
				return true;
			}
		});

		popup.show();
	}

	/**
	 * Holds the two text views that both row layouts share by id.
	 */
	class ViewHolder {
		TextView messageTimestamp;
		TextView messageBody;
	}
}
