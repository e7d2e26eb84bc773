package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK's LoginManager. A sign-in (LoginButton's click) makes a new token
 * (standin-fb-token-1, -2, ...) for the phone's one Facebook user (id 100001) and hands it to the
 * callback registered last: the SDK answers only the activity that asked, the app's live one. The
 * stand-in keeps no session, so logOut() has nothing to clear.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private static final String USER_ID = "100001";
    private int tokens;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Empty here; the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }

    /** What a LoginButton click does in the stand-in: signs in and reports success. */
    public void logIn() {
        FacebookCallback<LoginResult> target;
        AccessToken token;
        synchronized (this) {
            tokens++;
            token = new AccessToken("standin-fb-token-" + tokens, USER_ID);
            target = callback;
        }
        if (target != null) {
            target.onSuccess(new LoginResult(token));
        }
    }
}
