package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Province;

/**
 * List of provinces, one name per row in list order; ProvincesFragment handles the taps.
 */
public class ProvincesListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Province> mData;

	public ProvincesListAdapter(Activity activity) {
		mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<Province> data){
		this.mData = data;
		if(data != null){
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Province getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mView = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.provinces_list_item, parent, false));
		mView.setText(getItem(position).name);
		return mView;
	}
}
