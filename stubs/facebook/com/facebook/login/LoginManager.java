package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's LoginManager. A sign-in (LoginButton's click) makes a new token
 * (standin-fb-token-1, -2, ...) for the phone's one Facebook user (id 100001) and hands it to every
 * registered callback. The stand-in keeps no session, so logOut() has nothing to clear.
 */
public class LoginManager {
    private static LoginManager instance;

    // One callback per CallbackManager: registering again with the same manager replaces it.
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();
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
        callbacks.put(callbackManager, callback);
    }

    public void logOut() {
    }

    /** What a LoginButton click does in the stand-in: signs in and reports success. */
    public void logIn() {
        List<FacebookCallback<LoginResult>> targets;
        AccessToken token;
        synchronized (this) {
            tokens++;
            token = new AccessToken("standin-fb-token-" + tokens, USER_ID);
            targets = new ArrayList<>(callbacks.values());
        }
        for (FacebookCallback<LoginResult> c : targets) {
            c.onSuccess(new LoginResult(token));
        }
    }
}
