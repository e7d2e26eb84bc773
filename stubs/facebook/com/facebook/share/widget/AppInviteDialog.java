package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's AppInviteDialog: show() records in SENT what would have been sent as an app invite. */
public class AppInviteDialog {
    public static final List<AppInviteContent> SENT = new ArrayList<>();

    private AppInviteDialog() {
    }

    public static synchronized void show(Activity activity, AppInviteContent content) {
        SENT.add(content);
    }
}
