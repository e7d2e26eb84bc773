/*
 * Shows a two-tab pager, with register at page 0 and login at page 1, and handles the server
 * responses for login, register and Facebook login. onCreateView builds the adapter and the tab
 * strip, and its page listener keeps the tabs' selected state and the static viewSelected in step
 * with the visible page. onResume reads the arguments once to pick a tab, then moves the pager to
 * the tab stored in viewSelected. Because viewSelected is static, that choice is shared by every
 * instance of this fragment. On success the intro is marked as shown and the user is sent to chat
 * or invite friends, depending on opened_from. On failure an alert shows the server's description
 * or a default message.
 */
package obnoro.com.embargos.ui.screens.sectionLoginRegister;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.ui.adapters.SectionsLoginRegisterAdapter;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class LoginRegisterFragment extends Fragment implements MainActivity.OnServerResponseListener {

    /**
     * Argument keys read in onResume. The two tab keys hold booleans and OPENED_FROM holds an int
     * screen tag.
     */
    public static String REGISTER_SELECTED = "register_selected";
    public static String LOGIN_SELECTED = "login_selected";
    public static String OPENED_FROM = "opened_from";

    /**
     * Static, so the last chosen tab is shared by all instances. It stays 0 until a page is
     * selected or an argument sets it, and with 0 onResume leaves the pager on whatever page it
     * shows.
     */
    static int viewSelected;
    /**
     * Tab codes that onResume maps to pages: 1 goes to page 0 and 2 goes to page 1.
     */
    static int viewSelectedRegister = 1;
    static int viewSelectedLogin = 2;

    SectionsLoginRegisterAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Set on the first resume that has arguments, so the arguments are applied once per instance.
     */
    boolean dataLoaded = false;
    /**
     * Stays -1 until the arguments are read, and onSuccess compares it against the chat screen
     * tag.
     */
    int opened_from = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_register_layout, null);

        // getChildFragmentManager exists on this Fragment class only from API 17. Older devices
        // host the pages in this fragment's own manager instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSectionsPagerAdapter = new SectionsLoginRegisterAdapter(getChildFragmentManager(), getActivity());
        } else {
            mSectionsPagerAdapter = new SectionsLoginRegisterAdapter(getFragmentManager(), getActivity());
        }
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Raises the pager above its siblings in the layout's drawing order, and onResume repeats
        // this.
        mViewPager.bringToFront();

        // Final because the page listener below reads it.
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        tabsStrip.setIndicatorColor(getResources().getColor(R.color.white));
        // Once setViewPager has built the tab views, the strip's first child is the LinearLayout
        // holding them. The next lines assume it holds at least two TextViews: they color both
        // white and mark the first tab selected to match page 0.
        tabsStrip.setViewPager(mViewPager);

        ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));

        ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(0).setSelected(true);

        // On every page change this records the tab in viewSelected so onResume can restore it,
        // and moves the selected state from the other tab to the new one.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Exactly two pages are assumed. For page 0 the other tab is index 1, and for page
                // 1 it is index 0, so position plus or minus one always reaches the other tab.
                if (position == 0) {
                    viewSelected = viewSelectedRegister;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position + 1).setSelected(false);
                } else {
                    viewSelected = viewSelectedLogin;
                    ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position - 1).setSelected(false);
                }

                ((LinearLayout) tabsStrip.getChildAt(0)).getChildAt(position).setSelected(true);
                LinearLayout mTabsLinearLayout = ((LinearLayout) tabsStrip.getChildAt(0));

                // Every tab is cast to TextView and given Roboto Medium from the app assets. The
                // font is loaded from assets again for each tab on each page change.
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {

                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    Typeface type = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
                    tv.setTypeface(type);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        // Arguments are only read on the first resume, so a later resume keeps the tab the user
        // picked. Login wins when both flags are set, and with neither set the static value is kept.
        if (!dataLoaded && args != null) {
            dataLoaded = true;

            // Defaults to 0 when the key is absent, which is not the chat screen onSuccess checks for.
            opened_from = args.getInt(OPENED_FROM);
            boolean login_selected = args.getBoolean(LOGIN_SELECTED, false);
            boolean register_selected = args.getBoolean(REGISTER_SELECTED, false);

            if (login_selected) {
                viewSelected = viewSelectedLogin;
            } else if (register_selected) {
                viewSelected = viewSelectedRegister;
            }
        }

        // Refreshes the adapter and re-attaches it if the pager has none, before the page is
        // chosen.
        mSectionsPagerAdapter.notifyDataSetChanged();
        if (mViewPager.getAdapter() == null)
            mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.bringToFront();

        // Register maps to page 0 and login to page 1. Any other value, including the initial 0,
        // leaves the current page.
        if (viewSelected == viewSelectedRegister) {
            mViewPager.setCurrentItem(0);
        } else if (viewSelected == viewSelectedLogin) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles only the register, login and Facebook login services, and ignores every other id.
     */
    @Override
    public void onSuccess(Object response, int idWS) {

        // login and register web services
        if (idWS == Common.WS_GET_USER_REGISTER || idWS == Common.WS_GET_USER_LOGIN || idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK) {

            SharedPreferences prefs;
            prefs = getActivity().getSharedPreferences("userAccessPreferences", Common.PREFERENCES_MODE);
            SharedPreferences.Editor editorPref = prefs.edit();

            // Marks the intro as shown and commits synchronously, so the flag is stored before
            // navigation starts.
            editorPref.putBoolean("user_intro_shown", true);
            editorPref.commit();

            // A caller that opened this screen from the chat screen is sent back there; every other
            // origin goes to invite friends.
            if (opened_from == Common.FRAGMENT_TAG_NUMBER_CHAT) {
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_CHAT);
            } else {
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_INVITE_FRIENDS);
            }

            // Closes the loading view that was opened when the request was sent.
            MainApplication.closeLoadingView(getActivity(), false);
        }
    }

    /**
     * Same handling as the two-argument form. The extra result argument is not read.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result) {

        // login and register web services
        if (idWS == Common.WS_GET_USER_REGISTER || idWS == Common.WS_GET_USER_LOGIN || idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK) {

            SharedPreferences prefs;
            prefs = getActivity().getSharedPreferences("userAccessPreferences", Common.PREFERENCES_MODE);
            SharedPreferences.Editor editorPref = prefs.edit();

            editorPref.putBoolean("user_intro_shown", true);
            editorPref.commit();

            if (opened_from == Common.FRAGMENT_TAG_NUMBER_CHAT) {
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_CHAT);
            } else {
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_INVITE_FRIENDS);
            }

            MainApplication.closeLoadingView(getActivity(), false);
        }
    }

    @Override
    public void onFailure(retrofit.RetrofitError error, int idWS) {

        // Both logins show the same login error. The server's description replaces the default
        // text whenever Utils returns one.
        if (idWS == Common.WS_GET_USER_LOGIN) {
            String title = getString(R.string.login_button_title);
            String msg = getString(R.string.login_error);
            String errorDescription = Utils.getErrorDescription(error);

            if (errorDescription != null) {
                msg = errorDescription;
            }

            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);

            MainApplication.closeLoadingView(getActivity(), false);
        } else if (idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK) {
            String title = getString(R.string.login_button_title);
            String msg = getString(R.string.login_error);
            String errorDescription = Utils.getErrorDescription(error);

            if (errorDescription != null) {
                msg = errorDescription;
            }

            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);

            MainApplication.closeLoadingView(getActivity(), false);
        } else if (idWS == Common.WS_GET_USER_REGISTER) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.register_error_msg);
            String errorDescription = Utils.getErrorDescription(error);

            if (errorDescription != null) {
                msg = errorDescription;
            }

            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);

            MainApplication.closeLoadingView(getActivity(), false);
        }
    }
}
