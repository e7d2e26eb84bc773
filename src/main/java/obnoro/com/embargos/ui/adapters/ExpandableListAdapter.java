/*
 * Backs an expandable navigation drawer in which each group position is looked up in a SparseArray
 * of DrawerItem. getGroupView picks the layout, icon, title and badge for a position by comparing
 * it against Common drawer constants. Groups with children render them through getChildView using
 * each child's own text and image resource. The signed-in User drives the profile row: setUser
 * swaps it and invalidates the list so every group view is rebuilt. A non-null user shows a name,
 * a surname subtitle and an avatar taken from a cached file or loaded from Facebook.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.ImageUtils;
import obnoro.com.embargos.utils.Utils;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	public Activity activity;
	/**
	 * Keyed by group position; getGroupCount returns the size, so the keys are expected to run
	 * from 0 to size-1, otherwise get returns null for a position inside the count.
	 */
	private final SparseArray<DrawerItem> groups;
	public LayoutInflater inflater;
	/**
	 * Null means signed out; getGroupView picks layouts and profile row content from this.
	 */
	private User user;
	boolean reload;

	public ExpandableListAdapter(Activity act, SparseArray<DrawerItem> groups, User user) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.user = user;
	}
	
	/**
	 * A new user changes which layout the profile row uses, so notifyDataSetInvalidated makes the
	 * list drop and rebuild every group view instead of just rebinding it.
	 */
	public void setUser(User user){
		this.user = user;
		reload = true;
		notifyDataSetInvalidated();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a group without children so getChildView can skip binding; otherwise
		// the child is taken by index from the group's children list.
		return groups.get(groupPosition).children.size() == 0 ? null : groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are not relied on, since hasStableIds returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final DrawerChildItem child = (DrawerChildItem) getChild(groupPosition, childPosition);
	    if(child != null){
		    // A recycled row is reused as is; only a missing row is inflated, and the text and
		    // image are then rebound either way.
		    if (convertView == null) {
		    	convertView = inflater.inflate(R.layout.drawer_child_list_item, null);
			}
		    if (convertView != null){
		    	ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		    	
		    	TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
		    	titleTextView.setText(child.string);
		    	imageView.setImageResource(child.image);
		    }
	    }
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size() == 0 ? 0 : groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		DrawerItem drawerItem = (DrawerItem) getGroup(groupPosition);
			
		View mView;
		
		if(reload){
			reload = false;
		}
			// The profile position with a user gets the profile layout, which has a subtitle;
			// every other case ends with the plain drawer_list_item layout.
			if(groupPosition == Common.DRAWER_ITEM_PROFILE_LOGIN && user != null){
				mView = inflater.inflate(R.layout.drawer_profile_list_item, null);
			}else if(user == null) {
				mView = inflater.inflate(R.layout.drawer_list_item, null);
			}else {
				mView = inflater.inflate(R.layout.drawer_profile_list_item, null);
				mView.findViewById(R.id.subtitle).setVisibility(View.GONE);
				mView = inflater.inflate(R.layout.drawer_list_item, null);
			}
		
		// convertView is never reused here, so each group view starts from a fresh layout; the
		// bubble and right icon are hidden by default and only specific branches show them.
		final ImageView imageView = (ImageView) mView.findViewById(R.id.image);
		final TextView notificationBubble = (TextView) mView.findViewById(R.id.notificationBubble);
		notificationBubble.setVisibility(View.GONE);
		
		ImageView imgRight = (ImageView) mView.findViewById(R.id.imgRight);
		imgRight.setVisibility(View.GONE);
		
		
		TextView titleTextView = (TextView) mView.findViewById(R.id.title);
		titleTextView.setAllCaps(true);
		
		if(groupPosition == Common.DRAWER_ITEM_PROFILE_LOGIN){
			if(user != null){
				String user_name = User.getName(user);

				imageView.setImageResource(R.drawable.no_user_pic);
				
				titleTextView.setText(user_name);
				
				final TextView subtitleTextView = (TextView) mView.findViewById(R.id.subtitle);
				// The surname subtitle appears only when both name and surname are set; the null
				// checks cover a layout without a subtitle view.
				if(user.user_name != null && user.user_surname != null){
					if (subtitleTextView != null){
						subtitleTextView.setText(user.user_surname);
						subtitleTextView.setVisibility(View.VISIBLE);
					}
				}else {
					if (subtitleTextView != null){
						subtitleTextView.setVisibility(View.GONE);
					}
				}
				titleTextView.setAllCaps(false);
				
				imgRight.setVisibility(View.VISIBLE);
				imgRight.setImageResource(R.drawable.options);

				// A Facebook-linked user's avatar comes first from a file under the
				// external-storage avatar folder, named from PROFILE_FACEBOOK_AVATAR; without that
				// file it is loaded from the Graph picture address built from the user's Facebook
				// id.
				if (user.user_facebook_id != null) {
	                String nameFile = Utils.getNameFileFromUrl(Common.PROFILE_FACEBOOK_AVATAR);
	                String path = Environment.getExternalStorageDirectory()	+ "/" + activity.getResources().getString(R.string.FOLDER_AVATAR);
	                File file = new File(path, nameFile);
	                if (file.exists()) {
	                    String filePath = path + "/" + nameFile;
	                    Bitmap bitmapOriginal = BitmapFactory.decodeFile(filePath);
	                    // The decoded image is rounded before display; if rounding gives null, the
	                    // placeholder set above stays.
	                    final Bitmap bitmap = Utils.getRoundedRectBitmap(activity, bitmapOriginal);
	                    if (bitmap != null) {
	                    	// runOnUiThread runs the update at once when already on the UI thread,
	                    	// where adapter callbacks normally run.
	                    	activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
			                        if (imageView != null)
			                            imageView.setImageBitmap(bitmap);								
								}
							});
	                    }
	                }else {
			            String urlFacebookImage = "http://graph.facebook.com/" + user.user_facebook_id + "/picture?type=large";
			            ImageUtils.loadImage(activity, urlFacebookImage, null, imageView, 0, true);
					}	
				}else {
		            imageView.setImageResource(R.drawable.no_user_pic);
				}
				
			}else {
				imageView.setImageResource(R.drawable.drawer_item_login);
				titleTextView.setText(R.string.drawer_item_login);
			}
		
		}else if(groupPosition == Common.DRAWER_ITEM_HOME){
			imageView.setImageResource(R.drawable.drawer_item_home);
			titleTextView.setText(R.string.drawer_item_home);
			
		}else if(groupPosition == Common.DRAWER_ITEM_NOTIFICATIONS){
			imageView.setImageResource(R.drawable.drawer_item_notifications);
			
			// The badge shows only for a positive pending count; zero or less leaves it hidden by
			// the reset above.
			if(drawerItem.pendingNotification > 0){
				notificationBubble.setText(String.valueOf(drawerItem.pendingNotification));
				notificationBubble.setVisibility(View.VISIBLE);
			}
			
			titleTextView.setText(R.string.drawer_item_notifications);
			
		}else if(groupPosition == Common.DRAWER_ITEM_INVITE_FRIENDS){
			imageView.setImageResource(R.drawable.drawer_item_invite_friends);
			titleTextView.setText(R.string.drawer_item_invite_friends);
			 
			
		}else if(groupPosition == Common.DRAWER_ITEM_SOCIAL){
			imageView.setImageResource(R.drawable.drawer_item_socials);
			titleTextView.setText(R.string.drawer_item_socials);
			
			imgRight.setVisibility(View.VISIBLE);
			
			// The arrow follows the expanded state passed in by the list, pointing down while the
			// group is open.
			if(isExpanded){
				imgRight.setImageResource(R.drawable.arrow_down_white);
			}else{
				imgRight.setImageResource(R.drawable.arrow_right_white);
			}
		}else if(groupPosition == Common.DRAWER_ITEM_LOCATION){
			imageView.setImageResource(R.drawable.drawer_item_location);
			titleTextView.setText(R.string.drawer_item_location);
		} else if (groupPosition == Common.DRAWER_ITEM_LEGAL){
			imageView.setImageResource(R.drawable.drawer_item_legal);
			titleTextView.setText(R.string.drawer_item_legal);
		} else if (groupPosition == Common.DRAWER_ITEM_CHAT){
			imageView.setImageResource(R.drawable.drawer_item_chats);
			
			if(drawerItem.pendingNotification > 0){
				notificationBubble.setText(String.valueOf(drawerItem.pendingNotification));
				notificationBubble.setVisibility(View.VISIBLE);
			}
			
			titleTextView.setText(R.string.drawer_item_chats);
			
		}
		
		return mView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so the list delivers child clicks.
		return true;
	}

}
