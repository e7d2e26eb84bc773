/*
 * Robolectric tests that drive the started MainActivity through its navigation drawer and check
 * two list screens. The first is a list of legal texts, where each row carries an icon and a
 * tapped title opens that text's title and body. The second is a list of social links, where a
 * row, and the matching drawer child, starts a view intent for a web address. Both tests rely on
 * the App helpers to start the activity, run pending main-looper work and collect the texts shown
 * in a view tree.
 */
package obnoro.com.embargos;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.main.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LegalSocialsTest {

    @Test
    public void legalListsTextsWithIconsAndOpensOne() {
        MainActivity activity = App.start();
        ((ExpandableListView) activity.findViewById(R.id.main_drawer)).performItemClick(null, 6, 6);
        // Idling after the drawer click lets the queued screen change run, so the list at
        // R.id.listview exists before it is looked up.
        App.idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(App.texts(list).containsAll(asList("Aviso legal", "Condiciones de uso", "Envíos", "Devoluciones", "Garantía", "Ayuda", "Preguntas frecuentes")));
        // The position of the title among the list's texts is used as a child index, so this
        // relies on each row showing exactly one text.
        int row = App.texts(list).indexOf("Devoluciones");
        ImageView icon = (ImageView) list.getChildAt(row).findViewById(R.id.image);
        assertEquals(R.drawable.refunds_legal_menu, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The click goes to the row's title view rather than through the list's item click, and
        // the assertions below expect that alone to open the text.
        list.getChildAt(row).findViewById(R.id.titleTextView).performClick();
        App.idle();
        assertEquals("Devoluciones", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals("Dispones de 30 días para devolver tu pedido.", ((TextView) activity.findViewById(R.id.contentTextView)).getText().toString().trim());
    }

    @Test
    public void socialsListLinksAndOpenThem() {
        MainActivity activity = App.start();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.main_drawer);
        drawer.performItemClick(null, 4, 4);
        App.idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getItemAtPosition(i));
        }
        assertEquals(asList("Facebook", "Twitter", "Blog", "YouTube", "Instagram", "Pinterest", "Google+", "Email"), labels);
        // Position 1 is the second label, so the intent started next must carry the Twitter
        // address asserted below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://twitter.com/embargos_example", view.getDataString());

        // the drawer's socials row opened on its links: the first child is Facebook
        drawer.performItemClick(null, 5, 5);
        assertEquals("https://www.facebook.com/embargos.example", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }
}
