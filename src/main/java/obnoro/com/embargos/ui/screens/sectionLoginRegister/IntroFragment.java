package obnoro.com.embargos.ui.screens.sectionLoginRegister;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.navigator.ScreenNavigator;
import obnoro.com.embargos.utils.Common;

import retrofit.RetrofitError;

/**
 * Intro: register or log in opens login/register on that tab, with the
 * intro as its back target; going on without an account marks the intro as shown and opens home.
 */
public class IntroFragment extends Fragment implements MainActivity.OnServerResponseListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_layout, null);

        view.findViewById(R.id.intro_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginRegister(LoginRegisterFragment.REGISTER_SELECTED);
            }
        });
        view.findViewById(R.id.intro_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginRegister(LoginRegisterFragment.LOGIN_SELECTED);
            }
        });
        view.findViewById(R.id.intro_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editorPref = getActivity().getSharedPreferences("userAccessPreferences", Common.PREFERENCES_MODE).edit();
                editorPref.putBoolean("user_intro_shown", true);
                editorPref.commit();
                ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_HOME);
            }
        });
        return view;
    }

    private void openLoginRegister(String tabSelected) {
        Bundle args = new Bundle();
        args.putBoolean(tabSelected, true);
        ScreenNavigator.switchToFragment(getActivity(), Common.FRAGMENT_TAG_NUMBER_LOGIN_REGISTER, Common.FRAGMENT_TAG_NUMBER_INTRO, args);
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
