/*
 * Loads an image from a URL into either a recycled list row (HomeAdapter.ViewHolder) or a single
 * ImageView, using a copy saved on external storage when one exists. Without a saved copy, and
 * only when Constants.pendingImageContains returns true for the URL, loadImageFromUrl starts an
 * AsyncTask that shows a loading drawable and then has Universal Image Loader fetch and display
 * the image. When the loader finishes, the bitmap is shown on the UI thread (rounded for avatars)
 * and, if Constants.saveImages allows it, handleLoadedBitmap writes it as a PNG so later calls
 * find the file. Avatars use their own folder and placeholder throughout.
 */
package obnoro.com.embargos.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.ui.adapters.HomeAdapter;
import obnoro.com.embargos.ui.screens.sectionProduct.DetailProductFragment;

public class ImageUtils {


    /**
     * Cuts off everything from the last '#', so "a/b.jpg#v2" gives "a/b.jpg"; a '#' at index 0 or
     * no '#' leaves the string unchanged, and null returns null.
     */
    public static String getImageFromUrl(String url) {
        String urlImage = url;
        if(url != null) {
            int index = url.lastIndexOf("#");
            if(index > 0){
                urlImage = url.substring(0,index);
            }
        }

        return urlImage;
    }

    /**
     * No standalone ImageView is passed, so holder must be non-null or the UI-thread branch
     * dereferences a null view.
     */
    public static void loadImage(Activity activity, String urlImage, HomeAdapter.ViewHolder holder, int position) {
        loadImage(activity, urlImage, holder, null, position);
    }

    /**
     * Non-avatar form: picks the general folder and the loading placeholder.
     */
    public static void loadImage(Activity activity,String urlImage, HomeAdapter.ViewHolder holder,ImageView imageView,int position){
        loadImage(activity, urlImage, holder, imageView, position, false);
    }

    public static void loadImage(final Activity activity, String urlImage, final HomeAdapter.ViewHolder holder, final ImageView imageView, final int position, final boolean isAvatar){
        if(urlImage != null){
            final String nameFile = Utils.getNameFileFromUrl(urlImage);
            // Saved images sit in a folder named by a string resource under the external storage
            // root; avatars use a separate folder.
            String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
            if(isAvatar ) {
                path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER_AVATAR);
            }

            final File file = new File(path, nameFile);

            if (file.exists()) {

                // Same path as file, rebuilt as a string because BitmapFactory.decodeFile takes a
                // path.
                path = path + "/" + nameFile;

                // decodeFile returns null for an unreadable or non-image file, and the null check
                // below then skips display.
                Bitmap bitmapOriginal = BitmapFactory.decodeFile(path);

                Bitmap bitmap = bitmapOriginal;
                // Avatars are rounded on every load from disk.
                if(isAvatar) {
                    bitmap = Utils.getRoundedRectBitmap(activity, bitmapOriginal);
                }

                if(bitmap != null) {

                    final Bitmap finalBitmap = bitmap;

                    // Decoding happens on the caller's thread; only the view updates are posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            if(holder != null) {

                                // A recycled row may now show another position; the bitmap is
                                // applied only if the holder still belongs to the requested
                                // position.
                                if (holder.position == position) {
                                    holder.image.setImageBitmap(finalBitmap);
                                    holder.image.setEnabled(true);
                                    holder.image.setVisibility(View.VISIBLE);
                                }
                            }else{

                                // setBackground exists only from API 16, so older versions use the
                                // deprecated setBackgroundDrawable; clearing it keeps any
                                // background from showing behind the bitmap.
                                if (Build.VERSION.SDK_INT < 16) {
                                    imageView.setBackgroundDrawable(null);
                                } else {
                                    imageView.setBackground(null);
                                }

                                imageView.setImageBitmap(finalBitmap);
                                imageView.setEnabled(true);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } else if(Constants.pendingImageContains(activity.getApplicationContext(), urlImage)){

                    loadImageFromUrl(activity, position, holder, imageView, urlImage, nameFile, isAvatar);
            }
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets several image tasks run at once instead of queuing on the serial
     * default executor.
     */
    public static void loadImageFromUrl(Activity mActivity, int position, HomeAdapter.ViewHolder holder,ImageView imageView,String url, String nameFile, boolean isAvatar) {
        (new initDataAsyncTaskImage(mActivity, position, holder, imageView, url, nameFile, isAvatar)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
    }

    /**
     * Runs onPreExecute on the UI thread to show a placeholder, doInBackground on a pool thread to
     * hand the URL to the loader, then onPostExecute on the UI thread.
     */
    private static class initDataAsyncTaskImage extends AsyncTask{

        /**
         * Constructor arguments kept for the three lifecycle callbacks; exactly one of mHolder and
         * mImageView is used, chosen by mHolder being non-null.
         */
        private int mPosition;
        private HomeAdapter.ViewHolder mHolder;
        private ImageView mImageView;
        private String mUrl;
        private String mNameFile;
        Activity activity;
        boolean isAvatar;

        public initDataAsyncTaskImage(Activity mActivity, int position, HomeAdapter.ViewHolder holder, ImageView imageView, String url, String nameFile, boolean avatar) {

            this.activity = mActivity;

            mPosition = position;
            mHolder = holder;
            mImageView = imageView;
            mUrl = url;
            mNameFile = nameFile;
            isAvatar = avatar;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Avatars get no loading drawable here; the loader shows the no-user picture instead.
            if(!isAvatar) {
                if (mHolder != null) {
                    if (mHolder.position == mPosition) {
                        mHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_loading));
                        mHolder.image.setVisibility(View.VISIBLE);
                    }
                } else {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_loading));
                    mImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // loadBitmap only queues the request; the loaded image reaches the view through the
            // loader's listener, not through this method's return value.
            loadBitmap(activity, mUrl, mHolder, mImageView, mPosition, isAvatar);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // doInBackground returns null, so result is null here and a bitmap is never set from
            // it; a non-avatar view that is still empty gets the loading drawable.
            if(mHolder != null) {

                if (mHolder.position == mPosition) {

                    if(result != null) {

                        mHolder.image.setImageBitmap((Bitmap) result);
                    }else if(!isAvatar && mHolder.image.getDrawable() == null){

                        // Avatars keep their no-user picture from the loader options instead of
                        // the generic loading drawable. A view that shows something (the loaded
                        // image, or the placeholder from onPreExecute) is left as it is.
                        mHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_loading));
                    }

                    mHolder.image.setVisibility(View.VISIBLE);
                }
            }else{

                if(result != null) {

                    mImageView.setImageBitmap((Bitmap) result);
                }else if(!isAvatar && mImageView.getDrawable() == null){

                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_loading));
                }

                mImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void loadBitmap(final Activity activity, final String url, final HomeAdapter.ViewHolder viewHolder, ImageView imageView, final int position, final boolean isAvatar) {

        // The loader is a process-wide singleton, so it must be configured elsewhere before this
        // runs.
        final ImageLoader imageLoader=ImageLoader.getInstance();

        // Both caches are on and ImageScaleType.NONE keeps the full decoded size; the loading
        // drawable stands in while loading, for an empty URL and on failure.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showStubImage(R.drawable.img_loading)
                .showImageForEmptyUri(activity.getResources().getDrawable(R.drawable.img_loading))
                .showImageOnFail(activity.getResources().getDrawable(R.drawable.img_loading))
                .showImageOnLoading(activity.getResources().getDrawable(R.drawable.img_loading))
                .build();


        if(isAvatar) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .showStubImage(R.drawable.no_user_pic)
                    .showImageForEmptyUri(activity.getResources().getDrawable(R.drawable.no_user_pic))
                    .showImageOnFail(activity.getResources().getDrawable(R.drawable.no_user_pic))
                    .showImageOnLoading(activity.getResources().getDrawable(R.drawable.no_user_pic))
                    .build();
        }

        // Turns off the library's logging on every call.
        L.disableLogging();

        // Same view as passed to displayImage, held in a final variable so the listener can update
        // it.
        final ImageView targetView = (viewHolder != null) ? viewHolder.image : imageView;

        imageLoader.displayImage(url, (viewHolder != null)? viewHolder.image : imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                final Bitmap displayedImage;

                // Rounding runs in the listener callback before posting, so only the view update
                // takes UI-thread time.
                displayedImage = isAvatar ? Utils.getRoundedRectBitmap(activity, loadedImage) : loadedImage;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Sets a static flag on DetailProductFragment on every completed load,
                        // whichever view it was for.
                        DetailProductFragment.imageLoaded = true;
                        targetView.setImageBitmap(displayedImage);
                    }
                });

                // Saving runs after the display is posted and passes the unrounded bitmap;
                // handleLoadedBitmap rounds avatars itself.
                if(Constants.saveImages(activity.getApplicationContext())){
                    handleLoadedBitmap(activity, loadedImage, url,targetView, isAvatar);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Returns the bitmap it wrote (rounded for avatars, otherwise the input); with a null url
     * nothing is written and the input comes back as is.
     */
    public static Bitmap handleLoadedBitmap(Activity activity, Bitmap bitmapOriginal, String url, ImageView imageView, boolean isAvatar) {

        Bitmap bitmap = bitmapOriginal;
        if(url != null) {

            // The URL leaves MainActivity.pendingDownload before the write, whether or not the
            // write succeeds.
            MainActivity.pendingDownload.remove(url);

            String nameFile = Utils.getNameFileFromUrl(url);
            File folder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.FOLDER));
            if(isAvatar){
                // The avatar's file name comes from a fixed Common constant rather than from url,
                // so each avatar overwrites the same file.
                nameFile = Utils.getNameFileFromUrl(Common.PROFILE_FACEBOOK_AVATAR);

                folder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.FOLDER_AVATAR));

                bitmap = Utils.getRoundedRectBitmap(activity, bitmapOriginal);
            }


            // mkdirs also creates missing parents; its result is not checked, and a failure
            // surfaces as an exception in the write below.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String path = folder.getPath();

            File file = new File(path, nameFile);
            FileOutputStream ostream = null;
            try {
                if(!file.exists()) file.createNewFile();

                ostream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 is ignored; write errors are only
                // printed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, ostream);

                ostream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps the saved images out of the media gallery
            File fileNoMedia = new File(path, ".nomedia");
            // A failure to create the marker is only printed; the image file has already been
            // written.
            try {
                if (!fileNoMedia.exists()) {
                    fileNoMedia.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
