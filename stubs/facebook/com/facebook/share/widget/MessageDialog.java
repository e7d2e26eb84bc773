package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's MessageDialog: show() records in SENT what would have been sent as a Messenger message. */
public class MessageDialog {
    public static final List<ShareContent> SENT = new ArrayList<>();

    private MessageDialog() {
    }

    public static synchronized void show(Activity activity, ShareContent content) {
        SENT.add(content);
    }
}
