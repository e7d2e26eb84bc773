/*
 * Renders carrier rows for a spinner or dialog list. Each row reads as name, formatted price in
 * parentheses, then " - " and the delay, with the divider hidden under the last row. Both the
 * closed and the drop-down views go through getCustomView, which inflates a new row on each call.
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

public class CustomListCarriersAdapter extends ArrayAdapter<ProductCarriers> {

	/**
	 * Set only by the three-argument constructor. When it is null, no label is set and every
	 * divider stays visible.
	 */
	private List<ProductCarriers> objects;
	private Context context;

	public CustomListCarriersAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
	}

	public CustomListCarriersAdapter(Context context, int textViewResourceId, List<ProductCarriers> objects) {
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

			// A carrier named "Courier" with delay "24h" shows "Courier (" plus the formatted
			// price plus ") - 24h".
			Model model = objects.get(position);
			if (model instanceof Address) {
				Address item = (Address) model;
				text = item.alias;
			} else if (model instanceof ProductCarriers) {
				ProductCarriers item = (ProductCarriers) model;
				text = item.name + " (" + Utils.getPriceFormat(item.price) + ") - " + item.delay;
			}
			
			// A null element matches neither branch, so its label keeps the layout's text.
			if (text != null) {
				label.setText(text);
			}
			
			if (textSpinnerDate != null) {
				textSpinnerDate.setText(event_date);
			}
		}

		boolean isLast = false;
		// With 2 carriers, position 1 is last and its line is GONE.
		if(objects != null && objects.size()-1 == position)
			isLast = true;
			
		if(isLast)
			line.setVisibility(View.GONE);
		else
			line.setVisibility(View.VISIBLE);

		return row;
	}
}
