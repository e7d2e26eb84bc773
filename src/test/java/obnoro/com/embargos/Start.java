package obnoro.com.embargos;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obnoro.com.embargos.main.MainActivity;

/**
 * The start: Android is the app's host on a phone; here Robolectric is. Starts the stand-in server and
 * MainActivity, prints the texts on the first screen and writes target/screen.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        // The decor view is the whole window, so the printout and image cover everything shown.
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- screen ----");
        for (String text : App.texts(screen)) {
            System.out.println(text);
        }
        // Drawing into a PNG needs the NATIVE graphics mode set on the class. The path is relative
        // to the working directory.
        App.savePng(screen, "target/screen.png");
        System.out.println("---- written target/screen.png ----");
    }
}
