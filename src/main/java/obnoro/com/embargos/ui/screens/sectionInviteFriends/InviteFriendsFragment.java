/*
 * Offers ways to invite friends or share the app: two views call SocialUtils.shareLinkApp
 * directly, and three Facebook buttons each start a MainActivity flow (app invite, message with
 * link, content share). Each Facebook button first checks SharedPreferences
 * "userAccessPreferences" for both a stored Facebook id and token. When either is missing, it
 * starts a login through a hidden Facebook LoginButton and records the chosen flow in
 * optionSelect. When onSuccess reports WS_GET_USER_LOGIN_REGISTER_FACEBOOK, the loading view is
 * closed and the recorded flow runs; onFailure shows an error dialog instead.
 */
package obnoro.com.embargos.ui.screens.sectionInviteFriends;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.ShareButton;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.SocialUtils;

import retrofit.RetrofitError;

public class InviteFriendsFragment extends Fragment implements MainActivity.OnServerResponseListener
{
    /**
     * The three Facebook buttons follow one pattern and differ only in which MainActivity flow
     * they run and, for the third, which permissions the login asks for.
     */
    Button btnInviteFriendFacebook, btnInviteFriendFacebook2, btnInviteFriendFacebook3, btnInviteFriendShareApp;
    /**
     * Remembers which Facebook flow started a login, so onSuccess for the Facebook login can resume it;
     * stays -1 until a Facebook button is tapped without stored credentials.
     */
    int optionSelect = -1; //1- invite, 2-share msg, 3-share content

    /**
     * Facebook SDK login button that is kept hidden and clicked from code, so the custom buttons
     * can start the SDK login.
     */
    LoginButton facebook_button_login;
    ShareButton shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.invite_friends_layout, null);

        shareButton = (ShareButton) v.findViewById(R.id.shareButton);

        final LinearLayout foreground = (LinearLayout) v.findViewById(R.id.foreground);
        // bringToFront moves this layout to the top of its parent's drawing order, so it is drawn
        // over its siblings.
        foreground.bringToFront();

        // The row and the button inside it run the same share, so a tap on either part shares the
        // app link.
        RelativeLayout btnInviteFriendShareAppLayout = (RelativeLayout) v.findViewById(R.id.btnInviteFriendShareAppLayout);
        btnInviteFriendShareAppLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Compartir a amigos la app por link
                SocialUtils.shareLinkApp(getActivity().getApplicationContext(), getActivity());
            }
        });

        btnInviteFriendShareApp = (Button) v.findViewById(R.id.btnInviteFriendShareApp);
        btnInviteFriendShareApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Compartir a amigos la app por link
                SocialUtils.shareLinkApp(getActivity().getApplicationContext(), getActivity());
            }
        });

        btnInviteFriendFacebook = (Button) v.findViewById(R.id.btnInviteFriendFacebook);
        btnInviteFriendFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Abrir View de invitacion de facebook a instalar app

                SharedPreferences prefs = getActivity().getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
                // Both the id and the token must be present; a stored token alone still sends the
                // user through login. Example: the id is stored but the token is null, so
                // performClick runs and optionSelect becomes 1.
                String clientId = prefs.getString("user_facebook_id", null);
                String accessTokenFacebook = prefs.getString("user_facebook_token", null);

                if(accessTokenFacebook!=null && clientId!=null)
                {
                    MainActivity.inviteAPPFriendsFacebook(getActivity().getApplicationContext(), getActivity());
                }
                else
                {
                    // performClick starts the SDK login on the hidden button, and optionSelect
                    // records the app invite for the login handler in onSuccess.
                    facebook_button_login.performClick();
                    optionSelect = 1;
                }

            }
        });

        btnInviteFriendFacebook2 = (Button) v.findViewById(R.id.btnInviteFriendFacebook2);
        btnInviteFriendFacebook2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Abrir View de invitacion de facebook a enviar mensaje y link

                SharedPreferences prefs = getActivity().getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
                String clientId = prefs.getString("user_facebook_id", null);
                String accessTokenFacebook = prefs.getString("user_facebook_token", null);

                if(accessTokenFacebook!=null && clientId!=null)
                {
                    MainActivity.inviteFriendsMessageFacebook(getActivity().getApplicationContext(), getActivity());
                }
                else
                {
                    // Same fallback as the invite button, but the flow recorded for after login is
                    // the message with link.
                    facebook_button_login.performClick();
                    optionSelect = 2;
                }

            }
        });

        btnInviteFriendFacebook3 = (Button) v.findViewById(R.id.btnInviteFriendFacebook3);
        btnInviteFriendFacebook3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Abrir View de compartir contenido de facebook

                SharedPreferences prefs = getActivity().getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
                String clientId = prefs.getString("user_facebook_id", null);
                String accessTokenFacebook = prefs.getString("user_facebook_token", null);

                if(accessTokenFacebook!=null && clientId!=null)
                {
                    MainActivity.shareContent(getActivity().getApplicationContext(), getActivity());
                }
                else
                {
                    // clearPermissions drops the read permissions set in onCreateView, because the
                    // Facebook LoginButton does not take read and publish permissions together;
                    // this login then asks for publish_actions.
                    facebook_button_login.clearPermissions();
                    facebook_button_login.setPublishPermissions("publish_actions");
                    facebook_button_login.performClick();
                    optionSelect = 3;
                }

            }
        });


        // The click listeners above read this field only when tapped, which is after this method
        // has assigned it here.
        facebook_button_login = (LoginButton) v.findViewById(R.id.facebook_button_login);
        // GONE hides the SDK button, but performClick still works on it, so the custom buttons
        // drive it.
        facebook_button_login.setVisibility(View.GONE);
        facebook_button_login.setText(getString(R.string.login_button_login_facebook));

        facebook_button_login.setReadPermissions("user_friends");
        facebook_button_login.setReadPermissions("public_profile");
        facebook_button_login.setReadPermissions("birthday");
        facebook_button_login.setReadPermissions("email");


        return v;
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
        // The Facebook login result: after it succeeds, the flow stored in
        // optionSelect is resumed.
        if(idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK)
        {
            MainApplication.closeLoadingView(getActivity(), false);

            // With optionSelect still -1 (no Facebook button has fallen back to login), no branch
            // matches and only the loading view is closed.
            if(optionSelect == 1)
            {
                MainActivity.inviteAPPFriendsFacebook(getActivity().getApplicationContext(), getActivity());
            }
            else if(optionSelect == 2)
            {
                MainActivity.inviteFriendsMessageFacebook(getActivity().getApplicationContext(), getActivity());
            }
            else if(optionSelect == 3)
            {
                MainActivity.shareContent(getActivity().getApplicationContext(), getActivity());
            }

        }
    }

    /**
     * The three-argument response for the same login closes the loading view but does not resume
     * the recorded flow.
     */
    @Override
    public void onSuccess(Object response, int idWS, Object result)
    {
        if(idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK)
        {
            MainApplication.closeLoadingView(getActivity(), false);
        }
    }

    /**
     * On a failed Facebook login an alert is shown and the loading view is closed. optionSelect
     * keeps its value, so a later successful login response still runs that flow.
     */
    @Override
    public void onFailure(RetrofitError error, int idWS)
    {
        if(idWS == Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK)
        {
            String title = getString(R.string.login_button_title);
            String msg = getString(R.string.login_error);
            String buttonOK = getString(R.string.common_ok);
            MainApplication.showCustomAlertDialog(getActivity(), title, msg, buttonOK, null);
            MainApplication.closeLoadingView(getActivity(), false);
        }
    }
}
