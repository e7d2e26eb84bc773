/*
 * Shows and saves a user's notification settings: beacon, geofencing and featured switches, a
 * choice between pushing every time or once at a picked time, and one switch per parent category.
 * On each resume a background task reads the parent categories and the values stored in
 * userAccessPreferences, then rebuilds the category rows on the main thread. Views and values live
 * in static fields, so the static saveSettings and the two getCategories methods read whatever the
 * last created view and the row listeners left there. Saving stores values locally and, with a
 * token, sends them to the server, whose reply is answered with an alert.
 */
package obnoro.com.embargos.ui.screens.sectionNotifications;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Categories;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.ui.customViews.CustomNumberPickerDialog;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

/**
 * Acts as a server response listener, but each callback reacts only to the WS_PUT_USER_SETTINGS
 * request id and ignores any other.
 */
public class NotificationsSettingsFragment extends Fragment implements MainActivity.OnServerResponseListener {

    Button btnSaveSettings;
    LinearLayout categoriesContainer;

    /**
     * Parent categories from the last load, one row each. Its size is compared with the checked
     * ids to decide allCategories. It keeps the earlier list, or stays null, when
     * getCategoriesParentList returns null.
     */
    static ArrayList<Categories> listData;

    /**
     * Static so that saveSettings can read them without an instance. They hold the views of the
     * most recently created screen and are null until onCreateView has run.
     */
    static Switch checkboxImportant, checkboxGeofencing, checkboxBeacon;
    static TextView selectorTimePushAt;
    static RadioButton radioPushEvery, radioPushAt;

    /**
     * Each setting is 1 for on and 0 for off. The task loads them, and saveSettings overwrites
     * them from the views before storing.
     */
    static int iBeacon;
    static int geofencing;
    static int pushEvery = 0;
    /**
     * Time selector text as shown, for example "08 : 30"; a stored value of -1 or a blank one is
     * not put back on the selector.
     */
    static String pushAt;
    static int featured;
    static int allCategories;
    static String categoriesValues;

    /**
     * Display names of the checked categories, in check order, kept in sync by each category
     * switch listener. Cleared when the rows are rebuilt, which fill it again.
     */
    static ArrayList<String> listCheckBoxDataString = new ArrayList<String>();
    /**
     * Category ids of the checked categories, in check order. They are sent to the server and
     * joined by getCategoriesSelected. Cleared when the rows are rebuilt, which fill it again.
     */
    static ArrayList<String> listCheckBoxData = new ArrayList<String>(); //for ws
    /**
     * JSON array of objects holding an id, as stored by saveSettings. It is read back to check
     * rows when not all categories are chosen.
     */
    static String categories = null;

    /**
     * Set once the task's results have been applied to the views.
     */
    boolean loadData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notification_setting_layout, null);

        LinearLayout layoutImportant = (LinearLayout)view.findViewById(R.id.layoutImportant);
        LinearLayout layoutCategories = (LinearLayout)view.findViewById(R.id.layoutCategories);
        LinearLayout layoutTime = (LinearLayout)view.findViewById(R.id.layoutTime);
        View lineImportant = view.findViewById(R.id.lineImportant);
        View lineCategories = view.findViewById(R.id.lineCategories);
        View lineTime = view.findViewById(R.id.lineTime);

        // Without a token the important, category and time sections and their divider lines are
        // hidden, and saveSettings then stores only beacon and geofencing.
        String token = User.getTokenAuthorization(getActivity());

        if (token != null) {
            layoutImportant.setVisibility(View.VISIBLE);
            layoutCategories.setVisibility(View.VISIBLE);
            layoutTime.setVisibility(View.VISIBLE);
            lineImportant.setVisibility(View.VISIBLE);
            lineCategories.setVisibility(View.VISIBLE);
            lineTime.setVisibility(View.VISIBLE);
        } else {
            layoutImportant.setVisibility(View.GONE);
            layoutCategories.setVisibility(View.GONE);
            layoutTime.setVisibility(View.GONE);
            lineImportant.setVisibility(View.GONE);
            lineCategories.setVisibility(View.GONE);
            lineTime.setVisibility(View.GONE);
        }

        categoriesContainer = (LinearLayout)view.findViewById(R.id.categoriesContainer);

        // Tapping the time text also selects the at-time option, so a freshly picked time is not
        // left under the every option.
        selectorTimePushAt = (TextView)view.findViewById(R.id.selectorTime);
        selectorTimePushAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioPushEvery.setChecked(false);
                radioPushAt.setChecked(true);
                showNumberPickerDialog();
            }
        });

        btnSaveSettings = (Button)view.findViewById(R.id.btnSaveSettings);
        btnSaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings(getActivity());
            }
        });

        checkboxImportant = (Switch)view.findViewById(R.id.checkboxImportant);
        checkboxGeofencing = (Switch)view.findViewById(R.id.checkboxGeofencing);
        checkboxBeacon = (Switch)view.findViewById(R.id.checkboxBeacon);
        radioPushEvery = (RadioButton)view.findViewById(R.id.radioTimeAlways);
        radioPushAt = (RadioButton)view.findViewById(R.id.radioTimeOnce);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the rows are rebuilt each time the screen comes back, which is
        // why onPostExecute empties the container and both lists first.
        AsyncTask initDataAsyncTask = new initDataAsyncTask();
        initDataAsyncTask.execute();
    }

    public class initDataAsyncTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... arg0) {
            // Read off the main thread; a null result keeps any earlier listData.
            List<Categories> categoriesList = Categories.getCategoriesParentList();
            if (categoriesList != null) {
                listData = new ArrayList<Categories>(categoriesList);
            }

            // Each default of 1 means the option is on when nothing has been saved yet, including
            // pushEvery and allCategories. A screen left meanwhile has nothing to load.
            Activity activity = getActivity();
            if (activity == null) return false;
            SharedPreferences prefs = activity.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
            iBeacon = prefs.getInt("user_settings_ibeacon", 1);
            pushEvery = prefs.getInt("user_settings_pushEvery", 1);
            featured = prefs.getInt("user_settings_featured", 1);
            pushAt = prefs.getString("user_settings_pushAt", null);
            geofencing = prefs.getInt("user_settings_geofencing", 1);
            allCategories = prefs.getInt("user_settings_allCategories", 1);
            categories = prefs.getString("user_settings_categories", null);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result or a detached fragment leaves the views unchanged.
            if (!result || getActivity() == null) return;
            loadData = true;

            JSONArray jsonArrayCategories = null;

            if (listData != null) {

                // Clears the rows built on an earlier resume, and the ids checked in them, before
                // adding new ones.
                categoriesContainer.removeAllViews();
                listCheckBoxData.clear();
                listCheckBoxDataString.clear();

                // A malformed stored string is only logged. The array then stays null, so no row
                // is checked when not all categories are chosen.
                if (categories != null) {
                    try {
                        jsonArrayCategories = new JSONArray(categories);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (Categories item : listData) {
                    if (item != null) {
                        View childItem = getActivity().getLayoutInflater().inflate(R.layout.notification_settings_categories_list_item, null);

                        TextView textCategoriesSettings = (TextView) childItem.findViewById(R.id.textCategoriesSettings);
                        textCategoriesSettings.setText(item.name);

                        Switch checkbox = (Switch) childItem.findViewById(R.id.checkbox);
                        // Turned off before the listener is attached, so only the checks made
                        // below reach the listener.
                        checkbox.setChecked(false);
                        // Keeps both static lists in step with the switch. The contains checks
                        // stop duplicates when the same state is set twice, and remove with a
                        // String drops the matching value, not an index.
                        checkbox.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!listCheckBoxData.contains(item.id)) { listCheckBoxData.add(item.id); }

                                    if (!listCheckBoxDataString.contains(item.name)) { listCheckBoxDataString.add(item.name); }
                                } else {
                                    if (listCheckBoxData.contains(item.id)) { listCheckBoxData.remove(item.id); }

                                    if (listCheckBoxDataString.contains(item.name)) { listCheckBoxDataString.remove(item.name); }
                                }
                            }
                        });

                        // Because the listener is already attached, these checks fill
                        // listCheckBoxData. With allCategories at 1 every row is checked and the
                        // stored array is ignored. Otherwise a row is checked when its id matches
                        // one in the stored array; for example, a stored [{"id":3}] checks only
                        // the row whose id is "3", since getString turns the number into text.
                        if (allCategories == 1) {
                            checkbox.setChecked(true);
                        } else {
                            if (jsonArrayCategories != null) {
                                for (int i = 0; i < jsonArrayCategories.length(); i++) {

                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = jsonArrayCategories.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String id = null;
                                    try {
                                        id = jsonObject.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (id != null && item.id != null && item.id.equals(id)) {
                                        checkbox.setChecked(true);
                                    }
                                }
                            }
                        }

                        categoriesContainer.addView(childItem);
                    }
                }
            }

            checkboxBeacon.setChecked((iBeacon == 1)? true : false);
            checkboxGeofencing.setChecked((geofencing == 1)? true : false);
            checkboxImportant.setChecked((featured == 1)? true : false);

            // Any stored pushEvery other than 1 selects the at-time option.
            if (pushEvery == 1) {
                radioPushEvery.setChecked(true);
                radioPushAt.setChecked(false);
            } else {
                radioPushEvery.setChecked(false);
                radioPushAt.setChecked(true);
            }
            // For -1 or a blank value the selector keeps the text it has from the layout.
            if (pushAt != null) {
                if (!pushAt.equals("-1") && pushAt.trim().length() > 0) {
                    selectorTimePushAt.setText(pushAt);
                }
            }
        }
    }

    /**
     * Static and driven by the static views, so onCreateView must have run first. With a token it
     * builds the JSON body, stores every value and sends the request. Without one it stores only
     * beacon and geofencing and shows a toast at once, with no server call.
     */
    public static void saveSettings(Activity activity) {

        String token = User.getTokenAuthorization(activity);
        if (token != null) {
            iBeacon = (checkboxBeacon.isChecked())? 1: 0;
            geofencing = (checkboxGeofencing.isChecked())? 1: 0;
            featured = (checkboxImportant.isChecked())? 1: 0;
            pushEvery = 0;
            if (radioPushEvery.isChecked()) {
                pushEvery = 1;
            } else {
                pushEvery = 0;
            }
            pushAt = selectorTimePushAt.getText().toString();
            allCategories = 1;

            JsonObject bodySettings = new JsonObject();
            // iBeacon is sent as a boolean, while geofencing, pushEvery and featured are sent as
            // the numbers 0 or 1.
            bodySettings.addProperty("iBeacon", (iBeacon == 1)? true : false);
            bodySettings.addProperty("geofencing", geofencing);
            bodySettings.addProperty("pushEvery", pushEvery);

            String pushAtValue = pushAt;
            // Colons are removed only from the value that is sent. The stored pushAt keeps them,
            // so the selector can show the same text again on the next load.
            if (pushAt.contains(":")) {
                pushAtValue = pushAt.replace(":","");
            }
            bodySettings.addProperty("pushAt", pushAtValue);

            bodySettings.addProperty("featured", featured);

            JsonArray jsonArray = new JsonArray();
            // Ids are parsed as integers so the array holds numbers; for example, checked ids "3"
            // then "7" become [{"id":3},{"id":7}], in the order the rows were checked.
            for (String categoryID : listCheckBoxData) {
                if (categoryID != null) {
                    JsonObject bodyCategory = new JsonObject();
                    bodyCategory.addProperty("id", Integer.parseInt(categoryID));
                    jsonArray.add(bodyCategory);
                }
            }

            // The allCategories value of 1 set earlier is replaced here. It becomes 1 only when
            // the number of checked ids equals the number of parent categories, for example 5 of
            // 5.
            if (listData != null && listCheckBoxData != null && (listCheckBoxData.size() == listData.size())) {
                allCategories = 1;
            } else {
                allCategories = 0;
            }

            // Stored as sent, so when nothing is checked no row is checked on the next load.
            if (jsonArray != null) {
                categories = String.valueOf(jsonArray);
            }
            bodySettings.add("categories", jsonArray);

            bodySettings.addProperty("allCategories", allCategories);

            // The loading view is closed in onSuccess or onFailure, only for WS_PUT_USER_SETTINGS.
            MainApplication.showCustomLoadingView(activity);

            // commit writes synchronously before the request starts, so the values stay stored
            // whatever the server replies.
            SharedPreferences prefs = activity.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_settings_ibeacon", iBeacon);
            editor.putInt("user_settings_pushEvery", pushEvery);
            editor.putInt("user_settings_featured", featured);
            editor.putString("user_settings_pushAt", pushAt);
            editor.putInt("user_settings_geofencing", geofencing);
            editor.putInt("user_settings_allCategories", allCategories);
            editor.putString("user_settings_categories", categories);
            editor.commit();

            // The activity is cast to a request listener and receives the reply.
            ServiceHelper.userSettings(activity, bodySettings, (RequestCallback.RequestListener)activity);
        } else {

            // Without a token only these two switches are read and stored; the other stored
            // settings are left as they were.
            iBeacon = ((checkboxBeacon.isChecked())? 1: 0);
            geofencing = ((checkboxGeofencing.isChecked())? 1: 0);

            SharedPreferences prefs = activity.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_settings_ibeacon", iBeacon);
            editor.putInt("user_settings_geofencing", geofencing);
            editor.commit();

            String msg = activity.getString(R.string.notification_msg_ok);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the picker through Utils. On OK it writes the picked hour, " : ", and the picked
     * minute into the selector; nothing is stored until saveSettings runs. If Utils returns null,
     * no dialog is shown.
     */
    public void showNumberPickerDialog() {

        String title = getString(R.string.notification_time_once_day_hour);
        String buttonOK = getString(R.string.common_ok);
        final String buttonCancel = getString(R.string.common_cancel);

        final CustomNumberPickerDialog customNumberPickerDialog = Utils.createCustomNumberPickerDialog(getActivity(), title, buttonOK, buttonCancel);


        if (customNumberPickerDialog != null) {

            customNumberPickerDialog.setOnClickOk(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customNumberPickerDialog.dismiss();

                    NumberPicker numberPicker1 = (NumberPicker)customNumberPickerDialog.findViewById(R.id.numberPicker1);
                    int value1 = numberPicker1.getValue();
                    String valueString1 = customNumberPickerDialog.getHourByValue(value1);

                    NumberPicker numberPicker2 = (NumberPicker)customNumberPickerDialog.findViewById(R.id.numberPicker2);
                    int value2 = numberPicker2.getValue();
                    String valueString2 = customNumberPickerDialog.getMinuteByValue(value2);

                    selectorTimePushAt.setText(valueString1 + " : " + valueString2);
                }
            });

            customNumberPickerDialog.setOnClickCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customNumberPickerDialog.dismiss();
                }
            });

            customNumberPickerDialog.show();
        }
    }

    /**
     * Joins the checked ids with commas in check order; for example, ids 3 and 7 give "3,7". With
     * none checked it returns an empty string, never null.
     */
    public static String getCategoriesSelected() {
        String listCategoriesSelected = null;
        for (String catSelected : listCheckBoxData) {
            if (listCategoriesSelected == null) {
                listCategoriesSelected = catSelected;
            } else {
                listCategoriesSelected += ("," + catSelected);
            }
        }

        if (listCategoriesSelected == null) { listCategoriesSelected = ""; }

        return listCategoriesSelected;
    }

    /**
     * Same join over the display names of the checked rows, for example "A,B", or an empty string
     * when none is checked.
     */
    public static String getCategoriesStringSelected() {
        String listCategoriesSelected = null;
        for (String catSelected : listCheckBoxDataString) {
            if (listCategoriesSelected == null) {
                listCategoriesSelected = catSelected;
            } else {
                listCategoriesSelected += ("," + catSelected);
            }
        }

        if (listCategoriesSelected == null) { listCategoriesSelected = ""; }

        return listCategoriesSelected;
    }

    /**
     * Empty public constructor, which the platform needs to recreate the fragment.
     */
    public NotificationsSettingsFragment() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The response itself is not read: any success for this request shows the same ok message.
     */
    @Override
    public void onSuccess(Object response, int idWS) {
        if (idWS == Common.WS_PUT_USER_SETTINGS) {
            String title = getString(R.string.notification_title);
            String msg = getString(R.string.notification_msg_ok);
            String buttonOK = getString(R.string.common_ok);
            MainApplication.closeLoadingView(getActivity(), false);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }

    /**
     * Same handling as the two-argument form; the result object is ignored as well.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result) {
        if (idWS == Common.WS_PUT_USER_SETTINGS) {
            String title = getString(R.string.notification_title);
            String msg = getString(R.string.notification_msg_ok);
            String buttonOK = getString(R.string.common_ok);
            MainApplication.closeLoadingView(getActivity(), false);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }

    @Override
    public void onFailure(RetrofitError error, int idWS) {
        if (idWS == Common.WS_PUT_USER_SETTINGS) {
            String title = getString(R.string.notification_title);
            String msg = getString(R.string.notification_msg_error);

            String errorDescription = Utils.getErrorDescription(error);
            if (errorDescription != null) { msg = errorDescription; }

            String buttonOK = getString(R.string.common_ok);
            MainApplication.closeLoadingView(getActivity(), false);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }
}
