/*
 * Runs the app's single-activity shell. On a fresh start it asks ServiceHelper for all data, opens
 * home or intro and handles a tapped push; after that, screens are swapped into the content frame
 * by switchContent, while refreshActionBar sets the title and buttons by screen number. Every
 * ServiceHelper reply lands in one of the three RequestListener methods, which first forward it to
 * the fragment in the content frame and then do the activity's own follow-up: drawer user,
 * socials, geofences or notification detail. The static instance and appContext let services reach
 * the live activity from worker threads. Geofences are registered only after the data reply,
 * through a GoogleApiClient whose onConnected adds them.
 */
package obnoro.com.embargos.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obnoro.com.embargos.R;
import obnoro.com.embargos.geofencing.GeofenceTransitionsIntentService;
import obnoro.com.embargos.model.NamedGeofence;
import obnoro.com.embargos.model.Social;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.adapters.DrawerChildItem;
import obnoro.com.embargos.ui.adapters.DrawerItem;
import obnoro.com.embargos.ui.adapters.ExpandableListAdapter;
import obnoro.com.embargos.ui.screens.sectionLegalContent.LegalContentDetailFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationDetailFragment;
import obnoro.com.embargos.ui.screens.sectionNotifications.NotificationsSettingsFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchFragment;
import obnoro.com.embargos.ui.screens.sectionSearch.SearchResultsFragment;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.GeofencingUtils;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

/**
 * The launcher and the only activity: hosts every screen in its content frame, the drawer and the
 * action bar, receives every ServiceHelper result and hands it to the screen shown, registers the
 * shops' geofences and runs the Facebook sign-in, invite and share flows.
 */
public class MainActivity extends Activity implements RequestCallback.RequestListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The same three calls as RequestCallback.RequestListener; every screen implements it and
     * gets the results through the activity.
     */
    public interface OnServerResponseListener {
        /**
         * The screen gets this call before the activity does its own follow-up for the same idWS,
         * so a login screen sees its reply before the drawer's user is refreshed.
         */
        void onSuccess(Object response, int idWS);
        /**
         * For the geofence and iBeacon notification replies, result is the Bundle that the
         * activity then opens as the notification detail screen.
         */
        void onSuccess(Object response, int idWS, Object result);
        /**
         * error can be null: a failed Facebook sign-in is reported through this call with no
         * RetrofitError.
         */
        void onFailure(RetrofitError error, int idWS);
    }

    // Bundle keys of the geofence / iBeacon replies (24, 25); the notification goes under the key
    // the notification detail reads, so the bundle opens screen 23 as it is.
    public static final String NOTIFICATION = NotificationDetailFragment.ITEM_SELECTED;
    public static final String IBEACON = "ibeacon";
    public static final String GEOFENCE = "geofence";

    /**
     * Wrapped by Collections.synchronizedList, so single add or remove calls from different
     * threads are serialized; iterating over it still needs a synchronized block on the list.
     */
    public static List<String> pendingDownload = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Title of each screen, by screen number; 13, 18 take their text from the screen.
     */
    static final int[] TITLES = {R.string.app_name_actionbar, R.string.app_name_actionbar,
            R.string.login_register_title, R.string.forgot_pass_title, R.string.drawer_item_notifications,
            R.string.drawer_item_invite_friends, R.string.drawer_item_socials, R.string.drawer_item_location,
            R.string.drawer_item_legal, R.string.drawer_item_chats, R.string.profile_actionbar_title,
            R.string.drawer_item_location, R.string.app_name_actionbar, R.string.drawer_item_legal,
            R.string.profile_address_title, R.string.profile_address_title, R.string.drawer_item_chats,
            R.string.main_search_title, R.string.search_results_title, R.string.add_comment_actionbar_title,
            R.string.buy_product, R.string.buy_product, R.string.notification_title,
            R.string.drawer_item_notifications};

    // The live activity is the listener of the requests the services (push, geofence) start from their
    // worker threads; the application context stays for them when no activity is alive.
    static MainActivity instance;
    /**
     * Outlives the activity, so the static background requests below can still run when instance
     * is null; they then pass that null instance as listener.
     */
    static Context appContext;

    DrawerLayout drawerLayout;
    ExpandableListView drawerList;
    ExpandableListAdapter drawerAdapter;
    /**
     * Drawer rows keyed by group position 0 to 7, in the order of the labels in initDrawer. The
     * same position is what switchToFragmentFromMenu and updatePendingNotification receive.
     */
    SparseArray<DrawerItem> groups = new SparseArray<DrawerItem>();
    TextView titleView;
    /**
     * Shown or hidden per screen by refreshActionBar; the menu button is not kept because it is
     * never hidden.
     */
    View searchButton, closeButton, settingsButton, saveButton;

    CallbackManager callbackManager;
    /**
     * Built again by each registerGeofences run that has fences and permission; onConnected uses
     * it with the geofences list of that same run.
     */
    GoogleApiClient googleApiClient;
    List<Geofence> geofences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before the action bar, the drawer and the data request, so static helpers and early
        // replies already find this activity.
        instance = this;
        appContext = getApplicationContext();

        initActionBar();
        initDrawer();

        // Must exist before the login callback is registered. onActivityResult forwards results to
        // it; without that, the Facebook login result never reaches the callback below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Final because the asynchronous profile callback below reads the same token.
                final AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The token and id are stored even when the profile request failed and
                        // object is null. The profile fields are written only when JSON came back,
                        // each as null when the key is absent.
                        SharedPreferences.Editor editor = getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).edit();
                        editor.putString("user_facebook_token", accessToken.getToken());
                        editor.putString("user_facebook_id", accessToken.getUserId());
                        if (object != null) {
                            editor.putString("user_facebook_username", object.optString("name", null));
                            editor.putString("user_facebook_email", object.optString("email", null));
                            editor.putString("user_facebook_gender", object.optString("gender", null));
                            editor.putString("user_facebook_birthday", object.optString("birthday", null));
                        }
                        // commit writes synchronously, so the stored Facebook data are in place
                        // before the server login starts.
                        editor.commit();
                        // The reply 2 goes to the screen that asked (login/register or invite)
                        loginUserFacebook(MainActivity.this, accessToken.getToken(), accessToken.getUserId());
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Reported like a failed server login, so the screen in front handles both cases
                // through one onFailure path.
                MainActivity.this.onFailure(null, Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK);
            }
        });

        // Only on a fresh start: after a re-creation the fragment manager restores the content
        // fragment itself, so only the action bar is redrawn for ScreenNavigator.currentFragment.
        if (savedInstanceState == null) {
            ServiceHelper.getAllData(this, this);
            // Example: a first launch, before the intro has been shown, opens the intro screen;
            // later launches open home.
            ScreenNavigator.switchToFragment(this, Utils.isIntroShown(this) ? Common.FRAGMENT_TAG_NUMBER_HOME : Common.FRAGMENT_TAG_NUMBER_INTRO);
            // A launch from a tapped push carries its extras in the starting intent.
            openPush(getIntent());
        } else {
            refreshActionBar(ScreenNavigator.currentFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Push taps that reuse the running activity arrive here instead of in onCreate.
        openPush(intent);
    }

    /**
     * A tapped chat push opens the conversations (or login first), as the drawer's chat row does.
     */
    void openPush(Intent intent) {
        // equals is called on the constant, so an intent without a type extra does nothing.
        if ("chat".equals(intent.getStringExtra("type"))) {
            ScreenNavigator.switchToFragmentFromMenu(this, Common.DRAWER_ITEM_CHAT);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this object, so a newer MainActivity created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login and dialogs back to the SDK, which then calls
        // the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Home, and a first screen without a back target, leave the app
        if (ScreenNavigator.currentFragment == Common.FRAGMENT_TAG_NUMBER_HOME || ScreenNavigator.previousFragment == -1) {
            super.onBackPressed();
        } else {
            // Any other screen goes back to ScreenNavigator.previousFragment instead of closing
            // the activity.
            ScreenNavigator.switchToPreviousFragment(this);
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    /* ACTION BAR - DRAWER - CONTENT
    /* -------------------------------------------------------------------------------------------*/
    void initActionBar() {
        // Inflated without a parent; setCustomView attaches it with MATCH_PARENT in both
        // directions.
        View bar = getLayoutInflater().inflate(R.layout.main_actionbar, null);
        ActionBar actionBar = getActionBar();
        // With home and title hidden, the custom bar is the only content of the action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        titleView = (TextView) bar.findViewById(R.id.main_title);
        searchButton = bar.findViewById(R.id.main_search);
        closeButton = bar.findViewById(R.id.main_close);
        settingsButton = bar.findViewById(R.id.main_settings);
        saveButton = bar.findViewById(R.id.main_save);

        // One listener serves all five buttons and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.main_menu) {
                    if (drawerLayout.isDrawerOpen(drawerList)) {
                        drawerLayout.closeDrawer(drawerList);
                    } else {
                        drawerLayout.openDrawer(drawerList);
                    }
                } else if (id == R.id.main_search) {
                    // Home opens the search screen; on the search screen it runs the search
                    if (ScreenNavigator.currentFragment == Common.FRAGMENT_TAG_NUMBER_SEARCH) {
                        SearchFragment.searchProducts(MainActivity.this, false);
                    } else {
                        ScreenNavigator.switchToFragment(MainActivity.this, Common.FRAGMENT_TAG_NUMBER_SEARCH);
                    }
                } else if (id == R.id.main_close) {
                    // Closing the results is left to the results screen, which decides where to
                    // go.
                    SearchResultsFragment.closeFragment(MainActivity.this);
                } else if (id == R.id.main_settings) {
                    ScreenNavigator.switchToFragment(MainActivity.this, Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_SETTINGS);
                } else if (id == R.id.main_save) {
                    // Saving belongs to the notification settings screen; the bar only shows its
                    // button there.
                    NotificationsSettingsFragment.saveSettings(MainActivity.this);
                }
            }
        };
        // The menu button is wired here because no field keeps it.
        bar.findViewById(R.id.main_menu).setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        settingsButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
    }

    /**
     * Title and buttons of screen fragmentNumber: search on home (0) and search (17), close on the
     * search results (18), settings on notifications (4), save on the notification settings (22).
     */
    void refreshActionBar(int fragmentNumber) {
        String title = null;
        // The legal detail and search results show text held in static fields of those screens; a
        // null there falls back to TITLES.
        if (fragmentNumber == Common.FRAGMENT_TAG_NUMBER_LEGAL_DETAIL) {
            title = LegalContentDetailFragment.title;
        } else if (fragmentNumber == Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS) {
            title = SearchResultsFragment.searchSelected;
        }
        if (title == null) {
            // The range check keeps an out-of-table number from throwing. Example: screen 17 shows
            // main_search_title, while 24 or -1 shows the app name.
            title = getString(fragmentNumber >= 0 && fragmentNumber < TITLES.length ? TITLES[fragmentNumber] : R.string.app_name_actionbar);
        }
        titleView.setText(title);
        // Each button is set both ways on every call, so buttons of the previous screen disappear.
        searchButton.setVisibility(fragmentNumber == Common.FRAGMENT_TAG_NUMBER_HOME || fragmentNumber == Common.FRAGMENT_TAG_NUMBER_SEARCH ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(fragmentNumber == Common.FRAGMENT_TAG_NUMBER_SEARCH_RESULTS ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(fragmentNumber == Common.FRAGMENT_TAG_NUMBER_NOTIFICATIONS ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(fragmentNumber == Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_SETTINGS ? View.VISIBLE : View.GONE);
    }

    /**
     * Casts the given activity, so callers must pass a MainActivity.
     */
    public static void refreshActionBarCustomize(int fragmentNumber, Activity activity) {
        ((MainActivity) activity).refreshActionBar(fragmentNumber);
    }

    /**
     * Changes only the title text, leaving the buttons as they are, and does nothing while no
     * activity is alive. Views must be touched on the UI thread, so callers must be on it.
     */
    public static void actionBarCustomize(String title) {
        if (instance != null) {
            instance.titleView.setText(title);
        }
    }

    void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerList = (ExpandableListView) findViewById(R.id.main_drawer);
        // The array order fixes the drawer positions: 0 login through 7 chats, matching the keys
        // of groups.
        int[] labels = {R.string.drawer_item_login, R.string.drawer_item_home, R.string.drawer_item_notifications,
                R.string.drawer_item_invite_friends, R.string.drawer_item_socials, R.string.drawer_item_location,
                R.string.drawer_item_legal, R.string.drawer_item_chats};
        for (int i = 0; i < labels.length; i++) {
            groups.put(i, new DrawerItem(getString(labels[i])));
        }
        // The adapter shows the stored user; onSuccess swaps it after a login or user reply.
        drawerAdapter = new ExpandableListAdapter(this, groups, User.getUser(this));
        drawerList.setAdapter(drawerAdapter);
        // Fills the socials row from the current Social list right away, before the data reply
        // refreshes it.
        loadSocials();

        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The row's position is passed as the menu item number.
                ScreenNavigator.switchToFragmentFromMenu(MainActivity.this, groupPosition);
                // The socials row also expands to its links
                return false;
            }
        });
        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                DrawerChildItem item = (DrawerChildItem) drawerAdapter.getChild(groupPosition, childPosition);
                // The email row gets mailto: in front so a mail app opens it; every other row's
                // url is opened as it is.
                String url = item.position == Common.DRAWER_ITEM_EMAIL ? "mailto:" + item.url : item.url;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * The socials row's children: the links of the Social table, by position.
     */
    void loadSocials() {
        // Cleared first, so a reload after the data reply replaces the links instead of adding
        // duplicates.
        List<DrawerChildItem> children = groups.get(Common.DRAWER_ITEM_SOCIAL).children;
        children.clear();
        String[] names = getResources().getStringArray(R.array.socials_names);
        for (Social item : Social.getListSocial()) {
            // Each link's label is resolved with the socials_names array.
            children.add(new DrawerChildItem(item.position, item.label(names), R.drawable.drawer_item_socials, item.content));
        }
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Badge of a drawer row (2 notifications, 7 chat); the count decides, 0 hides it.
     */
    public static void updatePendingNotification(final int drawerGroup, boolean pending, final int count) {
        // Copied once into a local, so the runnable works on the same activity even if instance
        // changes or becomes null before it runs.
        final MainActivity activity = instance;
        if (activity != null) {
            // Callers include the push and geofence services' threads; the adapter may only change
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.groups.get(drawerGroup).setPendingNotification(count);
                    activity.drawerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void switchContent(Fragment fragment, int fragmentNumber, boolean openMenu) {
        // commitAllowingStateLoss lets a reply that arrives after onSaveInstanceState still switch
        // screens. The cost is that this change is not kept in the saved state.
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
        refreshActionBar(fragmentNumber);
        // Screens reached from the drawer can ask to reopen it; all others close it.
        if (openMenu) {
            drawerLayout.openDrawer(drawerList);
        } else {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    /* SERVER RESPONSES
    /* -------------------------------------------------------------------------------------------*/
    OnServerResponseListener screen() {
        // Replies go to whatever fragment fills the content frame now, not to the one that sent
        // the request. A reply that arrives after the user moved on reaches the new screen, which
        // can ignore that idWS.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_content);
        // A fragment that is not attached gets nothing, so it never touches views or its activity
        // while detached.
        if (fragment instanceof OnServerResponseListener && fragment.isAdded()) {
            return (OnServerResponseListener) fragment;
        }
        return null;
    }

    @Override
    public void onSuccess(Object response, int idWS) {
        OnServerResponseListener screen = screen();
        if (screen != null) {
            screen.onSuccess(response, idWS);
        }
        // After a login, a registration or a user refresh, the drawer header shows the stored
        // user. Only the first three replies start the push registration; a plain user refresh
        // does not.
        if (idWS == Common.WS_GET_USER_LOGIN || idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK || idWS == Common.WS_GET_USER_REGISTER || idWS == Common.WS_GET_USER) {
            drawerAdapter.setUser(User.getUser(this));
            if (idWS != Common.WS_GET_USER) {
                MainApplication.checkPlayServicesAndRegId(this);
            }
        } else if (idWS == Common.WS_GET_SOCIAL_CONTENT) {
            // Social content replaces the socials row's links.
            loadSocials();
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        OnServerResponseListener screen = screen();
        if (screen != null) {
            screen.onSuccess(response, idWS, result);
        }
        // Each full data reply reloads the socials and rebuilds the geofences from the data just
        // received.
        if (idWS == Common.WS_GET_DATA_CONTENT) {
            // data: socials and shops
            loadSocials();
            registerGeofences();
        } else if ((idWS == Common.WS_GET_NOTIFICATIONS_GEOFENCING || idWS == Common.WS_GET_NOTIFICATIONS_IBEACON) && result instanceof Bundle) {
            // the notification of the shop / iBeacon
            ScreenNavigator.switchToFragment(this, Common.FRAGMENT_TAG_NUMBER_NOTIFICATION_DETAIL, (Bundle) result);
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
        // Failures have no follow-up of their own; only the screen in front sees them.
        OnServerResponseListener screen = screen();
        if (screen != null) {
            screen.onFailure(error, idWS);
        }
    }

    /* -------------------------------------------------------------------------------------------*/
    /* GEOFENCES
    /* -------------------------------------------------------------------------------------------*/
    static boolean geofencingAllowed(Context context) {
        // A missing setting counts as 1, so geofencing stays on until the user turns it off; any
        // other stored value turns it off.
        return context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).getInt("user_settings_geofencing", 1) == 1;
    }

    /**
     * Stores every shop geofence for GeofenceTransitionsIntentService (once per id: the list has
     * each shop twice) and registers them when the settings allow it.
     */
    void registerGeofences() {
        // Cleared first, so shops gone from the new data lose their stored entry.
        SharedPreferences.Editor editor = getSharedPreferences(Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE).edit().clear();
        Gson gson = new Gson();
        // Example: shops with ids A, A, B give two stored entries and two geofences; items with a
        // null id are skipped.
        Set<String> ids = new HashSet<String>();
        geofences = new ArrayList<Geofence>();
        for (NamedGeofence item : GeofencingUtils.getListShopsGeofencings()) {
            if (item.id != null && ids.add(item.id)) {
                // Stored under the same id that becomes the fence's request id, so a triggered
                // fence can be matched back to its shop.
                editor.putString(item.id, gson.toJson(item));
                geofences.add(new Geofence.Builder()
                        .setRequestId(item.id)
                        .setCircularRegion(item.latitude, item.longitude, item.radius)
                        .setExpirationDuration((long) Common.GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build());
            }
        }
        // Committed before registration, so the stored shops exist by the time a transition fires.
        editor.commit();

        // With no fences or with the setting off, no client is built and onConnected never runs.
        if (!geofences.isEmpty() && geofencingAllowed(this)) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // connect is asynchronous; the fences are added in onConnected.
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // INITIAL_TRIGGER_ENTER also fires at once for fences the device is already inside.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        // The same request code and FLAG_UPDATE_CURRENT give the same PendingIntent on every run,
        // so repeated registrations all point at the one service intent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, GeofenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The service receives each ENTER transition through this pending intent.
        LocationServices.GeofencingApi.addGeofences(googleApiClient, request, pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /* -------------------------------------------------------------------------------------------*/
    /* BACKGROUND REQUESTS (called from the push and geofence services' worker threads and the beacon receiver)
    /* -------------------------------------------------------------------------------------------*/
    public static void getNotificationsGeofence(String shopId) {
        // Runs on the caller's thread and uses appContext, so it works with no activity alive; the
        // user's geofencing setting still gates it.
        if (appContext != null && geofencingAllowed(appContext)) {
            // The shop id goes in the fourth argument and the beacon id stays null; the beacon
            // request below swaps them.
            ServiceHelper.getNotificationList(appContext, "", null, shopId, true, instance);
        }
    }

    public static void getNotificationsBeacon(String beaconId) {
        // The same default-on rule as geofencing, read from user_settings_ibeacon.
        if (appContext != null && appContext.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).getInt("user_settings_ibeacon", 1) == 1) {
            ServiceHelper.getNotificationList(appContext, "", beaconId, null, false, instance);
        }
    }

    public static void messages(String channel, String dir, String since, String count) {
        // Unlike the notification requests, this does not check appContext, so it assumes a
        // MainActivity has already been created in this process.
        ServiceHelper.messages(appContext, channel, dir, since, count, instance);
    }

    public static void conversations() {
        ServiceHelper.conversations(appContext, false, instance);
    }

    /* -------------------------------------------------------------------------------------------*/
    /* FACEBOOK
    /* -------------------------------------------------------------------------------------------*/
    public static void loginUserFacebook(Activity activity, String accessTokenFacebook, String clientId) {
        // The loading view covers the activity before the server login starts.
        MainApplication.showCustomLoadingView(activity);
        // The activity must implement RequestListener: the reply comes back to it and is forwarded
        // to the screen in front.
        ServiceHelper.authFacebook(activity, null, accessTokenFacebook, null, (RequestCallback.RequestListener) activity);
    }

    /**
     * A null img leaves the share without an image; every share links to the app link URL.
     */
    static ShareLinkContent linkContent(Context context, String title, String msg, String img) {
        return new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(msg)
                .setContentUrl(Uri.parse(context.getString(R.string.main_app_link_url)))
                .setImageUrl(img != null ? Uri.parse(img) : null)
                .build();
    }

    /**
     * Shares the app on the user's Facebook wall.
     */
    public static void shareContent(Context context, Activity activity) {
        // The app share uses the fixed subject and text, with no image.
        shareContent(context, activity, context.getString(R.string.app_share_subject), context.getString(R.string.app_share_body_plain_text), null);
    }

    /**
     * Shares a product on Facebook (the caller tracks the event).
     */
    public static void shareContent(Context context, Activity activity, String title, String msg, String img) {
        ShareDialog.show(activity, linkContent(context, title, msg, img));
    }

    public static void inviteFriendsMessageFacebook(Context context, Activity activity) {
        MessageDialog.show(activity, linkContent(context, context.getString(R.string.app_share_subject), context.getString(R.string.app_share_body_plain_text), null));
        // The event is tracked once the dialog is shown, whatever the user then does in it.
        trackEvent(activity, Common.eventInviteFacebook);
    }

    public static void inviteAPPFriendsFacebook(Context context, Activity activity) {
        AppInviteDialog.show(activity, new AppInviteContent.Builder().setApplinkUrl(context.getString(R.string.main_app_link_url)).build());
        trackEvent(activity, Common.eventInviteFacebookUseApp);
    }

    static void trackEvent(Activity activity, String event) {
        // Only a signed-in user, one with a stored token, sends tracking events; the activity must
        // be a RequestListener.
        if (User.getTokenUser(activity) != null) {
            ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
        }
    }
}
