/*
 * Tests the invite screen, reached from drawer position 3. Sharing the app link goes through a
 * chooser to the only text-sharing app set up on the package manager. The Facebook share, invite
 * and message buttons each record content in their dialog's static SENT list, and counts taken
 * before each tap isolate the new entries. Removing the saved Facebook token between steps makes
 * the invite sign in again before sending.
 */
package obnoro.com.embargos;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ExpandableListView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import obnoro.com.embargos.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the package manager and started-activity records the test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void shareTheAppLinkAndInviteOnFacebookAfterSigningIn() throws Exception {
        MainActivity activity = App.start();
        // the phone has one app that shares text
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        pm.addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        ((ExpandableListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, 3, 3);
        App.idle();
        String link = activity.getString(R.string.main_app_link_url);

        activity.findViewById(R.id.btnInviteFriendShareApp).performClick();
        // The share button starts a chooser; its EXTRA_INTENT is the share intent, aimed at the
        // mail app and carrying the app link.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, share.getComponent());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // not signed in to Facebook: the share signs in first, then shares once
        int posts = ShareDialog.SENT.size();
        activity.findViewById(R.id.btnInviteFriendFacebook3).performClick();
        App.idle();
        assertEquals(posts + 1, ShareDialog.SENT.size());
        assertEquals(link, ((ShareLinkContent) ShareDialog.SENT.get(posts)).getContentUrl().toString());

        // signed out of Facebook again: the invite signs in first, then sends
        activity.getSharedPreferences("userAccessPreferences", 0).edit().remove("user_facebook_token").commit();
        int invites = AppInviteDialog.SENT.size();
        activity.findViewById(R.id.btnInviteFriendFacebook).performClick();
        App.idle();
        assertEquals(invites + 1, AppInviteDialog.SENT.size());
        assertEquals(link, AppInviteDialog.SENT.get(invites).getApplinkUrl());

        int messages = MessageDialog.SENT.size();
        posts = ShareDialog.SENT.size();
        // Both taps run without idling, so the message and the post are recorded at once.
        activity.findViewById(R.id.btnInviteFriendFacebook2).performClick();
        activity.findViewById(R.id.btnInviteFriendFacebook3).performClick();
        assertEquals(link, ((ShareLinkContent) MessageDialog.SENT.get(messages)).getContentUrl().toString());
        assertEquals(link, ((ShareLinkContent) ShareDialog.SENT.get(posts)).getContentUrl().toString());
    }
}
