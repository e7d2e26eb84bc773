/*
 * Stores the permissions but never uses them: a click signs in at once, unlike the SDK button,
 * which asks the user to grant them.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton: a plain Button; a click (performClick works while
 * GONE) signs in through the stand-in LoginManager.
 */
public class LoginButton extends Button {
    private final List<String> readPermissions = new ArrayList<>();
    private final List<String> publishPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    public void setPublishPermissions(String... permissions) {
        publishPermissions.clear();
        publishPermissions.addAll(Arrays.asList(permissions));
    }

    public void clearPermissions() {
        readPermissions.clear();
        publishPermissions.clear();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logIn();
        return true;
    }
}
