package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

/** Stand-in for the Facebook SDK's ShareButton: a plain Button holding the content to share. */
public class ShareButton extends Button {
    private ShareContent shareContent;

    public ShareButton(Context context) {
        super(context);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Never shared here; the SDK shares on click.
     */
    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
}
