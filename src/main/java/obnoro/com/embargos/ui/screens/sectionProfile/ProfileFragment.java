/*
 * Shows and edits the signed-in user's profile. The screen has a header with the avatar, name,
 * surname, birthday and email, then a list of saved addresses, then a footer button that opens the
 * address screen. onCreateView builds the list with the header and footer attached. onResume fills
 * the header from the cached User, asks the server for fresh user data, and reads the stored
 * addresses on a background task. The pencil icon toggles isEditing: the first tap enables the
 * fields, and the second disables them and sends the edit, whose reply is handled in the
 * OnServerResponseListener callbacks. The hosting activity must implement
 * RequestCallback.RequestListener, since it is cast to that for every request.
 */
package obnoro.com.embargos.ui.screens.sectionProfile;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.ProfileListAdapter;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.ImageUtils;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class ProfileFragment extends Fragment implements MainActivity.OnServerResponseListener
{
	public static String ITEM_SELECTED = "item_selected";

	/**
	 * Addresses read by initDataAsyncTask; being static, the list is shared by every instance of
	 * this fragment and outlives a single view.
	 */
	static List<Address> items;
	
	TextView emptyAddress;

	Bundle args;
	
	TextView birthdayTextView;
	EditText nameEditText;
	ImageView editProfileImageView;
	EditText surnameEditText;
	EditText emailEditText;


	
	ProfileListAdapter adapter;

	ImageView imageView;
	
	/**
	 * True while the header fields are enabled; editProfileData flips it and saves only on the
	 * change from true to false.
	 */
	boolean isEditing;
	
	/**
	 * Loaded from storage only while null, so later onResume calls reuse the same object instead
	 * of reading it again.
	 */
	User user;

	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.profile_layout, null);

        // Header and footer are inflated separately and attached to the ListView, so they scroll
        // together with the address rows.
        View headerView = inflater.inflate(R.layout.profile_header_layout, null);
        View footerView = inflater.inflate(R.layout.profile_footer_layout, null);


        Button btnAddNewAddress = (Button) footerView.findViewById(R.id.btnAddNewAddress);
        btnAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAddress();
            }
        });

        imageView 		= (ImageView) headerView.findViewById(R.id.image);

        emptyAddress		= (TextView) headerView.findViewById(R.id.emptyAddress);

        editProfileImageView		= (ImageView) headerView.findViewById(R.id.editProfileData);
        editProfileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editProfileData();
            }
        });

        nameEditText		= (EditText) headerView.findViewById(R.id.nameTextView);
        surnameEditText		= (EditText) headerView.findViewById(R.id.surnameTextView);

        birthdayTextView		= (TextView)headerView.findViewById(R.id.birthdayTextView);
        // Setting isEditing to false first forces editProfileData into its enabling branch, so
        // tapping the birthday unlocks the fields instead of saving; the picker then writes its
        // date into birthdayTextView.
        birthdayTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEditing = false;
                editProfileData();
                selectBirthday(getActivity());
            }
        });

        emailEditText			= (EditText) headerView.findViewById(R.id.emailTextView);

        mList = (ListView)view.findViewById(R.id.listview);
        // Header and footer are added before setAdapter, because older platform versions reject
        // addHeaderView once an adapter is set.
        mList.addHeaderView(headerView);
        mList.addFooterView(footerView);

        adapter = new ProfileListAdapter(getActivity());

        mList.setAdapter(adapter);

		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

        // loadViews runs first so the header shows cached data at once; getUserData then refreshes
        // it, and its success reply reloads the addresses.
        loadViews();

        ServiceHelper.getUserData(getActivity(), (RequestCallback.RequestListener) getActivity());

        // Addresses are also read now, without waiting for the server, so a list that is already
        // stored appears immediately.
        initDataAsyncTask asyncTask = new initDataAsyncTask();
        asyncTask.execute();
	}
	
	
	
	/**
	 * Fills the header from the cached user. The display name falls back in order: name, email,
	 * Facebook username, Facebook email. A fallback is only the name field's hint, so saving never
	 * sends it as the name.
	 */
	public void loadViews()
	{
		if(user == null)
		{
			user = User.getUser(getActivity().getApplicationContext());		
		}
		
		if(user != null)
		{
			String user_name = null;
						
			if(user.user_name != null)
			{
				user_name = user.user_name;
			}
			else if(user.user_email != null)
			{
				user_name = user.user_email;
			}
			else if(user.user_facebook_username != null)
			{
				user_name = user.user_facebook_username;
			}
			else if(user.user_facebook_email != null)
			{
				user_name = user.user_facebook_email;
			}
			
			if(user.user_name != null)
			{
				nameEditText.setText(user_name);
			}
			else if(user_name != null)
			{
				nameEditText.setHint(user_name);
			}
			
			// The surname is shown only when a name exists; otherwise the name field shows an
			// email or Facebook value and a surname beside it would be misleading.
			if(user.user_name != null && user.user_surname != null)
			{
				surnameEditText.setText(user.user_surname);
			}
			
			if(user.user_birthday != null)
			{
				// A stored all-zero birthday leaves the field unchanged, and the Facebook birthday
				// is not tried either, because that else-if runs only when user_birthday is null.
				if(!user.user_birthday.equals("0000-00-00"))
				{
					birthdayTextView.setText(user.user_birthday);					
				}
			}
			else if(user.user_facebook_birthday != null)
			{
				birthdayTextView.setText(user.user_facebook_birthday);
			}
			
			String email = user.user_email;
			
			if(email != null)
			{
				emailEditText.setText(email);
			}
			
			// Facebook users get a cached avatar file from external storage when one exists;
			// otherwise ImageUtils fetches the large Graph API picture into imageView.
			if(user.user_facebook_id != null)
			{
				// The file name comes from the constant avatar URL, not from user_facebook_id.
				String nameFile = Utils.getNameFileFromUrl(Common.PROFILE_FACEBOOK_AVATAR);
				
				String path = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.FOLDER_AVATAR);		
				
				File file = new File(path, nameFile);
				
	            if(file.exists())
	            {
	            	String filePath =path+"/"+nameFile;
	            	
	            	Bitmap bitmapOriginal = BitmapFactory.decodeFile(filePath);
	            	
	            	// The decoded image goes through Utils.getRoundedRectBitmap before display; a
	            	// null result leaves the current image in place.
	            	final Bitmap bitmap = Utils.getRoundedRectBitmap(getActivity(), bitmapOriginal);

	            	if(bitmap != null)
	            	{
						getActivity().runOnUiThread(new Runnable() {
				            public void run() 
				            {
				            	if(imageView != null)
				            	{
				            		imageView.setImageBitmap(bitmap);			            		
				            	}
				            }
				        });
	            	}
	            }
	            else
	            {
	    			String urlFacebookImage =  "http://graph.facebook.com/"+user.user_facebook_id+"/picture?type=large";
	            	ImageUtils.loadImage(getActivity(), urlFacebookImage, null, imageView, 0, true);
	            }            
			}
			else
			{
				// Users without a Facebook id get the default placeholder picture.
				imageView.setImageResource(R.drawable.no_user_pic);
			}
		}
	}
	
	
	/**
	 * On the first call, enables name, surname and email, focuses the name and shows the OK icon.
	 * The next call disables them, restores the edit icon and saves. The birthday field is never
	 * enabled here; it changes only through the date picker.
	 */
	public void editProfileData()
	{
		if(!isEditing)
		{
			isEditing = true;
			
			nameEditText.setEnabled(true);
			nameEditText.requestFocus();
			surnameEditText.setEnabled(true);
			emailEditText.setEnabled(true);
			
			editProfileImageView.setImageResource(R.drawable.ok_icon);
		}
		else
		{
			isEditing = false;
			
			nameEditText.setEnabled(false);
			surnameEditText.setEnabled(false);
			emailEditText.setEnabled(false);
			
			editProfileImageView.setImageResource(R.drawable.edit);
			
			saveProfileChanges();
		}
	}
	
	/**
	 * Sends the four fields as displayed, but only when the email passes Utils.isValidEmail.
	 * Otherwise an alert is shown and nothing is sent, and because editProfileData has already
	 * disabled the fields, the user must tap edit again to correct the email.
	 */
	public void saveProfileChanges()
	{
		String name = nameEditText.getText().toString();
		
		String surname = surnameEditText.getText().toString();
		
		String birthday = birthdayTextView.getText().toString();

		String email = emailEditText.getText().toString();
		
		if(!Utils.isValidEmail(email))
		{
			String title = getString(R.string.profile_actionbar_title);
			String msg = getString(R.string.register_error_email_no_valid);
			String buttonOK = getString(R.string.common_ok);
			
			MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
		}
		else
		{
			ServiceHelper.editProfile(getActivity(), name, surname, birthday, email , (RequestCallback.RequestListener) getActivity());

			// The loading view is closed in onSuccess or onFailure for the edit-profile request.
			MainApplication.showCustomLoadingView(getActivity());
		}
	}

	/**
	 * Opens a date picker that starts at today, is capped at today so a future birthday can't be
	 * chosen, and can't be dismissed with back or an outside tap. It uses the Holo light theme
	 * before Lollipop and the Material alert dialog theme from Lollipop on.
	 */
	public void selectBirthday(Context context)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		int style = android.R.style.Theme_Holo_Light;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	    	style = android.R.style.Theme_Material_Dialog_Alert;
	    }

		DatePickerDialog datePicker = new DatePickerDialog(context, style, datePickerListener, cal
		        .get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
		        .get(Calendar.DAY_OF_MONTH));

		datePicker.setCancelable(false);
		
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
	    {
	    	// Before Lollipop the dialog window background is made transparent (ARGB color 0)
	    	// around the Holo picker.
	    	datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    }
		
	    String title = getString(R.string.profile_user_birthday);
	    
	    datePicker.setTitle(title);

		Calendar calendar = Calendar.getInstance();
		
		datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
	    
	    datePicker.getDatePicker().setSpinnersShown(true);

		datePicker.show();
	}

	private DatePickerListener datePickerListener = new DatePickerListener();
	
	/**
	 * Writes the chosen date as year/month/day without zero padding. Months arrive zero-based, so
	 * picking 5 March 1990 gives selectedMonth 2 and the text 1990/3/5. The value is sent only
	 * when the edit is next saved.
	 */
	private class DatePickerListener implements DatePickerDialog.OnDateSetListener 
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{			
			String year = String.valueOf(selectedYear);
			String month = String.valueOf(selectedMonth+1);
			String day = String.valueOf(selectedDay);
			
			birthdayTextView.setText(year+"/"+month+"/"+day);
		}
	}
	
	/**
	 * Switches to the address screen, passing this screen's tag as the second argument.
	 */
	public void createAddress()
	{
		ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_ADDRESS, Common.FRAGMENT_TAG_NUMBER_PROFILE);
	}

	/**
	 * Reads stored addresses off the main thread and binds them on it; doInBackground always
	 * returns true, so onPostExecute looks only at items.
	 */
	public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Object... params)
		{

            items = Address.getListAddress();

			return true;
		}



		@Override
		protected void onPostExecute(Boolean result)
		{


            if(items!=null){
                adapter.setData(items);
                mList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }


            // Null and empty lists both show the empty-address label in the header; with a null
            // list the adapter keeps whatever data it had before.
            if (items == null || items.size()==0) {
                emptyAddress.setVisibility(View.VISIBLE);
            } else {
                emptyAddress.setVisibility(View.GONE);
            }
		}

	}



	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

	}
	
	@Override
	public void onSuccess(Object response, int idWS) 
	{
		// The edit reply is the one started by saveProfileChanges; after the user data the stored
		// addresses are new, so the list is read again.
		if(idWS == Common.WS_GET_USER_EDIT_PROFILE)
		{
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_msg_ok);
			
	        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();  
		}
		else if(idWS == Common.WS_GET_USER)
		{
			// Any other request id is ignored here.
			new initDataAsyncTask().execute();
		}
	}

	/**
	 * Handles only the edit reply, the same way as the two-argument form; a user-data reply
	 * arriving through this variant does not reload the addresses.
	 */
	@Override
	public void onSuccess(Object response, int idWS, Object result) {
		if(idWS == Common.WS_GET_USER_EDIT_PROFILE)
		{
			MainApplication.closeLoadingView(getActivity(), false);

			String msg = getString(R.string.profile_msg_ok);

			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports only edit-profile failures; a failed user-data refresh leaves the cached header as
	 * it is. When Utils can extract an error description from the server reply, it replaces the
	 * generic message.
	 */
	@Override
	public void onFailure(RetrofitError error, int idWS) 
	{
		if(idWS == Common.WS_GET_USER_EDIT_PROFILE)
		{
			String title = getString(R.string.profile_actionbar_title);
			String msg = getString(R.string.profile_msg_error);
			
			String errorDescription = Utils.getErrorDescription(error);
			if(errorDescription != null)
			{
				msg= errorDescription;
			}
			
			String buttonOK = getString(R.string.common_ok);

			MainApplication.closeLoadingView(getActivity(), false);
			
			MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
		}
	}
}
