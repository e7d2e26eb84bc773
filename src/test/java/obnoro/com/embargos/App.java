package obnoro.com.embargos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import embargos.backend.Backend;
import obnoro.com.embargos.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as Android would, against the stand-in server, and reads its screen. */
public final class App {

    /**
     * Static helpers only; no instances.
     */
    private App() {
    }

    /** Starts the stand-in server and MainActivity (MainApplication first), and waits for the start-up requests. */
    public static MainActivity start() {
        // The server must be up before the activity starts, or the start-up requests fail.
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the server's answers have stopped arriving for a while. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        // Stops after 700 ms with nothing run on the looper, or after 20 s overall. Answers posted
        // late from network threads still get handled; a shorter quiet window can return before
        // them.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
            if (!looper.isIdle()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                // Gives network threads time to post their results between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the visible TextViews (buttons included) under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so indexes into the result count only non-empty texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws a view into a PNG file. */
    public static void savePng(View view, String path) throws Exception {
        // createBitmap rejects a zero size, so a view not yet laid out is drawn into 1x1 pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
