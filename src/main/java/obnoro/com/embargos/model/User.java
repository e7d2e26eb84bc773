/*
 * Reads the logged-in user's session from the private SharedPreferences file
 * userAccessPreferences. This class is not a database model. Every reader first checks the
 * user_access_token key and treats a missing token as logged out, returning null. getUser copies
 * the stored keys into a User object. getName picks a display name from that object through a
 * fallback chain. getTokenAuthorization turns the token into a Bearer value for an Authorization
 * header. Writing these keys happens outside this class, so the readers see only what was stored
 * before.
 */
package obnoro.com.embargos.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;

/**
 * Class to wrap all the information of the current user logged
 */

public class User {

    @Expose
    public String user_id;

    @Expose
    public String user_birthday;

    @Expose
    public String user_group;

    @Expose
    public String user_surname;

    @Expose
    public String user_name;

    @Expose
    public String user_email;

    @Expose
    public boolean user_intro_shown;

    @Expose
    public String user_password;

    @Expose
    public String user_facebook_username;

    @Expose
    public String user_facebook_id;

    @Expose
    public String user_facebook_gender;

    @Expose
    public String user_facebook_birthday;

    @Expose
    public String user_facebook_email;

    @Expose
    public String user_facebook_token;


    public User() {
    }

    /**
     * Returns null when no token is stored. Otherwise every field is read, keys that are absent
     * stay null, and user_intro_shown defaults to false. Unlike getTokenAuthorization, a null
     * context throws NullPointerException here.
     */
    public static User getUser(Context context) {
        String userAccessToken = null;
        User user = null;
        SharedPreferences pref = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
        if (pref != null) {
            userAccessToken = pref.getString("user_access_token", null);

            if (userAccessToken != null) {
                //get the user info
                user = new User();
                String user_id = pref.getString("user_id", null);
                String user_birthday = pref.getString("user_birthday", null);
                String user_group = pref.getString("user_group", null);
                // These two locals cross the keys. user_name takes the value stored under
                // user_surname, and user_surname takes the value under user_name. getUserName
                // reads the same user_surname key.
                String user_name = pref.getString("user_surname", null);
                String user_surname = pref.getString("user_name", null);
                String user_email = pref.getString("user_email", null);
                String user_password = pref.getString("user_password", null);

                // A missing key reads as false, so the intro counts as not shown.
                boolean user_intro_shown = pref.getBoolean("user_intro_shown", false);
                String user_facebook_username = pref.getString("user_facebook_username", null);
                String user_facebook_id = pref.getString("user_facebook_id", null);
                String user_facebook_gender = pref.getString("user_facebook_gender", null);
                String user_facebook_birthday = pref.getString("user_facebook_birthday", null);
                String user_facebook_email = pref.getString("user_facebook_email", null);
                String user_facebook_token = pref.getString("user_facebook_token", null);

                user.user_id            = user_id;
                user.user_birthday      = user_birthday;
                user.user_group         = user_group;
                user.user_surname       = user_surname;
                user.user_name          = user_name;
                user.user_email         = user_email;
                user.user_password      = user_password;
                user.user_intro_shown   = user_intro_shown;

                user.user_facebook_username = user_facebook_username;
                user.user_facebook_id = user_facebook_id;
                user.user_facebook_gender = user_facebook_gender;
                user.user_facebook_birthday   = user_facebook_birthday;
                user.user_facebook_email  = user_facebook_email;
                user.user_facebook_token  = user_facebook_token;
            }
        }
        return user;
    }



    /**
     * Chains getUser and getName(User), so it returns null when there is no token.
     */
    public static String getName(Context context) {

        User user = User.getUser(context);
        String name = getName(user);
        return name;
    }

    /**
     * Returns the first non-null value in this order: user_name, user_email,
     * user_facebook_username, user_facebook_email. For example, with user_name null and user_email
     * set, the email wins even if a Facebook username exists. An empty string counts as present. A
     * null user or all four null gives null.
     */
    public static String getName(User user) {
        String name = null;

        if (user != null) {
            if (user.user_name != null) {
                name = user.user_name;
            } else if(user.user_email != null) {
                name = user.user_email;
            }

            else if (user.user_facebook_username != null) {
                name = user.user_facebook_username;
            } else if(user.user_facebook_email != null) {
                name = user.user_facebook_email;
            }

        }

        return name;
    }

    /**
     * Returns the raw stored token, or null when absent. A null context throws here.
     */
    public static String getTokenUser(Context context) {
        String userAccessToken = null;
        String accessToken = null;

        SharedPreferences pref = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
        if (pref != null) {
            userAccessToken = pref.getString("user_access_token", null);

            if (userAccessToken != null) {
                accessToken = userAccessToken;
            }
        }
        return accessToken;
    }

    /**
     * This reader alone checks for a null context and returns null. With a stored token "abc" the
     * result is "Bearer abc". With no token it is null, not a bare "Bearer ".
     */
    public static String getTokenAuthorization(Context context) {
        String userAccessToken = null;
        String accessToken = null;

        if(context != null){
            SharedPreferences pref = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                userAccessToken = pref.getString("user_access_token", null);

                if (userAccessToken != null) {
                    accessToken = userAccessToken;
                }
            }
        }


        String tokenAuthorization = null;
        if (accessToken != null) {
            tokenAuthorization = "Bearer " + accessToken;
        }

        return tokenAuthorization;
    }

    /**
     * user_id is returned only while a token exists, even if the user_id key is still stored.
     */
    public static String getUserId(Context context) {
        String userAccessToken = null;
        String userId = null;

        SharedPreferences pref = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
        if (pref != null) {
            userAccessToken = pref.getString("user_access_token", null);

            if (userAccessToken != null) {
                userId = pref.getString("user_id", null);
            }
        }
        return userId;
    }

    /**
     * Reads the user_surname key, so the result equals getUser(context).user_name and getName's
     * first choice.
     */
    public static String getUserName(Context context) {
        String userAccessToken = null;
        String userName = null;

        SharedPreferences pref = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE);
        if (pref != null) {
            userAccessToken = pref.getString("user_access_token", null);

            if (userAccessToken != null) {
                userName = pref.getString("user_surname", null);
            }
        }
        return userName;
    }
}
