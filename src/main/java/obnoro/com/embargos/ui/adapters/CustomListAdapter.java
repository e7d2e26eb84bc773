/*
 * Renders rows for a spinner or dialog list of ActiveAndroid models. An Address shows its alias, a
 * ProductCarriers shows its name and formatted price in parentheses, and the divider line is
 * hidden on the last row. getView and getDropDownView both go through getCustomView, which
 * inflates a new row on each call.
 */
package obnoro.com.embargos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.activeandroid.Model;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.ProductCarriers;
import obnoro.com.embargos.utils.Utils;

public class CustomListAdapter extends ArrayAdapter<Model> {

	/**
	 * Only the three-argument constructor sets this. With the two-argument one it stays null, so
	 * rows get no text and every divider shows.
	 */
	private List<Model> objects;
	private Context context;

	public CustomListAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
	}

	public CustomListAdapter(Context context, int textViewResourceId, List<Model> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.custom_list_item_dialog, parent, false);

		TextView label = (TextView) row.findViewById(R.id.textSpinner);
		TextView textSpinnerDate = (TextView) row.findViewById(R.id.textSpinnerDate);
		View line = row.findViewById(R.id.line);

		if (objects != null && objects.size() > 0) {
			String text = null;
			String event_date = null;

			// An Address with alias "Home" shows "Home". A carrier named "Express" shows "Express
			// (" followed by the formatted price and ")".
			Model model = objects.get(position);
			if (model instanceof Address) {
				Address item = (Address) model;
				text = item.alias;
			} else if (model instanceof ProductCarriers) {
				ProductCarriers item = (ProductCarriers) model;
				text = item.name + " (" + Utils.getPriceFormat(item.price) + ")";
			}
			
			// Any other model type leaves the label as the layout inflated it.
			if (text != null) {
				label.setText(text);
			}
			
			if (textSpinnerDate != null) {
				textSpinnerDate.setText(event_date);
			}
		}

		boolean isLast = false;
		// With 3 items, position 2 is last and its divider is GONE, while positions 0 and 1 show
		// theirs.
		if(objects != null && objects.size()-1 == position)
			isLast = true;
			
		if(isLast)
			line.setVisibility(View.GONE);
		else
			line.setVisibility(View.VISIBLE);

		return row;
	}
}
