/*
 * Binds conversation rows, each showing product title, formatted date and content, bold while
 * unread, plus a cover image. The cover is first looked up as a file in the app folder on external
 * storage. If there is no file and the URL passes the pending-image check, an AsyncTask shows a
 * loading drawable, hands the URL to Universal Image Loader and then decodes whatever file is on
 * disk. When the loader completes it sets the bitmap and, if saving is enabled, writes it as PNG
 * into that same folder, so a later bind finds it there. The holder's position field is shared
 * state that every asynchronous update compares against the position it started for.
 */
package obnoro.com.embargos.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import obnoro.com.embargos.model.Conversation;
import obnoro.com.embargos.rest.service.RequestCallback;
import obnoro.com.embargos.rest.service.ServiceHelper;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.Utils;

public class ConversationsListAdapter extends BaseAdapter {
	
	/**
	 * Null until setData is called, and getCount reports 0 meanwhile.
	 */
	private ArrayList<Conversation> mData;

	private LayoutInflater mInflater;
	/**
	 * Static, so all instances share it: the adapter constructed last decides which activity
	 * handleLoadedBitmap uses to read the folder name.
	 */
	static Activity activity;
	
	public ConversationsListAdapter(Activity act) {
		super();
		activity = act;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<Conversation> getData() {
		return mData;
	}
	
	/**
	 * A null list clears the data; the list is told of the change either way, so it never finds
	 * a row count it was not notified of.
	 */
	public void setData(ArrayList<Conversation> aData) {
		mData = aData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return mData != null && !mData.isEmpty()? mData.size() : 0;
	}

	@Override
	public Conversation getItem(int position) {
		// Gives null when there is no data; on a non-empty list a position past the end throws
		// from ArrayList.get.
		return mData != null && !mData.isEmpty()? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row's place in the list rather than the
		// conversation.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a freshly inflated row builds a holder and stores it in its tag; a recycled row
        // reuses the holder from its tag.
        if (row == null) {
        	row = mInflater.inflate(R.layout.conversation_list_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();
        
        if(mData != null && !mData.isEmpty()){
        	final Conversation conversation = mData.get(position);
        	
        	// Set before any image load starts, so callbacks still running for the row's previous
        	// position see a mismatch and leave the view alone.
        	holder.position = position;
        	
        	initValues(holder, conversation, position);
        }
        
        return row;
    }
	
	public void initValues(final ViewHolder holder, final Conversation conversation, int position) {		
		// A read value of 0 makes title, time and body bold, and any other value makes them
		// normal. Both branches set the typeface because a recycled row keeps whatever style it
		// had.
		if(conversation.read == 0) {
			holder.conversationTitle.setTypeface(null, Typeface.BOLD);
			holder.conversationTimestamp.setTypeface(null, Typeface.BOLD);
			holder.conversationBody.setTypeface(null, Typeface.BOLD);	
		} else {
			holder.conversationTitle.setTypeface(null, Typeface.NORMAL);
			holder.conversationTimestamp.setTypeface(null, Typeface.NORMAL);
			holder.conversationBody.setTypeface(null, Typeface.NORMAL);	
		}
		
		// With no cover the image view is cleared, so a recycled row does not keep the picture of
		// whatever it showed before.
		if(conversation.cover != null){
			loadImage(activity, conversation.cover, holder, position);
        } else
        	holder.image.setImageDrawable(null);

		holder.conversationTitle.setText(conversation.product);
		holder.conversationTimestamp.setText(Utils.getDateFormatFromTimestamp(activity.getApplicationContext(), conversation.date));
		holder.conversationBody.setText(conversation.content);
	}
	
	/**
	 * Overload that targets the holder's own image view.
	 */
	public static void loadImage(Activity activity, String urlImage, final ViewHolder holder, final int position){
		loadImage(activity, urlImage, holder, holder.image, position);
	}
	
	/**
	 * Exactly one target is used. With a holder, updates go to holder.image and only while
	 * holder.position still equals position. With a null holder, imageView is updated without that
	 * check, and its background is cleared first.
	 */
	public static void loadImage(Activity activity, String urlImage, final ViewHolder holder, final ImageView imageView, final int position){
		Bitmap bitmap = null;
		
    	// A null URL changes nothing, and the view keeps what it showed.
    	if(urlImage != null) {
	    	String nameFile = Utils.getNameFileFromUrl(urlImage);
	    	String dirPath = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
	    	File file = new File(dirPath, nameFile);
	    	// Disk hit: the file is decoded on the calling thread and only the view update is
	    	// posted to the UI thread.
	    	if(file.exists()){
			    String filePath = dirPath + "/" + nameFile;
			    bitmap = BitmapFactory.decodeFile(filePath);
			    
			    // If decodeFile yields null the view is left unchanged, and no download is
			    // attempted because the file exists.
			    if(bitmap != null) {
			    	final Bitmap bitmapAux = bitmap;
			    	activity.runOnUiThread(new Runnable() {
			         	@Override
			         	public void run() {
			         		
			         		if(holder != null) {
			         			if(holder.position == position) {
									holder.image.setImageBitmap(bitmapAux);
									holder.image.setEnabled(true);
									holder.image.setVisibility(View.VISIBLE);
			         			}
			         		} else {
				         		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				         			imageView.setBackgroundDrawable(null);
								} else {
									imageView.setBackground(null);
								}
								
				         		imageView.setImageBitmap(bitmapAux);
								imageView.setEnabled(true);
								imageView.setVisibility(View.VISIBLE);
			         		}
			         		
			        	}
			     	});
			    }
	    	} else {
	    		// A URL that fails the pending-image check is not downloaded, so the view keeps
	    		// its current drawable.
	    		if(Constants.pendingImageContains(activity.getApplicationContext(), urlImage))
	    			loadImageFromUrl(activity, position, holder, imageView, urlImage, nameFile);
	    	}
    	}
	}
	
	public static void loadImageFromUrl(Activity mActivity, int position, ViewHolder holder, ImageView imageView, String url, String nameFile){
		// The pool executor lets several rows' images load in parallel instead of queuing on
		// AsyncTask's serial default.
		new initDataAsyncTaskImage(mActivity, position, holder, imageView, url, nameFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}
	
	/**
	 * Per-download task: shows the loading drawable, starts the loader in the background, then
	 * shows any file found on disk. It uses the same holder-or-view rule as loadImage.
	 */
	private static class initDataAsyncTaskImage extends AsyncTask<Object, Void, Object>{

		Activity activity;
		private int mPosition;
		private ViewHolder mHolder;
		private ImageView mImageView;
		private String mUrl;
		private String mNameFile;

        public initDataAsyncTaskImage(Activity mActivity, int position, ViewHolder holder,  ImageView imageView, String url, String nameFile) {
        	activity = mActivity;
        	mPosition = position;
        	mHolder = holder;
        	mImageView = imageView;
        	mUrl = url;
        	mNameFile = nameFile;
        }

		@Override
		protected void onPreExecute(){
			super.onPreExecute();			

			// Holder rows get the placeholder only if they still show this position; a bare image
			// view always gets it.
			if(mHolder != null) {
 			   if(mHolder.position == mPosition) {
 				  mHolder.image.setImageDrawable(activity.getResources().getDrawable( R.drawable.img_loading ));
				  mHolder.image.setVisibility(View.VISIBLE);
 			   }
			}
			else {
				mImageView.setImageDrawable(activity.getResources().getDrawable( R.drawable.img_loading ));
				mImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			Bitmap bitmap = null;
      
		    // The loader's own completion callback sets the view. The decode below only picks up a
		    // file already on disk at this moment and may yield null.
		    loadBitmap(activity, mUrl, mHolder, mImageView, mPosition);
		    
		    String dirPath = Environment.getExternalStorageDirectory() + "/" + activity.getResources().getString(R.string.FOLDER);
	    	File file = new File(dirPath, mNameFile);
	    	if(file.exists()){
			    String filePath = dirPath + "/" + mNameFile;
			    bitmap = BitmapFactory.decodeFile(filePath);
	    	}
  
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(final Object bitmap) {

		   // The row may have been recycled during the background work, so the position is checked
		   // again.
		   if(mHolder != null) {
			   if(mHolder.position == mPosition) {
				   // Without a file the placeholder is set only on a view that shows nothing, so
				   // a cover the loader has already set is not covered again.
				   if(bitmap != null) {
					   mHolder.image.setImageBitmap((Bitmap) bitmap);
			    	} else if(mHolder.image.getDrawable() == null)
					   mHolder.image.setImageDrawable(activity.getResources().getDrawable( R.drawable.img_loading ));
				   
				   mHolder.image.setVisibility(View.VISIBLE);
			   }
		   } else {
			   if(bitmap != null) {
				   mImageView.setImageBitmap((Bitmap) bitmap);
		    	} else if(mImageView.getDrawable() == null)
		    		mImageView.setImageDrawable(activity.getResources().getDrawable( R.drawable.img_loading ));
			   
			   mImageView.setVisibility(View.VISIBLE);
		   }
		   
		}
	}
	
	/**
	 * Builds fresh options on every call: memory and disk caching, no scaling, the view reset
	 * before loading, and the loading drawable used as stub, empty-URI, failure and in-progress
	 * image.
	 */
	public static void loadBitmap(final Activity activity, final String url, final ViewHolder viewHolder, final ImageView imageView, final int position) {
		 DisplayImageOptions options;
		 ImageLoader imageLoader = ImageLoader.getInstance();
		 options = new DisplayImageOptions.Builder()
		                .cacheInMemory(true)
		                .imageScaleType(ImageScaleType.NONE)
		                .cacheOnDisc()
		                .resetViewBeforeLoading()
		                .showStubImage(R.drawable.img_loading)
		                .showImageForEmptyUri(activity.getResources().getDrawable( R.drawable.img_loading ))
		                .showImageOnFail(activity.getResources().getDrawable( R.drawable.img_loading ))
		                .showImageOnLoading( activity.getResources().getDrawable( R.drawable.img_loading ))
		                .build();
		 
		 // Switches off the library's logging globally, not just for this request.
		 L.disableLogging();
		 
		 // Same target rule as loadImage: the holder's view when there is a holder, otherwise the
		 // given view.
		 final ImageView targetImage;
		 if(viewHolder != null)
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
        	  // Posted to the UI thread because the view must be touched there.
        	  activity.runOnUiThread(new Runnable() {
   	         	@Override
   	         	public void run() {
   	         		// Dropped when the row was recycled for another conversation meanwhile.
   	         		if(viewHolder == null || viewHolder.position == position)
   	         			targetImage.setImageBitmap(loadedImage);
   	         	}
   	        });
        	  
        	  // Runs on the listener's thread right after posting. When saving is on, the file is
        	  // written for later disk hits in loadImage.
        	  if(Constants.saveImages(activity.getApplicationContext()))
        		  handleLoadedBitmap(loadedImage, url, targetImage);
          }
	
          @Override
          public void onLoadingCancelled(String imageUri, View view) {
             }
       });
	 }

    /**
     * Caches the four child views, looked up once per inflated row. position is the list row the
     * holder currently shows.
     */
    class ViewHolder {
    	ImageView image;
    	TextView conversationTitle, conversationTimestamp, conversationBody;
    	int position;

        public ViewHolder(View view) {
        	image = (ImageView)view.findViewById(R.id.image);
        	conversationTitle = (TextView)view.findViewById(R.id.conversationTitle);
        	conversationTimestamp = (TextView)view.findViewById(R.id.conversationTimestamp);
        	conversationBody = (TextView) view.findViewById(R.id.conversationBody);
        }
    }

	// Stores the bitmap as PNG in the app folder, which is kept out of the media scanner
	public static Bitmap handleLoadedBitmap(Bitmap bitmap, String url, ImageView imageView) {
		
		// A null URL writes nothing and returns the bitmap unchanged.
		if(url != null) {
			// Drops the URL from MainActivity's pendingDownload collection when that collection
			// exists.
			if(MainActivity.pendingDownload != null)
	    		MainActivity.pendingDownload.remove(url);
			
			// The name comes from the same Utils call as in loadImage, so the file written here is
			// the one loadImage later finds.
			String nomeFoto = Utils.getNameFileFromUrl(url);
			
			File sdCard = Environment.getExternalStorageDirectory();
		    File folder = new File(sdCard, activity.getResources().getString(R.string.FOLDER));
		    if (!folder.exists()) {
		        folder.mkdirs();
		    }
		    
			String path = folder.getPath();
		    
		    File file = new File(path, nomeFoto);
			FileOutputStream ostream;	
			try {
				// An existing file is kept, and the FileOutputStream then truncates it, so the PNG
				// replaces the old content.
				if (!file.exists()) {
					file.createNewFile();
			    }
				
				ostream = new FileOutputStream(file);
				try {
					// PNG is lossless, so Bitmap.compress ignores the quality value 90.
					bitmap.compress(CompressFormat.PNG, 90, ostream);
				} finally {
				    ostream.close();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			File fileNoMedia = new File(path, ".nomedia");
			try {
				// Created only when absent, so repeated saves leave it alone.
				if (!fileNoMedia.exists()) {
					fileNoMedia.createNewFile();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		// Returns the bitmap it was given, whether or not the write succeeded.
		return bitmap;
	}
	
	/**
	 * The delete item calls the service with the conversation's channel and uses the activity as
	 * the listener, so the activity must implement RequestCallback.RequestListener or the cast
	 * throws. Every click returns true, which marks it handled.
	 */
	private void showPopupMenu(final Activity activity, View view, final Conversation conversation) {
		PopupMenu popup = new PopupMenu(activity.getApplicationContext(), view);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.menu_messages, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.delete_message:
					
					if(conversation != null) {
						ServiceHelper.deleteConversation(activity, conversation.channel, (RequestCallback.RequestListener) activity);
					}
					
					break;
				}
				
				return true;
			}
		});
	    popup.show();
	}
}
