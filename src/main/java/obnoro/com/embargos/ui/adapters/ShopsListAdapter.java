/*
 * Lists shop groups, one row per province, each holding a title and a nested row per shop. getView
 * rebuilds those nested rows on every bind, and tapping one passes its shop to selectItem, which
 * opens the shop detail screen.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Shops;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.utils.Common;

public class ShopsListAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private SparseArray<ShopsItem> mData;
	private LayoutInflater mInflater;

	public ShopsListAdapter (Activity act) {
		context = act.getApplicationContext();
		activity = act;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @return the mData
	 */
	public SparseArray<ShopsItem> getData() {
		return mData;
	}

	/**
	 * @param data
	 *            the mData to set
	 */
	public void setData(SparseArray<ShopsItem> data) {
		this.mData = data;
		// A null array is stored without notifying the list; getCount reports 0 on its next query.
		if (mData != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public ShopsItem getItem(int position) {
		// Position is passed to SparseArray.get as a key, so groups must be keyed 0 to size minus
		// one; getView needs a group for each position.
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The group row is inflated once per view; only its title and children change on
			// rebind.
			convertView = mInflater.inflate(R.layout.shops_list_item, parent, false);
		}

		if (mData != null && mData.size() > 0) {

			ShopsItem item = getItem(position);

			LinearLayout itemsLayout = (LinearLayout)convertView.findViewById(R.id.titleLayout);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
			tvTitle.setText(item.province);
			// Clearing first keeps a recycled row from stacking the previous province's shops
			// under the new ones.
			itemsLayout.removeAllViews();

			for (int i = 0; i < item.children.size(); i++) {

				final Shops shop = item.children.get(i);
				// Each shop gets a freshly inflated child on every bind; none are reused.
				View childView = mInflater.inflate(R.layout.shops_child_list_item, null);
				TextView tvChildrenTitle = (TextView) childView.findViewById(R.id.title);
				tvChildrenTitle.setText(shop.name);

				itemsLayout.addView(childView);

				// shop is captured per iteration, so each child opens its own shop.
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectItem(shop);
					}
				});

			}

		}

		return convertView;
	}

	/**
	 * A null shop does nothing. Otherwise the shop is passed under "item_selected" to the shop
	 * detail screen, with the shops list as the back target.
	 */
	public void selectItem (Shops itemSelected) {
		if (itemSelected == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("item_selected", itemSelected);

		ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_SHOP_DETAIL, Common.FRAGMENT_TAG_NUMBER_SHOPS, bundle);
	}



}
