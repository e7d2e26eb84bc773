/*
 * Logs the user in either with email and password or through Facebook. The login button passes the
 * typed fields to loginUser, which validates them and, when they are valid, sends
 * ServiceHelper.login with the activity as listener and shows a loading view. The
 * WS_GET_USER_LOGIN response then arrives through onSuccess or onFailure: success stores
 * user_intro_shown and opens home, while failure shows an alert. The Facebook button reuses stored
 * Facebook credentials when both are present and otherwise starts the SDK login on a hidden
 * LoginButton.
 */
package obnoro.com.embargos.ui.screens.sectionLoginRegister;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

/**
 * Email/password and Facebook login. A successful login marks the intro as seen and opens home.
 */
public class LoginFragment extends Fragment implements MainActivity.OnServerResponseListener
{
    Button btnLogin, btnLoginFacebook;
    /**
     * Tapping this text opens the remember-password screen instead of logging in.
     */
    TextView loginRememberPassword;
    LoginButton facebook_button_login;
    EditText emailEditText, passEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.login_layout, null);

        emailEditText = (EditText) v.findViewById(R.id.emailEditText);
        passEditText = (EditText) v.findViewById(R.id.passEditText);

        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are read at click time and passed untrimmed; loginUser trims them
                // only for its checks.
                String email = emailEditText.getText().toString();
                String pass = passEditText.getText().toString();
                loginUser(email, pass);
            }
        });

        loginRememberPassword = (TextView) v.findViewById(R.id.loginRememberPassword);
        loginRememberPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle args = new Bundle();
                // LOGIN_SELECTED tells the remember-password screen that it was opened from login.
                args.putBoolean(LoginRegisterFragment.LOGIN_SELECTED, true);

                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_REMEMBER_PASS, Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, args);
            }
        });

        btnLoginFacebook = (Button) v.findViewById(R.id.btnLoginFacebook);
        btnLoginFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Hacer login con servicios de facebook

                SharedPreferences prefs = getActivity().getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
                // Both the id and the token are needed to skip the SDK login; with either one
                // missing, the hidden button's login runs instead.
                String clientId = prefs.getString("user_facebook_id", null);
                String accessTokenFacebook = prefs.getString("user_facebook_token", null);

                if(accessTokenFacebook!=null && clientId!=null)
                {
                    // Logs in through MainActivity with the stored token and id, without a new SDK
                    // login.
                    MainActivity.loginUserFacebook(getActivity(), accessTokenFacebook, clientId);
                }
                else
                {
                    facebook_button_login.performClick();
                }

            }
        });


        // The SDK button is hidden with GONE and only clicked from the Facebook listener above,
        // which reads this field on tap, after it is assigned here.
        facebook_button_login = (LoginButton) v.findViewById(R.id.facebook_button_login);
        facebook_button_login.setVisibility(View.GONE);
        facebook_button_login.setText(getString(R.string.login_button_login_facebook));

        facebook_button_login.setReadPermissions("user_friends");
        facebook_button_login.setReadPermissions("public_profile");
        facebook_button_login.setReadPermissions("birthday");
        facebook_button_login.setReadPermissions("email");

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The checks run in order and only the first failure shows a dialog: empty fields, then email
     * format through Utils.isValidEmail, then trimmed password length against
     * Common.REGISTER_PASS_MIN_CHARS. Example: the password "   " trims to length 0, so the
     * empty-fields message shows rather than the length one.
     */
    public void loginUser(String email, String password)
    {
        boolean validForm = true;
        String title = getString(R.string.login_button_title);
        String msg = "";
        String buttonOK = getString(R.string.common_ok);

        // Null is tested before trim, so trim is never called on null; whitespace-only input
        // counts as empty.
        if(password == null || password.trim().length() <= 0 || email == null || email.trim().length() <= 0)
        {
            validForm = false;
            msg = getString(R.string.common_empty_fields_msg);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
        else if(!Utils.isValidEmail(email))
        {
            validForm = false;
            msg = getString(R.string.register_error_email_no_valid);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
        else if(password.trim().length() < Common.REGISTER_PASS_MIN_CHARS)
        {
            validForm = false;
            msg = getString(R.string.register_error_pass_less_chars);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }

        if(validForm)
        {
            // The request is sent before the loading view is shown; onSuccess for the login closes
            // that view.
            ServiceHelper.login(getActivity(), email, password, (RequestCallback.RequestListener)getActivity() );
            MainApplication.showCustomLoadingView(getActivity());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS)
    {
        if(idWS == Common.WS_GET_USER_LOGIN)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorPref = prefs.edit();
            // commit writes the flag synchronously, so it is stored before home is opened.
            editorPref.putBoolean("user_intro_shown", true);
            editorPref.commit();

            ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);
            MainApplication.closeLoadingView(getActivity(), false);
            MainApplication.checkPlayServicesAndRegId(getActivity());
        }
    }

    /**
     * The three-argument response is ignored, so only the two-argument success completes the
     * login.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result)
    {

    }

    @Override
    public void onFailure(RetrofitError error, int idWS)
    {
        // A non-null description from Utils.getErrorDescription replaces the generic login error
        // text in the alert.
        if(idWS == Common.WS_GET_USER_LOGIN)
        {
            String title = getString(R.string.login_button_title);
            String msg = getString(R.string.login_error);

            String errorDescription = Utils.getErrorDescription(error);
            if(errorDescription != null)
            {
                msg = errorDescription;
            }
            String buttonOK = getString(R.string.common_ok);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }
}
