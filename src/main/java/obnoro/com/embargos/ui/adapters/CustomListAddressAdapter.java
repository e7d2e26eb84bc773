/*
 * Renders Address rows for a spinner or dialog list, labelled by alias, with the divider hidden
 * under the last row. getView and getDropDownView share getCustomView, which inflates a new row on
 * each call.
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

public class CustomListAddressAdapter extends ArrayAdapter<Address> {

	/**
	 * Set only by the three-argument constructor. With the two-argument one it stays null, so
	 * labels stay as inflated and every divider shows.
	 */
	private List<Address> objects;
	private Context context;

	public CustomListAddressAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
	}

	public CustomListAddressAdapter(Context context, int textViewResourceId, List<Address> objects) {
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
			
			Model model = objects.get(position);
			// A null element fails instanceof, so its label keeps the layout's text.
			if (model instanceof Address) {
				Address item = (Address) model;
				text = item.alias;
			}
			
			if (text != null) {
				label.setText(text);
			}
			
			if (textSpinnerDate != null) {
				textSpinnerDate.setText(event_date);
			}
		}

		boolean isLast = false;
		// With 4 addresses, only position 3 hides its divider.
		if(objects != null && objects.size()-1 == position)
			isLast = true;
			
		if(isLast)
			line.setVisibility(View.GONE);
		else
			line.setVisibility(View.VISIBLE);

		return row;
	}
}
