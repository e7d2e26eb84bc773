package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's ShareDialog: show() records in SENT what would have been sent as a post to the user's timeline. */
public class ShareDialog {
    public static final List<ShareContent> SENT = new ArrayList<>();

    private ShareDialog() {
    }

    public static synchronized void show(Activity activity, ShareContent content) {
        SENT.add(content);
    }
}
