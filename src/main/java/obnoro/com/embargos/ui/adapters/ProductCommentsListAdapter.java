/*
 * Binds a SparseArray of comments to list rows, writing each comment's name and content into an
 * inflated row layout. setData stores the array and refreshes the list, and getCount, getItem and
 * getView all treat a null or empty array as having no rows.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Comment;

public class ProductCommentsListAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private SparseArray<Comment> mData;
	private LayoutInflater mInflater;

	public ProductCommentsListAdapter (Activity act) {
		context = act.getApplicationContext();
		activity = act;

		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @return the mData
	 */
	public SparseArray<Comment> getData() {
		return mData;
	}

	/**
	 * @param data
	 * the mData to set
	 */
	public void setData(SparseArray<Comment> data) {
		// A null array is stored without notifying the list; getCount then reports 0 the next time
		// the list asks.
		this.mData = data;
		if (mData != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// SparseArray.get looks up a key, not an index, so rows resolve only when the keys run
		// from 0 to size minus one; a missing key gives null.
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// No view holder is kept, so every bind looks the child views up again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_detail_comments_child_list_item, parent, false);
		}

		TextView tvName = null;
		TextView tvContent = null;
		TextView verificatedTextView = null;
		ImageView star1 = null;
		ImageView star2 = null;
		ImageView star3 = null;
		ImageView star4 = null;
		ImageView star5 = null;
		if (convertView != null) {
			tvName = (TextView) convertView.findViewById(R.id.name);
			tvContent = (TextView) convertView.findViewById(R.id.subtitle);
			verificatedTextView = (TextView) convertView.findViewById(R.id.verificatedTextView);
			star1 = (ImageView) convertView.findViewById(R.id.star1);
			star2 = (ImageView) convertView.findViewById(R.id.star2);
			star3 = (ImageView) convertView.findViewById(R.id.star3);
			star4 = (ImageView) convertView.findViewById(R.id.star4);
			star5 = (ImageView) convertView.findViewById(R.id.star5);
		}

		if (mData != null && mData.size() > 0) {
			Comment item = mData.get(position);
			// A null comment leaves the row's texts as they were, including those of a recycled
			// row.
			if (item != null) {
				tvName.setText(item.name);
				tvContent.setText(item.content);
			}
		}

		return convertView;
	}

}
