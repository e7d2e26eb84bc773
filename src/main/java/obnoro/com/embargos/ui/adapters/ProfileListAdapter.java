/*
 * Shows a list of addresses, one inflated row per Address with its fields written into text views
 * and an edit icon on each row. Tapping the icon calls editAddress, which reads the address at
 * that position from the current list and opens the address screen with it in a Bundle. setData
 * replaces the list and refreshes the rows only when the new list is not null.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.screens.sectionProfile.AddressFragment;
import obnoro.com.embargos.utils.Common;

public class ProfileListAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	private List<Address> mData;
	private LayoutInflater mInflater;

	public ProfileListAdapter (Activity act) {
		context = act.getApplicationContext();
		activity = act;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @return the mData
	 */
	public List<Address> getData() {
		return mData;
	}

	/**
	 * @param data
	 *            the mData to set
	 */
	public void setData(List<Address> data) {
		this.mData = data;
		// A null list is stored without notifying; getCount then yields 0 the next time the list
		// lays out.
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
		return mData != null && mData.size() > 0 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profile_address_list_item, parent, false);
			// The white background is set once, when the row is first inflated; recycled rows keep
			// it.
			convertView.setBackgroundColor(Color.WHITE);
		}

		// No null check on mData is needed here: the list asks for rows only below getCount, which
		// is 0 unless the list is non-null.
		final Address item = mData.get(position);
		if (item != null) {

			ImageView edit = (ImageView)convertView.findViewById(R.id.editAddress);
			// The listener is replaced on every bind, so a recycled row's icon always edits the
			// position it now shows.
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editAddress(position);
				}
			});
			TextView tvValueAlias = (TextView) convertView.findViewById(R.id.valueAlias);
			TextView tvValueCompany = (TextView) convertView.findViewById(R.id.valueCompany);
			TextView tvValueAddress1 = (TextView) convertView.findViewById(R.id.valueAddress1);
			TextView tvValueAddress2 = (TextView) convertView.findViewById(R.id.valueAddress2);
			TextView tvValuePostalCode = (TextView) convertView.findViewById(R.id.valuePostalCode);
			TextView tvValuePhone = (TextView) convertView.findViewById(R.id.valuePhone);
			TextView tvValueMobile = (TextView) convertView.findViewById(R.id.valueMobile);
			TextView tvValueVatNumber = (TextView) convertView.findViewById(R.id.valueVatNumber);
			TextView tvValueName = (TextView) convertView.findViewById(R.id.valueName);
			TextView tvValueSurname = (TextView) convertView.findViewById(R.id.valueSurname);
			TextView tvValueCity = (TextView) convertView.findViewById(R.id.valueCity);
			TextView tvValueCountry = (TextView) convertView.findViewById(R.id.valueCountry);
			TextView tvValueState = (TextView) convertView.findViewById(R.id.valueState);

			tvValueAlias.setText(item.alias);
			tvValueCompany.setText(item.company);
			tvValueAddress1.setText(item.address1);
			tvValueAddress2.setText(item.address2);
			tvValuePostalCode.setText(item.postcode);
			tvValuePhone.setText(item.phone);
			tvValueMobile.setText(item.phone_mobile);
			tvValueVatNumber.setText(item.vat_number);
			tvValueName.setText(item.name);
			tvValueSurname.setText(item.surname);
			tvValueCity.setText(item.city);
			tvValueCountry.setText(item.country);
			tvValueState.setText(item.state);
		}

		return convertView;
	}

	/**
	 * Reads the address at click time, not bind time, so a setData between bind and tap changes
	 * which address is sent.
	 */
	public void editAddress (int position) {
		Address itemSelected = mData.get(position);

		Bundle bundle = new Bundle();
		bundle.putSerializable(AddressFragment.ADDRESS_SELECTED, itemSelected);

		// Opens the address screen with the profile screen as the back target, the same pattern
		// selectItem in ShopsListAdapter uses.
		ScreenNavigator.switchToFragment(activity, Common.FRAGMENT_TAG_NUMBER_ADDRESS, Common.FRAGMENT_TAG_NUMBER_PROFILE, bundle);
	}
}
