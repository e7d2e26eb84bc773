/*
 * Makes no network call: executeAsync builds a profile from the user id, ignoring setParameters,
 * unlike the SDK, which fetches the requested fields from the Graph API.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a "me" request answers, on the main thread, the
 * stand-in's profile for the token's user, made from the user id.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        String id = accessToken.getUserId();
        try {
            me.put("id", id);
            me.put("name", "Facebook User " + id);
            me.put("email", "fb" + id + "@example.com");
            me.put("gender", Long.parseLong(id) % 2 == 0 ? "female" : "male");
            me.put("birthday", "01/15/1990");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
