/*
 * Resolves build-dependent settings at runtime. Each getter reads an integer resource from the
 * given Context (ENVIRONMENT, HOST, save_images and others) and maps it through Common's codes to
 * a string resource or a flag. The URL and MultiSafepay getters all work the same way: start from
 * null, compare the code, load the matching string, and return null if nothing matches.
 * pendingImageContains keeps MainActivity.pendingDownload, a static list, as a list of URLs
 * without duplicates. Geometry supplies the bounds GeofencingUtils checks.
 */
package obnoro.com.embargos.utils;

import android.content.Context;

import java.util.ArrayList;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;

public class Constants{
	
	
	public static class SharedPrefs {
						
			public static String Geofences = "SHARED_PREFS_GEOFENCES";
		}	
	
	public static class Geometry{
		/**
		 * These are latitude and longitude bounds in degrees; dataIsValid uses strict comparisons,
		 * so the end values themselves pass.
		 */
		public static double MinLatitude = -90.0;
		public static double MaxLatitude = 90.0;
		public static double MinLongitude = -180.0;
		public static double MaxLongitude = 180.0;
		/**
		 * These are the radius bounds checked against a float radius; 0.01 and 200000 themselves
		 * are accepted.
		 */
		public static double MinRadius = 0.01;
		public static double MaxRadius = 200000;
	}
	
	/**
	 * ENVIRONMENT 0, 1 and 2 map to the live, stage and dev base URL resources; e.g. 1 returns the
	 * BASE_URL_STAGE text. Any other value returns null, so callers must handle null.
	 */
	public static String getURLBase (Context context){
		
		String BASE_URL = null;
		
		int environment = getEnvironment(context);
		
		if ( environment == Common.ENVIRONMENT_LIVE) {
			
			BASE_URL = context.getString(R.string.BASE_URL_LIVE);
			
		} else if (environment ==  Common.ENVIRONMENT_STAGE) {
			
			BASE_URL = context.getString(R.string.BASE_URL_STAGE);
			
			
		} else if (environment ==  Common.ENVIRONMENT_DEV) {
			
			BASE_URL = context.getString(R.string.BASE_URL_DEV);
			
		}
		
		return BASE_URL;
	}
	
	
	/**
	 * Only the live environment yields a URL here; stage, dev or any other code returns null.
	 */
	public static String getURL (Context context){
		
		String BASE_URL = null;
		
		int environment = getEnvironment(context);
		
		if ( environment == Common.ENVIRONMENT_LIVE) {
			
			BASE_URL = context.getString(R.string.BASE_URL);
			
		} 
		
		return BASE_URL;
	}
	
	
	
	/**
	 * Code 0 gives the live payment base URL, 1 the test one, and any other value null.
	 */
	public static String getURLBaseMultisafepay (Context context){
		
		String BASE_URL = null;
		
		int environment = getEnvironmentMultisafepay(context);
		
		if ( environment == Common.ENVIRONMENT_MULTISAFEPAY_LIVE) {
			
			BASE_URL = context.getString(R.string.BASE_URL_MULTISAFEPAY_LIVE);
			
		} else if (environment ==  Common.ENVIRONMENT_MULTISAFEPAY_TEST) {
			
			BASE_URL = context.getString(R.string.BASE_URL_MULTISAFEPAY_TEST);
			
		} 
		
		return BASE_URL;
	}
	
	/**
	 * This uses the same mapping as getURLBaseMultisafepay, but returns the pay-page resources.
	 */
	public static String getURLPayMultisafepay (Context context){
		
		String BASE_URL = null;
		
		int environment = getEnvironmentMultisafepay(context);
		
		if ( environment == Common.ENVIRONMENT_MULTISAFEPAY_LIVE) {
			
			BASE_URL = context.getString(R.string.BASE_MULTISAFEPAY_LIVE);
			
		} else if (environment ==  Common.ENVIRONMENT_MULTISAFEPAY_TEST) {
			
			BASE_URL = context.getString(R.string.BASE_MULTISAFEPAY_TEST);
		} 
		
		return BASE_URL;
	}
	
	
	/**
	 * This uses the same mapping for the API key; the local BASE_URL holds the key text.
	 */
	public static String getApiKeyMultisafepay (Context context){
		
		String BASE_URL = null;
		
		int environment = getEnvironmentMultisafepay(context);
		
		if ( environment == Common.ENVIRONMENT_MULTISAFEPAY_LIVE) {
			
			BASE_URL = context.getString(R.string.API_KEY_MULTISAFEPAY_LIVE);
			
		} else if (environment ==  Common.ENVIRONMENT_MULTISAFEPAY_TEST) {
			
			BASE_URL = context.getString(R.string.API_KEY_MULTISAFEPAY_TEST);
		} 
		
		return BASE_URL;
	}
	
	
	public static String getRedirectMultisafepay (Context context){
		
		return context.getString(R.string.REDIRECT_MULTISAFEPAY);
	}
	
	
	public static String getCancelMultisafepay (Context context){
		
		return context.getString(R.string.CANCEL_MULTISAFEPAY);
	}
	
	public static String getNotificationMultisafepay (Context context){
		
		return context.getString(R.string.NOTIFICATION_MULTISAFEPAY);
	}
	

	
	
	
	
	
	public static int getEnvironment (Context context){

		return context.getResources().getInteger(R.integer.ENVIRONMENT);
	}
	
	
	/**
	 * This reads the same ENVIRONMENT resource as getEnvironment, so one value drives both: 0
	 * selects live in both, 1 selects stage URLs and test payments, and 2 selects dev URLs with no
	 * payment match, so the payment getters return null.
	 */
	public static int getEnvironmentMultisafepay (Context context){

		return context.getResources().getInteger(R.integer.ENVIRONMENT);
	}
	
	
	
	
	public static String getSenderId (Context context){
		
		
		
		String senderId = null;
		
		int HOST = context.getResources().getInteger(R.integer.HOST);	
		
		
		// HOST 0 returns the first sender ID, 1 the second; any other value leaves the result
		// null.
		if (HOST == 0) {
			
			senderId = Common.SENDER_ID_EMBARGOS;
			
		} else if (HOST == 1) {
			
			senderId = Common.SENDER_ID_ANTICRISIS;
		}
		
		return senderId;
		
		
	}
	
	
	/**
	 * This ignores the context and returns 1 on every call.
	 */
	public static int showTagsProducts (Context context){
		
		return 1;
	}
	
	
	
	public static int showTagsDateProducts (Context context){
		
		return context.getResources().getInteger(R.integer.show_tags_products);
		
			
	}
	
	
	public static int dniRequired (Context context){
		
		return context.getResources().getInteger(R.integer.dni_required);
		
			
	}
	
	
	
	
	public static boolean saveImages (Context context){
		
		boolean save_images = false;
		
		int save_images_value = context.getResources().getInteger(R.integer.save_images);	
		
		// Any nonzero resource value counts as true, e.g. 2 also enables saving.
		if (save_images_value != 0){
			
			save_images = true;
			
		} 
		
		return save_images;
		
			
	}
	
	
	
	/**
	 * Returns true when urlImage has just been added to the pending list and false when it was
	 * already there. If save_images is not exactly 1, the list is left alone and the result is
	 * true. Example: the first call with a URL returns true, and a second call with the same URL
	 * returns false.
	 */
	public static boolean pendingImageContains (Context context, String urlImage){
		
		boolean pendingImage = true;
		
		int save_images_value = context.getResources().getInteger(R.integer.save_images);	
		
		if (save_images_value == 1){
			
			// The static list is created on first use so the contains check below has a list to
			// query.
			if (MainActivity.pendingDownload ==  null){
				
				MainActivity.pendingDownload = new ArrayList<String>();
			} 
			
			// contains compares with equals, so only an identical URL string counts as already
			// pending.
			if (MainActivity.pendingDownload != null && !MainActivity.pendingDownload.contains(urlImage)){
				
				MainActivity.pendingDownload.add(urlImage);
				pendingImage = true;
			} else {
				
				pendingImage = false;
			}
			
		} 
		
		return pendingImage;
	}
	
	
}
