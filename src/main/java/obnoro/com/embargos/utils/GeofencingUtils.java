/*
 * Turns the shop list from Shops.getListShops into geofence data. It builds either a map from shop
 * id to LatLng, or a list of NamedGeofence entries whose radius falls back to
 * Common.GEOFENCE_RADIUS_IN_METERS. Shops that are null, or lack lat or lon, are skipped before
 * any parsing. Each NamedGeofence must pass dataIsValid, which checks the name and the
 * Constants.Geometry bounds.
 */
package obnoro.com.embargos.utils;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obnoro.com.embargos.model.NamedGeofence;
import obnoro.com.embargos.model.Shops;

public class GeofencingUtils {
	
	public static HashMap getListGeofencing (){
		
		HashMap<String, LatLng> geofencingList = new HashMap<String, LatLng>();
		
		List<Shops> shopsList = Shops.getListShops();
		
		for (Shops item : shopsList){
			
			if (item != null && item.lat != null && item.lon != null){
				
				// parseDouble throws NumberFormatException on non-numeric text, which ends the
				// whole method; the check above filters out only null.
				double lat = Double.parseDouble(item.lat);
				double lon = Double.parseDouble(item.lon);
				
				// put replaces any earlier entry with the same id, so when ids repeat, the last
				// such shop in the list wins.
				geofencingList.put(item.id, new LatLng(lat, lon));
			}
		}
		
		return geofencingList;
	}
	
	
	/**
	 * The list is built in three passes over the same shops; the last pass keys its entries by
	 * iBeaconID instead of the shop id.
	 */
	public static List<NamedGeofence> getListShopsGeofencings (){
		
		List<NamedGeofence> geofencingList = new ArrayList<NamedGeofence>();
		
		List<Shops> shopsList = Shops.getListShops();
		
		for (Shops item : shopsList){
			
			if (item != null && item.lat != null && item.lon != null){
				
				NamedGeofence geofence = new NamedGeofence();
				
				geofence.id = item.id;
				geofence.shopId = item.id;
				geofence.name = item.name;
				geofence.latitude = Double.parseDouble(item.lat);
				geofence.longitude = Double.parseDouble(item.lon);
				
				// A radius of null or exactly "0" takes the 5000 fallback; other text is parsed.
				// For example, "150" becomes 150.0f, while "0.0" parses to 0, is below the 0.01
				// minimum, and is then dropped by dataIsValid.
				if (item.radius != null && !item.radius.equals("0")){
					
					geofence.radius = Float.parseFloat(item.radius);
					
				} else {
					
					geofence.radius = Common.GEOFENCE_RADIUS_IN_METERS;
					
				}
						
				// Entries that fail validation are left out without any report.
				if (dataIsValid(geofence)){
				
					geofencingList.add(geofence);
				}
			}
		}
		
		for (Shops item : shopsList){
			
			if (item != null && item.lat != null && item.lon != null){
				
				NamedGeofence geofence = new NamedGeofence();
				
				geofence.id = item.id;
				geofence.shopId = item.id;
				geofence.name = item.name;
				geofence.latitude = Double.parseDouble(item.lat);
				geofence.longitude = Double.parseDouble(item.lon);
				
				if (item.radius != null && !item.radius.equals("0")){
					
					geofence.radius = Float.parseFloat(item.radius);
					
				} else {
					
					geofence.radius = Common.GEOFENCE_RADIUS_IN_METERS;
					
				}
				
				if (dataIsValid(geofence)){
					
					geofencingList.add(geofence);
				}
			}
		}
		
		for (Shops item : shopsList){
			
			if (item != null && item.lat != null && item.lon != null){
				
				NamedGeofence geofence = new NamedGeofence();
				
				geofence.id = item.iBeaconID;
				geofence.shopId = item.iBeaconID;
				geofence.name = item.name;
				// Coordinates of 0.0 and 0.0 lie within the Geometry bounds, so these entries pass
				// or fail on name and radius alone. The check above still requires non-null lat
				// and lon.
				geofence.latitude = 0.0;
				geofence.longitude = 0.0;
				
				if (item.radius != null && !item.radius.equals("0")){
					
					geofence.radius = Float.parseFloat(item.radius);
					
				} else {
					
					geofence.radius = Common.GEOFENCE_RADIUS_IN_METERS;
					
				}
						
				if (dataIsValid(geofence)){
				
					geofencingList.add(geofence);
				}
			}
		}
		
		return geofencingList;
	}
	
	/*
     * Verify the geofence's data.
     *
     * @return true if the data is valid,
     * or false if the data is invalid.
     */
	private static boolean dataIsValid(NamedGeofence geofence) {

        boolean isValid = true;
        
        // String.valueOf of a double or float always produces non-empty text such as "0.0", so of
        // the four emptiness checks below only the name check can fail.
        String name = geofence.name;
		double latitude = geofence.latitude;
		double longitude = geofence.longitude;
		float radius = geofence.radius;
        
        // If any of the fields are empty...
        if (
                (TextUtils.isEmpty(name)) ||
                (TextUtils.isEmpty(String.valueOf(latitude))) ||
                (TextUtils.isEmpty(String.valueOf(longitude))) ||
                (TextUtils.isEmpty(String.valueOf(radius)))) {

        	isValid = false;
        } else {
        	
        	// The comparisons are strict, so the bounds themselves are valid: latitude 90.0 or
        	// radius 200000 passes, but radius 200001 fails.
        	if ( (latitude < Constants.Geometry.MinLatitude || latitude > Constants.Geometry.MaxLatitude) ||
        			(longitude < Constants.Geometry.MinLongitude || longitude > Constants.Geometry.MaxLongitude) ||
        			(radius < Constants.Geometry.MinRadius || radius > Constants.Geometry.MaxRadius)){
        		
        		isValid = false;
        	}
        	
        }

        return isValid;
    }
	
	
	

}
