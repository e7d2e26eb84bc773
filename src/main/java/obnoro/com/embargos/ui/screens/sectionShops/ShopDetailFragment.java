/*
 * Shows one shop passed in the fragment arguments: its name and contact rows, a map centred on it
 * with a marker, and actions that hand the email, video link, directions and phone number to other
 * apps. onCreateView builds the views and starts the MapView. onResume reads the shop, fills the
 * rows through loadView, resumes the map and builds it through setMapView. onPause, onDestroy and
 * onLowMemory pass each lifecycle event on to the MapView, which needs them to run. The shop in
 * itemSelected is state shared by every action, by the map and by the info window adapter.
 */
package obnoro.com.embargos.ui.screens.sectionShops;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Shops;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class ShopDetailFragment extends Fragment implements MainActivity.OnServerResponseListener, GoogleMap.OnMapClickListener {
    MapView mMapView;
    GoogleMap map;
    /**
     * Set by setMapView from the shop coordinates or the device location; while it stays null,
     * each resume tries to build the map again.
     */
    LatLng centerMapPosition = null;
    /**
     * Static, so shared by every instance; used both for the initial zoom and for the animated
     * move to the centre.
     */
    public static float zoomValue = 14.0f;
    LocationManager locationManager;
    Bundle argsReceived;
    Shops itemSelected;

    public static final String ITEM_SELECTED = "item_selected";
	TextView title, email_shop, youtube_url_shop, how_get_shop, phone_shop;
	LinearLayout email_shop_layout, youtube_url_shop_layout, how_get_shop_layout, phone_shop_layout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_detail_layout, null);

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before the other lifecycle calls
        // forwarded below.
        mMapView.onCreate(savedInstanceState);

        title = (TextView)view.findViewById(R.id.title);
        
        /*
         * EMAIL SHOP
         */
		email_shop_layout = (LinearLayout)view.findViewById(R.id.email_shop_layout);
		email_shop = (TextView) view.findViewById(R.id.email_shop);
		// Each of the four contact rows gets the same handler on both the row and its text, so a
		// tap anywhere in the row triggers the action.
		email_shop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		email_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
        
        /*
         * YOUTUBE SHOP
         */
		youtube_url_shop_layout = (LinearLayout)view.findViewById(R.id.youtube_url_shop_layout);
		youtube_url_shop = (TextView) view.findViewById(R.id.youtube_url_shop);
		youtube_url_shop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openYouTubeLink();
			}
		});
		youtube_url_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openYouTubeLink();
			}
		});
        
        /*
         * HOW TO GET SHOP
         */
		how_get_shop_layout = (LinearLayout)view.findViewById(R.id.how_get_shop_layout);
		how_get_shop = (TextView) view.findViewById(R.id.how_get_shop);
		how_get_shop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGoogleMaps();
			}
		});
		how_get_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGoogleMaps();
			}
		});
        
        
        /*
         * PHONE SHOP
         */
		phone_shop_layout = (LinearLayout)view.findViewById(R.id.phone_shop_layout);
		phone_shop = (TextView) view.findViewById(R.id.phone_shop);
		
		phone_shop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhoneShop();
			}
		});
		phone_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhoneShop();
			}
		});
		
        return view;
    }
	
	/*
	 * When we click in the EMAIL field
	 */
	private void sendEmail(){
		// A null email does nothing. The message/rfc822 type steers the chooser toward mail apps,
		// and the subject and body are sent empty.
		String email = itemSelected.email;
		if(email != null){
            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(i, getString(R.string.common_send_email)));
            } 
            catch (android.content.ActivityNotFoundException ex) {
                // Shown when no app on the device can handle the message.
                Toast.makeText(getActivity(), getString(R.string.common_send_email_error), Toast.LENGTH_SHORT).show();
            }
        }
	}
	
	private void openGoogleMaps(){
		// Only null is checked here; loadView already hides this row when either coordinate is
		// blank.
		if(itemSelected.lat != null && itemSelected.lon != null){
            try {

                // For example, lat 40.4 and lon -3.7 give google.navigation:q=40.4,-3.7, which
                // asks for turn-by-turn directions to that point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+itemSelected.lat+","+itemSelected.lon);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Maps package means that, without that app, the
                // ActivityNotFoundException below is raised and ignored, so the tap does nothing.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
            catch (android.content.ActivityNotFoundException e) {

            }
		}
	}
	
	private void openYouTubeLink(){
		String link = itemSelected.youtubeURL;
		if(link != null){
            try {

                // The stored value is first opened as a full URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
            catch (android.content.ActivityNotFoundException e) {

                // When no app handles that URI, the value is treated as a video id and appended to
                // the watch URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + link));
                startActivity(intent);
            }
		}
	}
	
	private void callPhoneShop(){
        String title = getString(R.string.shop_detail_call_title);
        String msg = getString(R.string.shop_detail_call_msg);
        String buttonOK = getString(R.string.common_ok);
        String buttonCancel = getString(R.string.common_cancel);

        // The call is placed only after the user confirms in the custom dialog, because
        // ACTION_CALL dials straight away without showing the dialer screen.
        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                MainApplication.closeCustomAlertDialog();
                String num = itemSelected.phone;
                if(num != null){
                    // Surrounding spaces in the stored number are trimmed before it is turned into
                    // a tel: URI.
                    String uri = "tel:" + num.trim() ;
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        // No dialer on this device (a tablet, for example)
                    }
                }
            }
        };

        MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, buttonCancel, okListener);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read again on every resume; with no arguments, itemSelected keeps its
        // previous value and loadView is skipped.
        argsReceived = this.getArguments();
		if(argsReceived != null){
			itemSelected = (Shops)argsReceived.getSerializable(ITEM_SELECTED);
			loadView();
		}
        // The map is resumed first. setMapView then runs only while no centre has been found.
        mMapView.onResume();
        if (centerMapPosition == null) {
            setMapView();
        }
    }

	/**
	 * Hides each row whose value is null or blank. Rows are only hidden here and never shown
	 * again. The video and directions rows keep their layout text, because only their presence
	 * depends on the shop.
	 */
	public void loadView(){
		if(itemSelected != null){
            if(itemSelected.name != null && itemSelected.name.trim().length() > 0){
                title.setText(itemSelected.name);
            }
            else {
                title.setVisibility(View.GONE);
            }
			if(itemSelected.email != null && itemSelected.email.trim().length() > 0){
				email_shop.setText(itemSelected.email);
			}
			else {
				email_shop_layout.setVisibility(View.GONE);
			}
			if(itemSelected.youtubeURL == null || itemSelected.youtubeURL.trim().length() == 0){
				youtube_url_shop_layout.setVisibility(View.GONE);
			}
			if(itemSelected.lat == null || itemSelected.lon == null || itemSelected.lat.trim().length() == 0 || itemSelected.lon.trim().length() == 0){
				how_get_shop_layout.setVisibility(View.GONE);
			}
			if(itemSelected.phone != null && itemSelected.phone.trim().length() > 0){
				phone_shop.setText(itemSelected.phone);
			}
			else {
				phone_shop_layout.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Builds the map only when map services are available; any exception, such as non-numeric
     * coordinates, is printed and leaves the map empty.
     */
    private void setMapView() {
        try {
            // Initialising the maps library first lets CameraUpdateFactory and
            // BitmapDescriptorFactory be used below. Any status other than SUCCESS from the Play
            // services check leaves the map untouched.
            MapsInitializer.initialize(getActivity());
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            switch (errorCode) {
                case ConnectionResult.SUCCESS:
                    if (mMapView != null) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        String title = "";
                        // Without coordinates the current location is the fallback below.
                        if (itemSelected.lat != null && itemSelected.lon != null && itemSelected.lat.trim().length() > 0 && itemSelected.lon.trim().length() > 0) {
                            centerMapPosition = new LatLng(Double.parseDouble(itemSelected.lat), Double.parseDouble(itemSelected.lon));
                        }
						if(centerMapPosition != null){
							// The marker title is the shop name when the shop has coordinates, and
							// a default-position label when the device location was used instead;
							// with neither, it stays empty.
							title = itemSelected.name;
						}
						else {
							Location currentLocation = Utils.getCurrentLocation(getActivity().getApplicationContext());
                            if (currentLocation != null) {
                                centerMapPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
								title = getString(R.string.common_default_position);
                            }
						}
                        map = mMapView.getMap();

                        if (map != null) {

                            // Clearing first removes any marker left from an earlier build of this
                            // map.
                            map.clear();

                            map.getUiSettings().setZoomControlsEnabled(false);
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                            map.setIndoorEnabled(true);
                            map.setMyLocationEnabled(true);
                            // The zoom is applied at once, and the animated move below goes to the
                            // centre at the same level; with no centre, the camera keeps its
                            // position at this zoom.
                            map.moveCamera(CameraUpdateFactory.zoomTo(zoomValue));
                            map.setInfoWindowAdapter(new MyInfoWindowAdapter());
                            map.setOnMapClickListener(this);

                            if (centerMapPosition != null) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(centerMapPosition, zoomValue));
                            }

                            try {
                                // The snippet carries the shop id as text. Any failure while
                                // building or adding the marker is printed and leaves the map
                                // without it, while the map setup after this step still runs.
                                MarkerOptions marker = new MarkerOptions().position(centerMapPosition).title(title).snippet(itemSelected.id+"").icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_mini));
                                map.addMarker(marker);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Supplies only the contents of the info window: getInfoWindow returns null, so the map keeps
     * its default frame and asks getInfoContents for the inside. The contents view is inflated
     * once, when the map is set up, and is refilled on each call from itemSelected rather than
     * from the marker passed in.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter(){
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.map_info_contents, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.title));
			tvTitle.setText(itemSelected.name);
			TextView address_shop = (TextView)myContentsView.findViewById(R.id.address_shop);
			address_shop.setText(itemSelected.address);
            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

    @Override
    public void onSuccess(Object response, int idWS) {

    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {

    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {

    }



}
