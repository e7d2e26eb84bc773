package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.Notification;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.Utils;

/**
 * List adapter for notifications. Unread items are shown in bold, each row gets an image from
 * local storage or a download, and a title with a personal greeting.
 */
public class NotificationsListAdapter extends BaseAdapter {

	private ArrayList<Notification> mData;
	private LayoutInflater mInflater;
	/**
	 * Static, so the static image helpers and handleLoadedBitmap can reach resources. The last
	 * adapter built sets it for all of them.
	 */
	static Activity activity;

	public NotificationsListAdapter(Activity act) {
		activity = act;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @return the mData
	 */
	public ArrayList<Notification> getData() {
		return mData;
	}

	/**
	 * @param data
	 *            the mData to set
	 */
	public void setData(ArrayList<Notification> data) {
		// A null list is stored too, and the list is told of the change either way, so its row
		// count never changes unnotified.
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null && !mData.isEmpty() ? mData.size() : 0;
	}

	@Override
	public Notification getItem(int position) {
		// Returns null for a null or empty list. Otherwise an out-of-range position throws, as
		// ArrayList.get does.
		return mData != null && !mData.isEmpty() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row views and the position the row was last bound to. Async image callbacks
	 * compare that position so a recycled row is not painted with another item's image.
	 */
	class ViewHolder {
		TextView notificationTitle;
		ImageView image;
		TextView notificationTimestamp;
		TextView notificationBody;
		int position;

		public ViewHolder(View v) {
			image = (ImageView)v.findViewById(R.id.image);
			notificationTitle = (TextView)v.findViewById(R.id.notificationTitle);
			notificationTimestamp = (TextView)v.findViewById(R.id.notificationTimestamp);
			notificationBody = (TextView)v.findViewById(R.id.notificationBody);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notification_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mData != null && !mData.isEmpty()) {
			Notification item = mData.get(position);
			// Must be set before initValues. The image callbacks check it to see whether the row
			// still shows this position.
			holder.position = position;
			initValues(holder, item, position);
		}

		return convertView;
	}

	/**
	 * Binds one notification to a holder. A read value of 0 means unread. An item with no url gets
	 * the logo.
	 */
	public void initValues(ViewHolder holder, Notification item, int position) {
		// unread notifications are shown in bold
		if (item.read == 0) {
			holder.notificationTitle.setTypeface(null, Typeface.BOLD);
			holder.notificationTimestamp.setTypeface(null, Typeface.BOLD);
			holder.notificationBody.setTypeface(null, Typeface.BOLD);
		} else {
			holder.notificationTitle.setTypeface(null, Typeface.NORMAL);
			holder.notificationTimestamp.setTypeface(null, Typeface.NORMAL);
			holder.notificationBody.setTypeface(null, Typeface.NORMAL);
		}
		
		// The logo first, so a recycled row whose image is not found keeps no other item's image.
		holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));
		if (item.url != null) {
			loadImage(activity, item.url, holder, position);
		}
		
		String userName = User.getName(activity);
		// A blank greeting falls back to the title. With no user name, the title is shown even
		// when a greeting exists, so "%usuario%" is never left in place.
		if (item.greeting != null && item.greeting.trim().length() > 0) {
			//agregar el nombre
			String greeting = item.greeting;
			if (userName != null && userName.trim().length() != 0) {
				if (greeting.contains("%usuario%")) {
					greeting = greeting.replace("%usuario%", userName);
				}
			} else {
				holder.notificationTitle.setText(item.title);
				greeting = null;
			}
			
			if (greeting != null) {
				holder.notificationTitle.setText(greeting);
			}
		} else
			holder.notificationTitle.setText(item.title);
		// Timestamp and body are set on every bind, so a recycled row never keeps the previous
		// item's text.
		holder.notificationTimestamp.setText(Utils.getDateFormatFromTimestamp(activity.getApplicationContext(), item.date));
		holder.notificationBody.setText(item.content);
	}

	public static void loadImage(Activity act, String url, ViewHolder holder, int position) {
		loadImage(act, url, holder, holder.image, position);
	}

	/**
	 * Shows the image for url in the holder's ImageView, or in img when holder is null. A file
	 * already saved under external storage is decoded and used. Otherwise a download starts only
	 * if the url is in the pending list. A blank url does nothing.
	 */
	public static void loadImage(Activity act, String url, ViewHolder holder, ImageView img, int position) {
		if (url != null && url.trim().length() > 0) {
			String nameFile = Utils.getNameFileFromUrl(url);
			String path = Environment.getExternalStorageDirectory() + "/" + act.getResources().getString(R.string.FOLDER);
			File file = new File(path, nameFile);

			if (file.exists()) {
				String pathFile = path + "/" + nameFile;
				final Bitmap bitmap = BitmapFactory.decodeFile(pathFile);

				if (bitmap != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (holder != null) {
								// Skipped when the row was recycled for another position before
								// this ran.
								if (holder.position == position) {
									holder.image.setImageBitmap(bitmap);
									holder.image.setEnabled(true);
									holder.image.setVisibility(View.VISIBLE);
								}

							} else {
								// setBackground needs API 16. Older versions use the deprecated
								// setBackgroundDrawable.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
									img.setBackgroundDrawable(null);
								else img.setBackground(null);
								img.setImageBitmap(bitmap);
								img.setEnabled(true);
								img.setVisibility(View.VISIBLE);
								
							}
						}
					});
				}

			} else {
				// Urls that are neither on disk nor pending are left as is, showing whatever the
				// view had before (the logo, when bound by initValues).
				if (Constants.pendingImageContains(act.getApplicationContext(), url)) {
					// download and load
					loadImageFromUrl(act, position, holder, img, url, nameFile);
				}
			}
		}
	}

	public static void loadImageFromUrl(Activity mActivity, int position, ViewHolder holder, ImageView img, String url, String nameFile) {
		new initDataAsyncTaskImage(mActivity, position, holder, img, url, nameFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Shows the logo first, then downloads through loadBitmap on the thread pool, whose listener
	 * sets the image. After that it decodes the saved file, if it exists, and shows it; otherwise
	 * the logo stays until the listener's image arrives.
	 */
	private static class initDataAsyncTaskImage extends AsyncTask<Object, Object, Object> {

		Activity activity;
		private ViewHolder mHolder;
		private ImageView mImageView;
		private int mPosition;
		private String mUrl;
		private String mNameFile;

		public initDataAsyncTaskImage(Activity mActivity, int position, ViewHolder holder, ImageView img, String url, String nameFile) {
			super();
			activity = mActivity;
			mPosition = position;
			mHolder = holder;
			mImageView = img;
			mUrl = url;
			mNameFile = nameFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mHolder != null) {
				if (mHolder.position == mPosition) {
					mHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));
					mHolder.image.setVisibility(View.VISIBLE);
				}

			} else {
				mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));
				mImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {

			Bitmap bitmap = null;

			// Runs off the UI thread. The file check right after it may happen before the image
			// loader has saved anything, and then the result is null.
			loadBitmap(activity, mUrl, mHolder, mImageView, mPosition);

			String path = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
			File file = new File(path, mNameFile);

			if (file.exists()) {
				String pathFile = path + "/" + mNameFile;
				bitmap = BitmapFactory.decodeFile(pathFile);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {

			// With a holder, the image is applied only when the row still shows mPosition. Without
			// one, mImageView is always updated. Without a file the logo is set only on a view
			// that shows nothing, so it never covers an image the listener has already set.
			if (mHolder != null) {
				if (mHolder.position == mPosition) {

					if (result != null)
						mHolder.image.setImageBitmap((Bitmap) result);
					else if (mHolder.image.getDrawable() == null)
						mHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));

					mHolder.image.setVisibility(View.VISIBLE);
				}

			} else {
				if (result != null)
					mImageView.setImageBitmap((Bitmap) result);
				else if (mImageView.getDrawable() == null)
					mImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));

				mImageView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Hands url to Universal Image Loader, which caches in memory and on disk and uses the logo
	 * for stub, empty and failed loads. Called off the UI thread, the loader leaves the view alone,
	 * so each finished load is set on the UI thread here, and, when saving is turned on, also
	 * written to the app folder.
	 */
	public static void loadBitmap(final Activity activity, final String url, final ViewHolder viewHolder, final ImageView imageView, final int position) {

		ImageLoader imageLoader = ImageLoader.getInstance();

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE)
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.logo)
				.showImageForEmptyUri(activity.getResources().getDrawable(R.drawable.logo))
				.showImageOnFail(activity.getResources().getDrawable(R.drawable.logo))
				.showImageOnLoading(activity.getResources().getDrawable(R.drawable.logo))
				.build();

		L.disableLogging();
		final ImageView targetImage;
		if (viewHolder != null)
			targetImage = viewHolder.image;
		else
			targetImage = imageView;

		imageLoader.displayImage(url, targetImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dropped when the row was recycled for another notification meanwhile.
						if (viewHolder == null || viewHolder.position == position)
							targetImage.setImageBitmap(loadedImage);
					}
				});

				if (Constants.saveImages(activity.getApplicationContext())) {
					handleLoadedBitmap(loadedImage, url, targetImage);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	/**
	 * Removes url from the pending downloads and saves the bitmap as PNG in the app folder. The
	 * PNG quality argument has no effect. A ".nomedia" file keeps the folder out of the media
	 * gallery. It returns the same bitmap it was given. Write errors are only printed.
	 */
	public static Bitmap handleLoadedBitmap(Bitmap bitmap, final String url, final ImageView imageView) {
		if (url != null) {
			MainActivity.pendingDownload.remove(url);
			String nameFile = Utils.getNameFileFromUrl(url);
			// Uses the static activity, so it depends on an adapter having been built before it
			// runs.
			File folder = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.FOLDER));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String pathFile = folder.getPath();
			File descargado = new File(pathFile, nameFile);
			try {
				if (!descargado.exists())
					descargado.createNewFile();

				FileOutputStream ostream = new FileOutputStream(descargado);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, ostream);
				} finally {
					ostream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			{

				File noMedia = new File(pathFile, ".nomedia");

				try {
					if (!noMedia.exists())
						noMedia.createNewFile();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

}
