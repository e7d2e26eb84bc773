/*
 * Runs one long chat scenario against the Backend server. It first seeds a conversation over HTTP,
 * then signs in from the drawer's chat entry and checks the conversation list and the message
 * pages. It ends by starting a second conversation from a product and checking it reaches the
 * server. Each step reuses the token, user id and products from the earlier ones, and the server
 * keeps its state throughout, so the steps must stay in this order. Every tap is followed by
 * App.idle so the app's requests have answered before anything is asserted.
 */
package obnoro.com.embargos;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.navigator.ScreenNavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the Android views and loopers on the JVM, so the activity, list adapters and
 * typefaces below are real objects.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The drawer entry, login, conversation list, message paging and first-message flow share one
     * server state, so they are tested in one method.
     */
    @Test
    public void conversationsMessagesLoadMoreAndFirstMessageFromProduct() throws Exception {
        Backend server = Backend.start();
        // The reset comes before registering, so the server's user list starts from the one
        // account made next.
        server.reset();
        String token = server.register("Ana", "Ruiz", "ana@example.com", "secreto");
        // The user id is read from the first entry of the server's users, which relies on the
        // account just registered being the first one after the reset.
        String userId = server.users().get(0).get("id").getAsString();
        // Written from another phone before: the first message, then 61 of the shop's, the last one newest.
        String productA = server.products().get(0).get("id").getAsString();
        // The channel id comes from the user id and the product id; the app has to reach this same
        // channel for the conversation to appear.
        String channelA = Backend.channel(userId, productA);
        // Posting as the user with the bearer token makes the first message the customer's own,
        // unlike the moderator replies that follow.
        HttpURLConnection post = (HttpURLConnection) new URL(Backend.HOST + "/api/messages/" + channelA).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + token);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write("{\"content\":\"¿Hay talla M?\"}".getBytes(StandardCharsets.UTF_8));
        // Checking 200 here ensures the user's message is stored before the 61 replies, so it
        // stays the oldest of the 62.
        assertEquals(200, post.getResponseCode());
        // 60 older replies plus the final one make 61 shop messages; with the user's message the
        // channel holds 62.
        for (int i = 0; i < 60; i++) server.moderatorReply(channelA, "antiguo " + i);
        server.moderatorReply(channelA, "Sí, quedan dos");
        // Dates are rewritten as consecutive seconds from now minus 10000, so message 1 gets
        // now-10000 and message 62 gets now-9939, making the stored order also the date order.
        long date = System.currentTimeMillis() / 1000 - 10000;
        for (JsonElement m : server.messages(channelA)) m.getAsJsonObject().addProperty("date", String.valueOf(date++));

        // Drawer CHAT without a token leads to the login, which then opens the conversations.
        MainActivity activity = App.start();
        // Menu position 7 is the chat entry; with no saved token it shows the login form instead.
        ScreenNavigator.switchToFragmentFromMenu(activity, 7);
        App.idle();
        // The first btnLogin found may sit deep in the form, so the loop climbs parents until it
        // reaches a view that also holds the password field.
        View login = activity.findViewById(R.id.btnLogin);
        while (login.findViewById(R.id.passEditText) == null) login = (View) login.getParent();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.passEditText)).setText("secreto");
        login.findViewById(R.id.btnLogin).performClick();
        App.idle();
        // Screen 9 is the conversation list opened after a successful login.
        assertEquals(9, ScreenNavigator.currentFragment);
        ListView conversations = (ListView) activity.findViewById(R.id.list_all);
        TextView body = (TextView) conversations.getChildAt(0).findViewById(R.id.conversationBody);
        // The conversation row shows the newest message, "Sí, quedan dos", not the first one
        // written.
        assertEquals("Sí, quedan dos", body.getText().toString());
        assertEquals(Typeface.BOLD, body.getTypeface().getStyle());
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.main_drawer);
        // The chat group view in the drawer (group 7) carries a "1" among its texts.
        assertTrue(App.texts(drawer.getExpandableListAdapter().getGroupView(7, false, null, drawer)).contains("1"));

        // Opening it shows the newest 50, the shop's answer as a received bubble; load more brings the older ones.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        App.idle();
        ListView messages = (ListView) activity.findViewById(R.id.list_all);
        ListAdapter rows = messages.getAdapter();
        // 51 rows: the newest 50 of 62 messages plus one extra row at index 0, since after loading
        // more the oldest message sits at index 1.
        assertEquals(1 + 50, rows.getCount());
        // Index 50 is the last of the 51 rows, which holds the newest message.
        View answer = rows.getView(50, null, messages);
        assertTrue(App.texts(answer).contains("Sí, quedan dos"));
        // Left horizontal gravity is how a received message is laid out.
        assertEquals(Gravity.LEFT, ((LinearLayout) answer).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.loadMoreChatsButton).performClick();
        App.idle();
        // After load more, all 62 messages are in the list, still behind the one extra row.
        assertEquals(1 + 62, rows.getCount());
        assertTrue(App.texts(rows.getView(1, null, messages)).contains("¿Hay talla M?"));

        // A product's Chat button: an empty message is not sent; the first one creates the conversation.
        Product productB = null;
        // The loop keeps the last online product whose id differs from product A, so the new
        // conversation opens on a different channel.
        for (Product p : Product.getListProductsOnline()) if (!String.valueOf(p.id).equals(productA)) productB = p;
        Bundle args = new Bundle();
        args.putSerializable("item_selected", productB);
        // Screen 12 is the product detail, opened with the product under "item_selected".
        ScreenNavigator.switchToFragment(activity, 12, 0, args);
        App.idle();
        activity.findViewById(R.id.chatButton).performClick();
        App.idle();
        String channelB = Backend.channel(userId, productB.id);
        EditText text = (EditText) activity.findViewById(R.id.chat_text_edit);
        // A message of spaces only must not reach the server, so after idling no conversation
        // exists for channel B.
        text.setText("   ");
        activity.findViewById(R.id.chat_send_button).performClick();
        App.idle();
        assertNull(server.conversation(channelB));
        text.setText("¿Llega antes del viernes?");
        activity.findViewById(R.id.chat_send_button).performClick();
        // The adapter is read again before idling: the sent message already shows as the last row,
        // with today's date in dd/MM/yyyy as its second text, before the server answers.
        rows = ((ListView) activity.findViewById(R.id.list_all)).getAdapter();
        List<String> echo = App.texts(rows.getView(rows.getCount() - 1, null, messages));
        assertTrue(echo.get(1).startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        App.idle();
        // After idling, the server holds the message as the first one of the new channel.
        assertEquals("¿Llega antes del viernes?", server.messages(channelB).get(0).getAsJsonObject().get("content").getAsString());

        // The conversations list, newest first.
        ScreenNavigator.switchToFragmentFromMenu(activity, 7);
        App.idle();
        conversations = (ListView) activity.findViewById(R.id.list_all);
        // Product B's conversation is now at the top: its first text is the product name and its
        // third is the last message.
        List<String> newest = App.texts(conversations.getChildAt(0));
        assertEquals(productB.name, newest.get(0));
        assertEquals("¿Llega antes del viernes?", newest.get(2));
        ImageView cover = (ImageView) conversations.getChildAt(0).findViewById(R.id.image); // from the loader's memory
        // The cover image has been replaced by a picture, not left as the loading placeholder.
        assertNotEquals(R.drawable.img_loading, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }
}
