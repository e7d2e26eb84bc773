package obnoro.com.embargos.ui.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView drawn with the Roboto Medium face from assets; the face is loaded once and shared.
 */
public class CustomMediumTextView extends TextView {

    private static Typeface typeface;

    public CustomMediumTextView(Context context) {
        super(context);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        setTypeface(typeface);
    }
}
