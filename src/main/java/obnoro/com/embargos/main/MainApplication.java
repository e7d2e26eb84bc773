/*
 * Sets up process-wide services once in onCreate: the ActiveAndroid database, the default image
 * loader and the REST client. It keeps them in static fields, so other code reaches them without a
 * Context. It also holds the one alert dialog and the one loading view on screen, each in a static
 * field that show replaces and close clears, plus search result lists shared between screens.
 * checkPlayServicesAndRegId, which MainActivity calls after a login or registration, gets a push
 * registration id once, caches it and sends it to the server from a background thread.
 */
package obnoro.com.embargos.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.rest.service.MultisafepayRestClient;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.RestClient;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.Utils;

/**
 * The application: REST clients, database and image loader set-up, the search results, the app's
 * alert dialog and loading view, and the push registration.
 */
public class MainApplication extends Application {

    /**
     * The key sits in the preferences file named after MainActivity's simple name.
     */
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Set in onCreate; getMultisafepayRestClient builds from it, so it works only after the
     * application has been created.
     */
    private static MainApplication application;
    private static RestClient restClient;
    private static MultisafepayRestClient multisafepayRestClient;

    /**
     * Holds at most one dialog; a new one closes the previous one first.
     */
    private static Dialog customAlertDialog;
    private static View loadingView;

    /**
     * Plain lists shared by the search screens; each screen reads what the last search stored.
     */
    public static List<Product> resultSearchShopList = new ArrayList<Product>();
    public static List<Product> resultSearchOnlineList = new ArrayList<Product>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        restClient = new RestClient(this);
    }

    public static RestClient getRestClient() {
        return restClient;
    }

    /**
     * Made on first use: the dev environment has no Multisafepay URL.
     */
    public static MultisafepayRestClient getMultisafepayRestClient() {
        if (multisafepayRestClient == null) {
            multisafepayRestClient = new MultisafepayRestClient(application);
        }
        return multisafepayRestClient;
    }

    public static void showCustomAlertDialog(Activity activity, String title, String msg, String buttonOk, String buttonCancel) {
        showCustomAlertDialog(activity, title, msg, buttonOk, buttonCancel, null);
    }

    /**
     * OK runs okListener (which closes the dialog itself) or closes it; Cancel, shown only with a
     * label, closes it.
     */
    public static void showCustomAlertDialog(Activity activity, String title, String msg, String buttonOk, String buttonCancel, View.OnClickListener okListener) {
        // Closing first keeps one dialog on screen; otherwise the old dialog would lose its
        // reference and could no longer be closed.
        closeCustomAlertDialog();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        View.OnClickListener closeListener = new View.OnClickListener() {
            public void onClick(View v) {
                closeCustomAlertDialog();
            }
        };
        ((TextView) dialog.findViewById(R.id.customAlertTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.customAlertMsg)).setText(msg);
        TextView ok = (TextView) dialog.findViewById(R.id.customAlertOk);
        ok.setText(buttonOk);
        ok.setOnClickListener(okListener != null ? okListener : closeListener);
        TextView cancel = (TextView) dialog.findViewById(R.id.customAlertCancel);
        cancel.setText(buttonCancel);
        cancel.setOnClickListener(closeListener);
        // A null cancel label hides the button.
        cancel.setVisibility(buttonCancel != null ? View.VISIBLE : View.GONE);
        // Kept before show, so closeCustomAlertDialog can dismiss it from any button.
        customAlertDialog = dialog;
        dialog.show();
    }

    public static void closeCustomAlertDialog() {
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
            // Cleared after dismiss, so a second close call does nothing.
            customAlertDialog = null;
        }
    }

    /**
     * Covers the activity's content with the loading view; only one is shown at a time.
     */
    public static void showCustomLoadingView(Activity activity) {
        // Any earlier loading view is removed first, even one on another activity.
        closeLoadingView(activity, false);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; the view is attached explicitly
        // on the next line.
        loadingView = activity.getLayoutInflater().inflate(R.layout.custom_loading_view, content, false);
        content.addView(loadingView);
    }

    public static void closeLoadingView(Activity activity, boolean flag) {
        if (loadingView != null) {
            // The parent check covers a view already detached, for instance when its activity went
            // away.
            if (loadingView.getParent() != null) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            loadingView = null;
        }
    }

    /**
     * Registers for push when Google Play services are available, keeps the registration id
     * where ServiceHelper.login reads it and sends it to the server.
     */
    public static void checkPlayServicesAndRegId(Activity activity) {
        // Without Play services it returns without registering; the user can still use the app
        // without push.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            Log.i(Utils.TAG, "Google Play services not available");
            return;
        }
        final Context context = activity.getApplicationContext();
        final RequestCallback.RequestListener listener = (RequestCallback.RequestListener) activity;
        // register blocks, so it runs off the main thread
        new Thread(new Runnable() {
            public void run() {
                // The file name comes from MainActivity, although the code runs in the
                // application.
                SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                // An empty value means no id yet; a stored id is reused and only sent again.
                String regId = prefs.getString(PROPERTY_REG_ID, "");
                try {
                    if (regId.length() == 0) {
                        regId = GoogleCloudMessaging.getInstance(context).register(Constants.getSenderId(context));
                        prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
                    }
                    // Sent on every call, even with a cached id; the activity gets the reply on
                    // this worker thread.
                    ServiceHelper.postUsuarioDispositivos(context, regId, listener);
                } catch (IOException e) {
                    // On an IOException nothing is stored, so the next call tries the registration
                    // again.
                    Log.e(Utils.TAG, "Error registering for push : " + e.getMessage());
                }
            }
        }).start();
    }
}
