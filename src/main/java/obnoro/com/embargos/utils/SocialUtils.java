/*
 * Builds and launches Android share intents that invite people to the app or share a product deep
 * link with chosen apps. The product entry point turns a Product into a title, a message ending in
 * its deep-link URL and a cover image name. It then routes to one per-app sender by a numeric code
 * and may report a tracking event. Each per-app sender checks that its target package is
 * installed, attaches an image when it can, and opens a chooser. When the target is missing, it
 * shows a toast and falls back to the generic sender, which also reports a common share event.
 */
package obnoro.com.embargos.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;

/**
 * Stateless helper; every member is static and all work happens on the Context and Activity the
 * caller passes in.
 */
public class SocialUtils {

    /****** DEBUG ******/
    private static final String TAG = "DEBUG SocialUtils";

    /**
     * Share link app
     *
     * @param context
     * @param activity
     */
    public static void shareLinkApp(Context context, Activity activity) {

        // One copy of the invitation is built per app that can receive plain-text ACTION_SEND,
        // each tailored to that package.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSubject = context.getString(R.string.app_share_subject);
        String shareBody = context.getString(R.string.app_share_body_plain_text);
        Spanned shareBodyEmail = Html.fromHtml(context.getString(R.string.app_share_body));
        String shareBodyTwitter = context.getString(R.string.app_share_body_twitter);

        PackageManager pm = context.getPackageManager();
        // Flag 0 returns every matching activity, not only those in the default category, so one
        // package can appear several times, once per activity.
        List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);

        for (ResolveInfo app : activityList) {

            String packageName = app.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");

            // The mail app gets the HTML body as a Spanned and the type text/html, replacing the
            // text/plain set just above, plus the logo as an attachment.
            if (TextUtils.equals(packageName, "com.google.android.gm")) {
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyEmail);

                targetedShareIntent.setType("text/html");

                Uri imageUri = null;
                // The logo is saved into the MediaStore to obtain a content URI; if any step
                // throws NullPointerException, imageUri stays null and the stream extra is still
                // set, just with a null value.
                try {
                    // Intent share of logo
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
                    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
                    imageUri = Uri.parse(path);
                } catch (NullPointerException e) {

                }

                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            } else if (TextUtils.equals(packageName, "com.twitter.android")) {

                // Twitter receives only its own short body and no subject.
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyTwitter);

            } else {
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            }

            // Pinning both component and package makes each intent open exactly that activity
            // rather than prompting again.
            targetedShareIntent.setComponent(new ComponentName(packageName, app.activityInfo.name));
            targetedShareIntent.setPackage(packageName);
            targetedShareIntents.add(targetedShareIntent);
        }

        // Show a chooser with the first intent, the rest as initial intents
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                context.getString(R.string.invite_share_app_button));
        // The chooser is built from the first intent, so at least one app must have matched, or
        // remove(0) throws IndexOutOfBoundsException; the remaining intents are shown as extra
        // choices.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        activity.startActivity(chooserIntent);
    }

    /**
     * Builds the deep link as URL base plus the deep-linking path resource plus the id, for
     * example base plus path plus "42"; it returns null only when id is null.
     */
    public static String getProductUrl(Context context, String id) {
        String productUrl = null;
        if (id != null) {
            productUrl = Constants.getURLBase(context) + context.getString(R.string.BASE_URL_DEEPLINKING) + id;
        }

        return productUrl;
    }

    /**
     * Share deep link app
     *  @param context
     * @param activity
     * @param itemSelected
     * @param social
     */
    public static void shareDeepLinkingApp(Context context, Activity activity, Product itemSelected, int social) {

        // Shares without a ready Bitmap, which only matters for the Instagram route, since that
        // route reads the picture.
        shareDeepLinkingApp(context, activity, itemSelected, social, null);
    }

    /**
     * The social code selects the target: 0 Facebook, 1 Twitter, 2 Instagram, 3 WhatsApp, 4
     * generic chooser; any other value does nothing.
     */
    public static void shareDeepLinkingApp(Context context, Activity activity, Product itemSelected, int social, Bitmap picture) {

        // Name and short description may contain HTML, so they are rendered to plain text before
        // being formatted into the share strings.
        String name = String.valueOf(Html.fromHtml(itemSelected.name));
        String description = String.valueOf(Html.fromHtml(itemSelected.description_short));
        String productUrl = getProductUrl(context, String.valueOf(itemSelected.id));

        String title = String.format(context.getString(R.string.detail_product_share_title), name);
        // The message is the formatted description followed by " - " and the product URL, so the
        // link always ends the text.
        String msg = String.format(context.getString(R.string.detail_product_share_msg), description) + " - " + productUrl;

        String imgCover = itemSelected.cover;

        // Only the file name derived from the cover URL matters later, where it is looked up in
        // the app's external storage folder.
        String img = ImageUtils.getImageFromUrl(imgCover);

        if (social == 0) {
            shareDeepLinkingAppFacebook(context, activity, title, msg, img);

            String event = Common.productShareFacebook;
            // Tracking runs only for a signed-in user, meaning a non-null token, and casts the
            // activity to RequestListener, so the activity must implement that interface or a
            // ClassCastException follows.
            String tokenUser = User.getTokenUser(activity);
            if (tokenUser != null) {
                ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
            }

        } else if (social == 1) {
            // If Twitter is missing, the fallback generic sender also tracks the common event, so
            // two events are sent: common, then Twitter.
            shareDeepLinkingAppTwitter(context, activity, title, msg, img);

            String event = Common.productShareTwitter;
            String tokenUser = User.getTokenUser(activity);
            if (tokenUser != null) {
                ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
            }

        } else if (social == 2) {
            shareDeepLinkingAppInstagram(context, activity, title, msg, img, picture);

            String event = Common.productShareInstagram;
            String tokenUser = User.getTokenUser(activity);
            if (tokenUser != null) {
                ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
            }

        } else if (social == 3) {
            shareDeepLinkingAppWhatsapp(context, activity, title, msg, img);

            String event = Common.productShareWhatsapp;
            String tokenUser = User.getTokenUser(activity);
            if (tokenUser != null) {
                ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
            }

        } else if (social == 4) {
            // The generic sender tracks its own common event, so no tracking is done here.
            shareDeepLinkingApp(context, activity, title, msg, img);

        }

    }

    /**
     * Share deep link app Facebook
     *  @param context
     * @param activity
     * @param title
     * @param msg
     * @param img
     */
    public static void shareDeepLinkingAppFacebook(Context context, Activity activity, String title, String msg, String img) {
        // Facebook sharing is delegated entirely to MainActivity.shareContent; no package check or
        // fallback happens here.
        MainActivity.shareContent(context, activity, title, msg, img);
    }

    /**
     * Intent-based variant: it attaches an image, then keeps only the first resolving activity
     * whose package starts with the Facebook app package.
     */
    public static void shareDeepLinkingAppFacebookByIntent(Context context, Activity activity, final String title, final String msg, String img) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);

        Uri imageUri = null;
        // With a cover name, the image is attached only if that file was already saved under the
        // external FOLDER directory; otherwise the intent carries text only.
        if (img != null) {
            String nameFile = Utils.getNameFileFromUrl(img);
            String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
            File file = new File(path, nameFile);

            if (file.exists()) {
                imageUri = Uri.fromFile(file);
            }

        } else {

            // Intent share of logo
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
            // insertImage returns null when the MediaStore insert fails, so the URI is parsed only
            // for a non-null path.
            imageUri = path != null ? Uri.parse(path) : null;
        }

        if (imageUri != null) {

            sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // MATCH_DEFAULT_ONLY limits results to activities that accept implicit intents, the same
        // set startActivity could reach.
        List<ResolveInfo> resolvedInfoList = activity.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")) {
                sharingIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            activity.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.app_name)));

        } else {
            Toast.makeText(activity, activity.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            // Without a matching Facebook activity, the toast is shown and the generic chooser is
            // opened with the same text and image.
            shareDeepLinkingApp(context, activity, title, msg, img);
        }
    }

    /**
     * Share deep link app Twitter
     *  @param context
     * @param activity
     * @param title
     * @param msg
     * @param img
     */
    public static void shareDeepLinkingAppTwitter(Context context, Activity activity, final String title, final String msg, String img) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Used purely as an installation check: a missing package throws
            // NameNotFoundException, which jumps to the fallback below.
            packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // The wildcard type lets the same intent carry text alone or text plus an image
            // stream.
            intent.setType("*/*");
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, msg);

            Uri imageUri = null;
            if (img != null) {
                String nameFile = Utils.getNameFileFromUrl(img);
                String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
                File file = new File(path, nameFile);

                if (file.exists()) {
                     imageUri = Uri.fromFile(file);
                }

            } else {

                // Intent share of logo
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
                imageUri = path != null ? Uri.parse(path) : null;
            }

            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }

            activity.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));

        } catch (NullPointerException e) {

        }  catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
            shareDeepLinkingApp(context, activity, title, msg, img);
        }
    }

    /**
     * Share deep link app Instagram
     *  @param context
     * @param activity
     * @param title
     * @param msg
     * @param img
     * @param picture
     */
    public static void shareDeepLinkingAppInstagram(Context context, Activity activity, final String title, final String msg, String img, Bitmap picture) {

        // Instagram needs storage access because the picture is written to the MediaStore before
        // sharing.
        if (tengoPermisoAlmacenamiento(context)) {

            PackageManager packageManager = context.getPackageManager();
            try {

                packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                // NEW_TASK opens the chooser in its own task.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The Bitmap passed by the caller is what gets shared, not the cover file; a null
                // picture throws NullPointerException inside getImageUri, which is logged below.
                share.putExtra(Intent.EXTRA_STREAM, getImageUri(activity, picture));
                share.putExtra(Intent.EXTRA_TEXT, msg);
                share.setPackage("com.instagram.android");
                activity.startActivity(Intent.createChooser(share, context.getString(R.string.app_name)));

            } catch (NullPointerException e) {
                Log.d(TAG, "Exception -> " + e.getMessage());

            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                shareDeepLinkingApp(context, activity, title, msg, img);
            }

        } else {
            // Without permission, the method only requests it and returns; the share is not
            // retried here, so the user has to start it again after granting.
            pedirPermisoAlmacenamiento(activity);
        }
    }

    /**
     * Saves the Bitmap into the device's image store under the title "Title" and returns the
     * content URI of that new entry.
     */
    private static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private static boolean tengoPermisoAlmacenamiento(Context context) {
        // Below API 23 storage permission is granted at install time, so only newer versions need
        // the runtime check.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private static void pedirPermisoAlmacenamiento(Activity activity) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 identifies this request in the activity's permission result callback.
        ActivityCompat.requestPermissions(activity, perms, 1);
    }

    /**
     * Share deep link app Whatsapp
     *  @param context
     * @param activity
     * @param title
     * @param msg
     * @param img
     */
    public static void shareDeepLinkingAppWhatsapp(Context context, Activity activity, String title, String msg, String img) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent waIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The installation check comes after the intent is created but before any extras, so a
            // missing package skips all image work.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");

            Uri imageUri = null;
            if (img != null) {
                String nameFile = Utils.getNameFileFromUrl(img);
                String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
                File file = new File(path, nameFile);

                if (file.exists()) {
                     imageUri = Uri.fromFile(file);
                }

            } else {

                // Intent share of logo
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
                imageUri = path != null ? Uri.parse(path) : null;
            }

            // The title goes through Html.fromHtml again, and the shared text becomes "title -
            // msg", the message already ending with the URL.
            String textShare = Html.fromHtml(title) + " - " + msg;

            if (imageUri != null) {
                waIntent.setType("image/*");
                waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                waIntent.putExtra(Intent.EXTRA_TEXT, textShare);

            } else {
                waIntent.setType("text/plain");
                waIntent.putExtra(Intent.EXTRA_TEXT, textShare);
            }

            // Only NameNotFoundException is caught here; other exceptions propagate to the caller.
            activity.startActivity(Intent.createChooser(waIntent, context.getString(R.string.app_name)));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            shareDeepLinkingApp(context, activity, title, msg, img);
        }
    }

    /**
     * Share deep link app
     *  @param context
     * @param activity
     * @param title
     * @param msg
     * @param img
     */
    public static void shareDeepLinkingApp(Context context, Activity activity, String title, String msg, String img) {
        // Generic fallback used by every per-app sender and by code 4: it offers every app that
        // accepts ACTION_SEND with any type.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");

        Uri imageUri = null;
        if (img != null) {
            String nameFile = Utils.getNameFileFromUrl(img);
            String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
            File file = new File(path, nameFile);

            if (file.exists()) {
                imageUri = Uri.fromFile(file);
            }

        } else {

            // Intent share of logo
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
            imageUri = path != null ? Uri.parse(path) : null;
        }

        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // Subject and text are always set, so mail apps get the title as subject while chat apps
        // mostly use the message.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        activity.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));

        String event = Common.productShareCommon;
        String tokenUser = User.getTokenUser(activity);
        if (tokenUser != null) {
            // Reports the common share event under the same rules as the product dispatcher: a
            // signed-in user and an activity implementing RequestListener.
            ServiceHelper.eventTrack(activity, event, (RequestCallback.RequestListener) activity);
        }
    }
}
