/*
 * Shows the sign-up form with a Facebook sign-in option, checks the fields locally and sends the
 * register request. The register button gathers the five fields and passes them to registerUser.
 * registerUser alerts on the first failed check, or calls ServiceHelper.register with the activity
 * as listener and shows the loading view. The Facebook button reuses a stored Facebook id and
 * token when both exist, and otherwise clicks a hidden SDK LoginButton. onSuccess for the register
 * service marks the intro as shown, goes home and runs the play services check. onFailure shows an
 * alert.
 */
package obnoro.com.embargos.ui.screens.sectionLoginRegister;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

public class RegisterFragment extends Fragment implements MainActivity.OnServerResponseListener {

    Button btnRegister;
    Button btnRegisterFacebook;
    EditText nameEditText;
    EditText surnameEditText;
    EditText emailEditText;
    EditText passEditText;
    EditText repeatPassEditText;

    /**
     * Hidden Facebook SDK button, driven only through performClick from the visible
     * btnRegisterFacebook.
     */
    LoginButton facebook_button_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_layout, null);

        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        surnameEditText = (EditText) view.findViewById(R.id.surnameEditText);
        emailEditText = (EditText) view.findViewById(R.id.mailEditText);
        passEditText = (EditText) view.findViewById(R.id.passEditText);
        repeatPassEditText = (EditText) view.findViewById(R.id.repeatPassEditText);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String surname = surnameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String pass = passEditText.getText().toString();
                String repeatPass = repeatPassEditText.getText().toString();

                registerUser(name, surname, email, pass, repeatPass);
            }
        });

        facebook_button_login = (LoginButton) view.findViewById(R.id.facebook_button_login);
        // Kept hidden, because the visible button triggers it.
        facebook_button_login.setVisibility(View.GONE);
        facebook_button_login.setText(getString(R.string.login_button_login_facebook));
        facebook_button_login.setReadPermissions("user_friends");
        facebook_button_login.setReadPermissions("public_profile");
        facebook_button_login.setReadPermissions("birthday");
        facebook_button_login.setReadPermissions("email");

        btnRegisterFacebook = (Button) view.findViewById(R.id.btnRegisterFacebook);

        btnRegisterFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences prefs;
                prefs = getActivity().getSharedPreferences("userAccessPreferences", Common.PREFERENCES_MODE);
                String clientId, accessTokenFacebook;
                // Both the stored id and token must be non-null to skip the SDK login. If either
                // is null, the click falls through to the hidden button.
                clientId = prefs.getString("user_facebook_id", null);
                accessTokenFacebook = prefs.getString("user_facebook_token", null);

                // reuse a stored Facebook session, otherwise start the Facebook login flow
                if (accessTokenFacebook != null && clientId != null) {

                    MainActivity.loginUserFacebook(getActivity(), accessTokenFacebook, clientId);
                } else {

                    facebook_button_login.performClick();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order and only the first failure is alerted: any field blank after trim, then
     * email format, then trimmed password length against REGISTER_PASS_MIN_CHARS, then an exact
     * match of the untrimmed passwords. For example, "abcdef " and "abcdef" pass the length check
     * whenever six characters are allowed, but fail the match check because of the trailing space.
     */
    public void registerUser(String name, String surname, String email, String password, String repeatPassword) {

        if (!(email != null && email.trim().length() > 0 && surname != null && surname.trim().length() > 0 && name != null && name.trim().length() > 0 && password != null
                && password.trim().length() > 0 && repeatPassword != null && repeatPassword.trim().length() > 0)) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.common_empty_fields_msg);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        } else if (!Utils.isValidEmail(email)) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.register_error_email_no_valid);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        } else if (!(password.trim().length() >= Common.REGISTER_PASS_MIN_CHARS)) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.register_error_pass_less_chars);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        } else if (!password.equals(repeatPassword)) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.register_error_pass_not_match);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        } else {

            // The activity must implement RequestCallback.RequestListener, or this cast throws
            // ClassCastException. This fragment reacts to WS_GET_USER_REGISTER in onSuccess and
            // onFailure.
            ServiceHelper.register(getActivity(), name, surname, email, password, (RequestCallback.RequestListener) getActivity());
            // The loading view stays up until onSuccess or onFailure closes it.
            MainApplication.showCustomLoadingView(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS) {

        // register web service
        if (idWS == Common.WS_GET_USER_REGISTER) {

            SharedPreferences prefs;
            prefs = getActivity().getSharedPreferences("userAccessPreferences", Common.PREFERENCES_MODE);
            SharedPreferences.Editor editorPref = prefs.edit();

            editorPref.putBoolean("user_intro_shown", true);
            editorPref.commit();

            ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);

            MainApplication.closeLoadingView(getActivity(), false);
            MainApplication.checkPlayServicesAndRegId(getActivity());
        }
    }

    /**
     * The three-argument success callback does nothing in this fragment.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result) {
    }

    @Override
    public void onFailure(retrofit.RetrofitError error, int idWS) {

        if (idWS == Common.WS_GET_USER_REGISTER) {

            String title = getString(R.string.login_register_title);
            String msg = getString(R.string.register_error_msg);
            // The server's description replaces the default register message whenever Utils
            // returns one.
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
