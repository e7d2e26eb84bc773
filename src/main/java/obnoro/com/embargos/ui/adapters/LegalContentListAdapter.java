/*
 * Lists Legal entries as rows, each with a title and a key-specific icon, and opens the matching
 * detail screen when a row's title area is tapped. The data is held by reference from setData, and
 * getCount and getItem treat null or empty data as no rows. getView reuses convertView when given
 * and wires both the title layout and the title text to selectItem. selectItem wraps the entry in
 * a Bundle and switches to the legal detail fragment from home.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Legal;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionLegalContent.LegalContentDetailFragment;
import obnoro.com.embargos.utils.Common;

public class LegalContentListAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private LayoutInflater mInflater;
	private List<Legal> mData;
	
	public LegalContentListAdapter(Activity activity) {
		// The inflater comes from the application context, while the activity is kept for
		// navigation.
		this.context = activity.getApplicationContext();
		this.activity = activity;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Legal> getData(){
		return mData;
	}
	
	/**
	 * Null data is stored but, unlike non-null data, does not notify the list.
	 */
	public void setData(List<Legal> data){
		this.mData = data;
		if(data != null){
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public Legal getItem(int position) {
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		if (convertView == null) {
			mView = mInflater.inflate(R.layout.legal_content_list_item, parent, false);
		} else {
			mView = convertView;
		}
		
		// With no data, binding is skipped and the row keeps whatever it was inflated or recycled
		// with.
		if (mData != null && mData.size() > 0) {
			final Legal item = getItem(position);
			
			LinearLayout titleLayout = (LinearLayout) mView.findViewById(R.id.titleLayout);

			TextView titleTextView = (TextView) mView.findViewById(R.id.titleTextView);
			titleTextView.setText(item.title);

			// The container and the text get the same action, so a tap on either opens the detail.
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(item);
				}
			});
			titleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(item);
				}
			});

			ImageView image = (ImageView) mView.findViewById(R.id.image);
			// A key outside these seven leaves the image as it is.
			if(item.key != null){
				if (item.key.equals(Common.KEY_LEGAL_LIST)) {
					image.setImageResource(R.drawable.contents_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_RETURN)) {
					image.setImageResource(R.drawable.refunds_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_WARRANTY)) {
					image.setImageResource(R.drawable.warranty_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_TERMS)) {
					image.setImageResource(R.drawable.agreement_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_SHIPMENTS)) {
					image.setImageResource(R.drawable.delivery_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_HELP)) {
					image.setImageResource(R.drawable.help_legal_menu);
				}else if (item.key.equals(Common.KEY_LEGAL_FAQ)) {
					image.setImageResource(R.drawable.faq_legal_menu);
				}
			}

		}
		return mView;
	}
	
	/**
	 * A null item is ignored and no navigation happens.
	 */
	public void selectItem(Legal itemSelected) {
		if (itemSelected != null) {
			Bundle args = new Bundle();
			args.putSerializable(LegalContentDetailFragment.ITEM_SELECTED, itemSelected);
			ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_LEGAL_DETAIL, Common.FRAGMENT_TAG_NUMBER_HOME, args);
		}
	}
}
