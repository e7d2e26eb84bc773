/*
 * Android form screen for creating, editing and deleting one user address. onCreateView binds the
 * fields and wires the province field, save button and delete button. onResume reads the fragment
 * arguments (the address, a province picked on the provinces screen and the checkout flag), then
 * loadViews fills the form. Save validates the required fields, then calls ServiceHelper to edit
 * or create depending on whether itemSelected has a non-blank id. Each request shows a loading
 * view; onSuccess and onFailure, keyed by idWS, close it, tell the user the outcome and navigate
 * away.
 */
package obnoro.com.embargos.ui.screens.sectionProfile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.screens.sectionProduct.CheckoutProductFragment;
import obnoro.com.embargos.ui.screens.sectionShops.ProvincesFragment;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class AddressFragment extends Fragment implements MainActivity.OnServerResponseListener {

	/**
	 * Bundle key for an Address, used both for the address handed in to edit and for the form
	 * snapshot taken before opening the provinces screen.
	 */
	public static String ADDRESS_SELECTED = "address_selected";

	EditText valueAlias = null;
	EditText valueCompany;
	EditText valueAddress1;
	EditText valueAddress2;
	EditText valueCity;
	/**
	 * Only displayed; the country sent to the server always comes from the common_country_default
	 * string resource.
	 */
	EditText valueCountry;
	EditText valueProvince;
	EditText valuePostalCode;
	EditText valuePhone;
	EditText valueMobile;
	EditText valueVatNumber;
	EditText valueName;
	EditText valueSurname;

	Button btnSaveAddress;
	Button btnDeleteAddress;

	/**
	 * Province name returned by the provinces screen under ProvincesFragment.ITEM_SELECTED; when
	 * non-null it wins over itemSelected.state in loadViews.
	 */
	String provinceSelected;
	
	boolean isEditing;
	/**
	 * Read from the arguments in onResume, carried through the provinces round trip, and used by
	 * onSuccess to decide where a successful creation navigates.
	 */
	boolean fromCheckout;
	
	/**
	 * Address shown in the form; a non-blank id means it already exists on the server (edit and
	 * delete), otherwise saving creates a new one.
	 */
	Address itemSelected;

	/**
	 * Holds the Bundle from getArguments(), so values put here in selectedProvinces are passed on
	 * to the next screen.
	 */
	Bundle args;

	User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.address_layout, null);

		// Setup view

		valueAlias = (EditText) view.findViewById(R.id.valueAlias);
		valueCompany = (EditText) view.findViewById(R.id.valueCompany);
		valueAddress1 = (EditText) view.findViewById(R.id.valueAddress1);
		valueAddress2 = (EditText) view.findViewById(R.id.valueAddress2);
		valuePostalCode = (EditText) view.findViewById(R.id.valuePostalCode);
		valuePhone = (EditText) view.findViewById(R.id.valuePhone);
		valueMobile = (EditText) view.findViewById(R.id.valueMobile);
		valueVatNumber = (EditText) view.findViewById(R.id.valueVatNumber);
		valueName = (EditText) view.findViewById(R.id.valueName);
		valueSurname = (EditText) view.findViewById(R.id.valueSurname);
		valueCity = (EditText) view.findViewById(R.id.valueCity);
		valueCountry = (EditText) view.findViewById(R.id.valueCountry);
		// The province is chosen on another screen: tapping this field opens the provinces list
		// through selectedProvinces.
		valueProvince = (EditText) view.findViewById(R.id.valueState);
		valueProvince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedProvinces();
			}
		});
		
		btnSaveAddress = (Button) view.findViewById(R.id.btnSaveAddress);
		btnSaveAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editCreateAddress();
			}
		});

		// Its visibility is set in onResume, because only an address with a server id can be
		// deleted.
		btnDeleteAddress = (Button) view.findViewById(R.id.btnDeleteAddress);
		btnDeleteAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAddress();
			}
		});

		return view;
	}

	/**
	 * Does nothing when no address is loaded. The id is copied into a final local so the dialog's
	 * OK listener can use it. The request is sent only after the user confirms.
	 */
	public void deleteAddress() {
		if (itemSelected != null) {
			final String id = itemSelected.id;

			// Show dialog
			String title = getString(R.string.profile_delete_address_button);
			String msg = getString(R.string.profile_address_delete_msg);
			String buttonOK = getString(R.string.common_ok);
			String buttonCancel = getString(R.string.common_cancel);

			View.OnClickListener okListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainApplication.closeCustomAlertDialog();
					// The hosting activity is cast to RequestCallback.RequestListener, so it must
					// implement that interface or this cast throws ClassCastException.
					ServiceHelper
							.deleteAddress(getActivity(), id,
									(RequestCallback.RequestListener) getActivity());
					MainApplication.showCustomLoadingView(getActivity());
				}
			};

			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, buttonCancel, okListener);
		}
	}

	/**
	 * Copies every field into an Address stored under ADDRESS_SELECTED before leaving, so that
	 * text typed so far comes back through onResume and loadViews. The id is kept, or set to ""
	 * for a new address; onResume treats a blank id as new, so edit or create mode survives the
	 * round trip.
	 */
	public void selectedProvinces() {

		String alias = valueAlias.getText().toString();
		String company = valueCompany.getText().toString();
		String address1 = valueAddress1.getText().toString();
		String address2 = valueAddress2.getText().toString();
		String postcode = valuePostalCode.getText().toString();
		String phone = valuePhone.getText().toString();
		String phone_mobile = valueMobile.getText().toString();
		String vat_number = valueVatNumber.getText().toString();
		String name = valueName.getText().toString();
		String surname = valueSurname.getText().toString();
		String city = valueCity.getText().toString();
		String state = valueProvince.getText().toString();

		String country = getString(R.string.common_country_default);
		
		String id = "";
		if(itemSelected != null && itemSelected.id != null) {
			id = itemSelected.id;
		}
		
		Address address = new Address(id, alias, company, address1,
				address2, postcode, phone, phone_mobile, vat_number,
				name, surname, city, country, state);
		// getArguments() is null when the fragment was opened without arguments, so a Bundle is
		// created here to carry the snapshot.
		if(args == null) {
			args = new Bundle();
		}
		
		if (address != null) {
			args.putSerializable(ADDRESS_SELECTED, address);
		}
		
		// Forwarded so the checkout flag is still set when the form is reopened after a province
		// is picked.
		args.putBoolean(CheckoutProductFragment.FROM_CHECKOUT, fromCheckout);
		
		// Launch provinces fragment
		ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROVINCES, Common.FRAGMENT_TAG_NUMBER_ADDRESS, args);
	}

	/**
	 * Required fields are alias, address1, postal code, phone, name, surname, city, country and
	 * state; company, address2, mobile and VAT number may be empty. A value made only of spaces
	 * fails its trim() check. For example, alias "  " has trimmed length 0, so the empty fields
	 * dialog is shown and nothing is sent.
	 */
	public void editCreateAddress() {
		String valueTextAlias = valueAlias.getText().toString();
		String valueTextCompany = valueCompany.getText().toString();
		String valueTextAddress1 = valueAddress1.getText().toString();
		String valueTextAddress2 = valueAddress2.getText().toString();
		String valueTextPostalCode = valuePostalCode.getText().toString();
		String valueTextPhone = valuePhone.getText().toString();
		String valueTextMobile = valueMobile.getText().toString();
		String valueTextVatNumber = valueVatNumber.getText().toString();
		String valueTextName = valueName.getText().toString();
		String valueTextSurname = valueSurname.getText().toString();
		String valueTextCity = valueCity.getText().toString();
		String valueTextState = valueProvince.getText().toString();

		String valueTextCountry = getString(R.string.common_country_default);
		// Validate fields
		if ((valueTextAlias != null
				&& valueTextAlias.trim().length() > 0
				&& valueTextAddress1 != null
				&& valueTextAddress1.trim().length() > 0
				&& valueTextPostalCode != null
				&& valueTextPostalCode.trim().length() > 0
				&& valueTextPhone != null && valueTextPhone.trim().length() > 0
				&& valueTextName != null && valueTextName.trim().length() > 0
				&& valueTextSurname != null
				&& valueTextSurname.trim().length() > 0
				&& valueTextCity != null && valueTextCity.trim().length() > 0
				&& valueTextCountry != null
				&& valueTextCountry.trim().length() > 0
				&& valueTextState != null && valueTextState.trim().length() > 0)) {
			// A blank id, such as the "" put in by the province snapshot for a new address, leads
			// to the create request.
			if (itemSelected != null && itemSelected.id != null
					&& itemSelected.id.trim().length() > 0) {
				String id = itemSelected.id;

				ServiceHelper.editAddress(getActivity(), id, valueTextAlias,
						valueTextCompany, valueTextAddress1, valueTextAddress2,
						valueTextPostalCode, valueTextPhone, valueTextMobile,
						valueTextVatNumber, valueTextName, valueTextSurname,
						valueTextCity, valueTextCountry, valueTextState,
						(RequestCallback.RequestListener) getActivity());

				MainApplication.showCustomLoadingView(getActivity());

			} else {

				ServiceHelper.createAddress(getActivity(), valueTextAlias,
						valueTextCompany, valueTextAddress1, valueTextAddress2,
						valueTextPostalCode, valueTextPhone, valueTextMobile,
						valueTextVatNumber, valueTextName, valueTextSurname,
						valueTextCity, valueTextCountry, valueTextState,
						(RequestCallback.RequestListener) getActivity());

				MainApplication.showCustomLoadingView(getActivity());

			}
		} else {
			// Show empty fields dialog
			String title = getString(R.string.profile_address_title);
			String msg = getString(R.string.common_empty_fields_msg);
			String buttonOK = getString(R.string.common_ok);

			MainApplication
					.showCustomAlertDialog(getActivity(), title, msg,
							buttonOK, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();


		// Re-read on every resume. Because loadViews then overwrites the fields, the form shows
		// the argument data rather than edits made before the fragment was paused.
		args = getArguments();
		if (args != null) {		
			
			fromCheckout = args.getBoolean(CheckoutProductFragment.FROM_CHECKOUT);			
			itemSelected = (Address) args.getSerializable(ADDRESS_SELECTED);
			provinceSelected = args.getString(ProvincesFragment.ITEM_SELECTED);
		}

		// Same non-blank id test as in editCreateAddress, so the delete button shows exactly when
		// saving would edit rather than create.
		if (itemSelected != null && itemSelected.id != null
				&& itemSelected.id.trim().length() > 0) {
			// Show delete button
			btnDeleteAddress.setVisibility(View.VISIBLE);
		} else {
			// Hide delete button
			btnDeleteAddress.setVisibility(View.GONE);
		}

		loadViews();
	}

	/**
	 * With an address loaded, all fields are copied from it and the province comes from
	 * provinceSelected if set, else from the address. With no address, only a picked province is
	 * filled in.
	 */
	public void loadViews() {
		if (itemSelected != null) {
			valueAlias.setText(itemSelected.alias);
			valueAlias.requestFocus();
			valueCompany.setText(itemSelected.company);
			valueAddress1.setText(itemSelected.address1);
			valueAddress2.setText(itemSelected.address2);
			valuePostalCode.setText(itemSelected.postcode);
			valuePhone.setText(itemSelected.phone);
			valueMobile.setText(itemSelected.phone_mobile);
			valueVatNumber.setText(itemSelected.vat_number);
			valueName.setText(itemSelected.name);
			valueSurname.setText(itemSelected.surname);
			valueCity.setText(itemSelected.city);
			valueCountry.setText(itemSelected.country);
			if (provinceSelected != null) {
				valueProvince.setText(provinceSelected);
			} else {
				valueProvince.setText(itemSelected.state);
			}

		} else {
			if (provinceSelected != null) {
				valueProvince.setText(provinceSelected);
			} 
		}
	}

	/**
	 * Nothing extra is saved here; form contents survive the provinces round trip through args
	 * instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * All three requests close the loading view and show a toast. Only creation depends on
	 * fromCheckout: it returns to checkout with args, otherwise to the profile.
	 */
	@Override
	public void onSuccess(Object response, int idWS) {
		// Address update
		if (idWS == Common.WS_GET_USER_EDIT_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);

		// Address creation
		} else if (idWS == Common.WS_GET_USER_CREATE_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_create_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

			if (fromCheckout) {
				ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT, args);
			} else {
				ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
			}

		// Address deletion
		} else if (idWS == Common.WS_GET_USER_DELETE_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_delete_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
		}
	}

	/**
	 * Same handling as the two-argument version, except that a successful creation always returns
	 * to the profile, whatever fromCheckout says. The result argument is not read.
	 */
	@Override
	public void onSuccess(Object response, int idWS, Object result) {
		if (idWS == Common.WS_GET_USER_EDIT_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
								
		} else if (idWS == Common.WS_GET_USER_CREATE_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_create_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
						
		} else if (idWS == Common.WS_GET_USER_DELETE_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_delete_msg_ok);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
		}
	}

	/**
	 * For each request, a description taken from the RetrofitError by Utils.getErrorDescription
	 * replaces the default message when it is non-null. Edit and create failures show a dialog and
	 * stay on the form. A delete failure shows a toast and goes to the profile.
	 */
	@Override
	public void onFailure(RetrofitError error, int idWS) {

		// Address update
		if (idWS == Common.WS_GET_USER_EDIT_ADDRESS) {
			String title = getString(R.string.profile_actionbar_title);
			String msg = getString(R.string.profile_address_msg_error);
			String errorDescription = Utils.getErrorDescription(error);
			if (errorDescription != null) {
				msg = errorDescription;
			}
			String buttonOK = getString(R.string.common_ok);

			MainApplication.closeLoadingView(getActivity(), false);
			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, null);

		}

		// Address creation
		if (idWS == Common.WS_GET_USER_CREATE_ADDRESS) {
			String title = getString(R.string.profile_actionbar_title);
			String msg = getString(R.string.profile_address_create_msg_error);
			String errorDescription = Utils.getErrorDescription(error);
			if (errorDescription != null) {
				msg = errorDescription;
			}
			String buttonOK = getString(R.string.common_ok);

			MainApplication.closeLoadingView(getActivity(), false);
			MainApplication.showCustomAlertDialog(getActivity(), title, msg,
					buttonOK, null);

		} else if (idWS == Common.WS_GET_USER_DELETE_ADDRESS) {
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_address_delete_msg_error);
			String errorDescription = Utils.getErrorDescription(error);
			if (errorDescription != null) {
				msg = errorDescription;
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_PROFILE);
		}
	}
	
	
}
