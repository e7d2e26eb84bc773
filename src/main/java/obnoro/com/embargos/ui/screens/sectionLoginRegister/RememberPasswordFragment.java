/*
 * Lets the user request a password reset by email. The button passes the typed email to
 * rememberPass, which alerts on an invalid or blank email, or otherwise sends recoverPass with the
 * activity as listener and shows the loading view. Responses for WS_GET_USER_RECOVER_PASS show a
 * confirmation or error alert and close the loading view. Only the two-argument success also
 * returns to the previous screen.
 */
package obnoro.com.embargos.ui.screens.sectionLoginRegister;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;

public class RememberPasswordFragment extends Fragment implements MainActivity.OnServerResponseListener {

    Button btnRememberPassword;
    EditText emailEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remember_password_layout, null);

        // Pans the activity window instead of resizing it when the keyboard opens, which keeps the
        // focused email field in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        btnRememberPassword = (Button) view.findViewById(R.id.btnRememberPassword);

        btnRememberPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();

                rememberPass(email);
            }
        });
        return view;
    }

    /**
     * The email format check runs first. So a blank email reaches the empty-fields alert only if
     * Utils.isValidEmail accepts it, and a valid non-blank email sends the request.
     */
    public void rememberPass(String email) {

        if (!Utils.isValidEmail(email)) {
            String title = getString(R.string.forgot_pass_button);
            String msg = getString(R.string.register_error_email_no_valid);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        } else if (email != null && email.trim().length() > 0) {
            // The activity must implement RequestCallback.RequestListener, or this cast throws
            // ClassCastException.
            ServiceHelper.recoverPass(getActivity(), email, (RequestCallback.RequestListener) getActivity());
            // The loading view stays up until one of the response handlers closes it.
            MainApplication.showCustomLoadingView(getActivity());
        } else {
            String title = getString(R.string.forgot_pass_button);
            String msg = getString(R.string.common_empty_fields_msg);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(Object response, int idWS) {

        // recover password web service
        if (idWS == Common.WS_GET_USER_RECOVER_PASS) {
            String title = getString(R.string.forgot_pass_title);
            String msg = getString(R.string.recover_password_ok);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
            MainApplication.closeLoadingView(getActivity(), false);

            // Navigation happens after the alert is shown and the loading view is closed. Only
            // this form leaves the screen.
            ScreenNavigator.switchToPreviousFragment(getActivity());
        }
    }

    @Override
    public void onSuccess(Object response, int idWS, Object result) {

        // Shows the same confirmation as the two-argument form, but stays on this screen. The
        // result argument is not read.
        if (idWS == Common.WS_GET_USER_RECOVER_PASS) {
            String title = getString(R.string.forgot_pass_title);
            String msg = getString(R.string.recover_password_ok);
            String buttonOK = getString(R.string.common_ok);

            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);

            MainApplication.closeLoadingView(getActivity(), false);
        }
    }

    @Override
    public void onFailure(retrofit.RetrofitError error, int idWS) {

        if (idWS == Common.WS_GET_USER_RECOVER_PASS) {

            String title = getString(R.string.forgot_pass_title);
            String msg = getString(R.string.recover_password_error);
            // The server's description replaces the default recover error text whenever Utils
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
