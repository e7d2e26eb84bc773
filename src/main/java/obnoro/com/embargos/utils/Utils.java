package obnoro.com.embargos.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obnoro.com.embargos.model.User;
import obnoro.com.embargos.ui.customViews.CustomNumberPickerDialog;

import retrofit.RetrofitError;

/**
 * Static helpers shared by the screens, adapters and ServiceHelper: user state, formats,
 * sizes, images, socials, chat channels, location and dialogs.
 */
public class Utils {

    public static final String TAG = "Embargos";

    private static final Locale LOCALE = new Locale("es", "ES");

    /**
     * A user is registered while an access token is stored.
     */
    public static boolean isUserRegistered(Context context) {
        return User.getTokenUser(context) != null;
    }

    public static boolean isIntroShown(Context context) {
        return context.getSharedPreferences(Common.PREF_NAME_USER_ACCESS, Context.MODE_PRIVATE)
                .getBoolean(Common.PREF_USER_ACCESS_INTRO_SHOWN, false);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The "error" text of the server's error body, or null (no error, no body, or no text).
     */
    public static String getErrorDescription(RetrofitError error) {
        if (error == null) {
            return null;
        }
        try {
            JsonElement body = (JsonElement) error.getBodyAs(JsonElement.class);
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("error")) {
                return body.getAsJsonObject().get("error").getAsString();
            }
        } catch (RuntimeException e) {
            // Not a JSON body with an error text.
        }
        return null;
    }

    /**
     * "49.9" gives "49,90 €".
     */
    public static String getPriceFormat(String price) {
        if (price == null) {
            return "";
        }
        try {
            return String.format(LOCALE, "%.2f", Double.parseDouble(price)) + Common.UNITS_EURO;
        } catch (NumberFormatException e) {
            return price + Common.UNITS_EURO;
        }
    }

    /**
     * Server date "yyyy-MM-dd HH:mm:ss" shown as "dd/MM/yyyy".
     */
    public static String getDateFormat(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LOCALE).parse(date);
            return new SimpleDateFormat("dd/MM/yyyy", LOCALE).format(value);
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    /**
     * Timestamp shown as date and time in the device's formats.
     */
    public static String getDateFormatFromTimestamp(Context context, String timestamp) {
        Date date = getDateFromTimestamp(timestamp);
        if (date == null) {
            return timestamp != null ? timestamp : "";
        }
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static String getFormatFromTimestamp(String timestamp) {
        Date date = getDateFromTimestamp(timestamp);
        if (date == null) {
            return timestamp != null ? timestamp : "";
        }
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", LOCALE).format(date);
    }

    /**
     * Timestamps are epoch seconds, as the server sends them.
     */
    private static Date getDateFromTimestamp(String timestamp) {
        try {
            return new Date(Long.parseLong(timestamp.trim()) * 1000);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int dpAsPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The last path segment of the url, used as the name of its cached file.
     */
    public static String getNameFileFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The bitmap cropped to a circle (avatars); null for null.
     */
    public static Bitmap getRoundedRectBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * Position of a social network key in the drawer's socials; -1 for an unknown key.
     */
    public static int getSocialPosition(String key) {
        if (Common.KEY_FACEBOOK.equals(key)) return Common.DRAWER_ITEM_FACEBOOK;
        if (Common.KEY_TWITTER.equals(key)) return Common.DRAWER_ITEM_TWITTER;
        if (Common.KEY_BLOG.equals(key)) return Common.DRAWER_ITEM_BLOG;
        if (Common.KEY_YOUTUBE.equals(key)) return Common.DRAWER_ITEM_YOUTUBE;
        if (Common.KEY_INSTAGRAM.equals(key)) return Common.DRAWER_ITEM_INSTAGRAM;
        if (Common.KEY_PINTEREST.equals(key)) return Common.DRAWER_ITEM_PINTEREST;
        if (Common.KEY_GOOGLE.equals(key)) return Common.DRAWER_ITEM_GOOGLE;
        if (Common.KEY_EMAIL.equals(key)) return Common.DRAWER_ITEM_EMAIL;
        return -1;
    }

    /**
     * Channel of the current user's conversation about a product: "p<product>_u<user>".
     */
    public static String getChannelConversation(Context context, String productId) {
        return "p" + productId + "_u" + User.getUserId(context);
    }

    /**
     * The most recent last known location of the enabled providers, or null.
     */
    public static Location getCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public static CustomNumberPickerDialog createCustomNumberPickerDialog(Activity activity, String title, String buttonOk, String buttonCancel) {
        return new CustomNumberPickerDialog(activity, title, buttonOk, buttonCancel);
    }
}
