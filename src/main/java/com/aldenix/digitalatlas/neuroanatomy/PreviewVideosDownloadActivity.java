/*
 * Shows a preview image for one item of the category named by the "title" extra, with colour-code
 * and label overlays loaded from local storage, and a button that either downloads the item's
 * preview video or plays it. onCreate derives the preview URL, the video URL and the local mp4
 * path from the item's preview file name, folder and the server base URL. The play button's icon
 * records the state: the download icon means no local file, so a click starts VideoDownloadTask.
 * That task shows dialog 0, streams the video into the local file while publishing a percentage,
 * and on finishing resets the icon from whether the file exists. cancel() sets the volatile flag
 * the download loop polls, closes the dialog and deletes the partial file, and onTouch maps a
 * touched colour-code pixel to a label text and description.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PreviewVideosDownloadActivity extends Activity implements View.OnTouchListener, CancelListener{
	ZoomLayout zoomLayout;
	TextView tvLabel, tvLabelDescription, subtitleView;
	ImageView labelOverlayView, backButton, upButton, playButton, colorCodeView, fullImageView, infoButton, showOffButton, showOnButton, pinOffView, pinOnView;
	Button deleteButton;
	/**
	 * Every string and array here is derived once in onCreate from the selected item, and the
	 * download, cancel and play paths all rebuild the same mp4 path from fileBaseNames[0].
	 */
	String fileName, folderName, titleEncoded, previewUrl, videoUrl, imageNameParts[], fileNameEncoded, folderEncoded, underscoreFileName, previewNameParts[], fileBaseNames[];
	/**
	 * Shared between the UI thread and the download thread: 0 means keep going and 1 means
	 * cancelled. It is volatile so the loop in doInBackground sees a write made by cancel().
	 */
	volatile int downloadCancelled = 0;
	int subIndex, currentIndex;
	LinearLayout toastLayout;
	String localDirectory, zipLanguage;
	DownloadDialog progressDialog;
	ArrayList<ContentItem> itemList = new ArrayList<ContentItem>();
	ContentItem currentItem;
	ArrayList<ContentItem> searchResults = new ArrayList<ContentItem>();
	AtlasDatabaseHelper dataStore;
	String baseUrl;
	
	/**
	 * Returns true only if some network whose type name matches WIFI or MOBILE, ignoring case, is
	 * connected. Any other network type is not counted.
	 */
	private boolean hasNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
		boolean  mobileAvailable = false, wifiAvailable = false;
		for(NetworkInfo ni : networkInfo) {
			if(ni.getTypeName().equalsIgnoreCase("WIFI"))
				if(ni.isConnected())
					wifiAvailable = true;
			if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if(ni.isConnected())
					mobileAvailable = true;
		}
		return wifiAvailable || mobileAvailable;
	}
	
	/**
	 * Sets the flag to 1 so the download loop stops at its next chunk, closes the progress dialog,
	 * and deletes the file at the same path the task writes to.
	 */
	@Override
	public void cancel() {
		downloadCancelled = 1;
		VideoDownloadTask asyncTask = new VideoDownloadTask();
		asyncTask.cancel(true);
	    progressDialog.dismiss();
	    File file = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/" + fileBaseNames[0] + ".mp4");
	    if (file.exists())
	    	file.delete();
	    Toast.makeText(getBaseContext(), "Download Cancelled", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_videos);
		if (getResources().getBoolean(R.bool.portrait_only)) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
	
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		infoButton = (ImageView) mCustomView.findViewById(R.id.btnInfo);  
		infoButton.setVisibility(View.INVISIBLE);
		backButton = (ImageView)mCustomView.findViewById(R.id.btnBack);
		deleteButton = (Button) mCustomView.findViewById(R.id.delete_btn);
		deleteButton.setVisibility(View.INVISIBLE);
		
		subtitleView = (TextView) findViewById(R.id.tvSubtitle2);
		zoomLayout = (ZoomLayout) findViewById(R.id.zoom);
		toastLayout = (LinearLayout) findViewById(R.id.custom_toast_layout);
		tvLabelDescription = (TextView) findViewById(R.id.tvLabelDescription);
		tvLabel = (TextView) findViewById(R.id.tvLabel);
		fullImageView = (ImageView) findViewById(R.id.fullIVideo);
		labelOverlayView = (ImageView) findViewById(R.id.labelText);
		colorCodeView = (ImageView) findViewById(R.id.colorCode);
		upButton = (ImageView)findViewById(R.id.up);
		playButton = (ImageView)findViewById(R.id.label_play);
		playButton.setImageResource(R.drawable.download);
		showOffButton = (ImageView)findViewById(R.id.ivOff);
		showOnButton = (ImageView)findViewById(R.id.ivOn);
		pinOffView = (ImageView)findViewById(R.id.pinOff);
		pinOffView.setVisibility(View.INVISIBLE);
		pinOnView = (ImageView)findViewById(R.id.pinOn);
		pinOnView.setVisibility(View.INVISIBLE);
		toastLayout.setVisibility(View.INVISIBLE);
		pinOffView.setVisibility(View.INVISIBLE);
		
		dataStore = new AtlasDatabaseHelper(this);
		itemList = dataStore.getAppDetails();
		// The first app-details row supplies the server base URL, which prefixes both the preview
		// image URL and the video URL.
		currentItem = itemList.get(0);
		baseUrl = currentItem.getBaseUrl();
		dataStore = new AtlasDatabaseHelper(this);
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		if(extras !=null){
		    String val = extras.getString("title");
		    Log.d("@@@", "title="+val);
		    // The item shown is searchResults[currentIndex]; currentIndex keeps its default of 0,
		    // so the first matching entry is used.
		    searchResults = dataStore.getCategoriesByTitle(val);
		} 
			
		localDirectory = this.getFilesDir().getAbsolutePath() + File.separator + zipLanguage;
		File fileTest =  new File(localDirectory);
		if (!fileTest.exists())
			fileTest.mkdirs();
		// Reads the duration of the bundled cover video through MediaMetadataRetriever and then
		// releases the retriever.
		Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.coverscreen_video);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(this, uri);
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		int videoDuration = Integer.parseInt(duration);
		try {
			retriever.release();
		} catch (IOException ignored) {
		}
		
		currentItem = searchResults.get(currentIndex);
		subtitleView.setText(currentItem.getTitle());
		subtitleView.setVisibility(View.INVISIBLE);
		// Spaces become %20 for the URL, so a title "Brain Stem" gives
		// baseUrl/Brain%20Stem/Preview/<encoded file name>.
		titleEncoded = title.replace(" ", "%20");
		// The preview path is stored as the image view's tag and read back into fileName a few
		// lines below.
		fullImageView.setTag(currentItem.getPreviewPath());
		fullImageView.setId(currentIndex);
		folderName = currentItem.getFolder();
		folderEncoded = folderName.replaceAll(" ", "%20");
		fileName = (String)fullImageView.getTag();
		fileNameEncoded = fileName.replaceAll(" ", "%20");
		previewUrl = baseUrl + "/" + titleEncoded + "/Preview/" + fileNameEncoded;
		// Splitting on dots leaves the name before the first dot in [0], so "cortex view.jpg"
		// yields "cortex view", which names the _colorcode.png and _transparent.png images.
		imageNameParts = fileName.split("\\.");
		Picasso.get().load(previewUrl).into(fullImageView);
		Log.d("@@@"+zipLanguage, "imagename="+imageNameParts[0]);
	
		File cachedFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/Images/" + imageNameParts[0] + "_colorcode.png");
		Picasso.get().load(cachedFile).into(colorCodeView);
		
		cachedFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/Images/" + imageNameParts[0] + "_transparent.png");
		Picasso.get().load(cachedFile).into(labelOverlayView);
		
		// The local video key uses underscores in place of spaces, so "cortex view.jpg" becomes
		// "cortex_view". That key is both the mp4 file name and the videokey extra passed to the
		// player.
		underscoreFileName = fileName.replaceAll(" ", "_");
		fileBaseNames = underscoreFileName.split("\\.");
		
		previewNameParts = fileNameEncoded.split("\\.");
		// The video URL uses the item's folder rather than the title, together with the
		// %20-encoded base name, e.g. baseUrl/<folder>/Preview/cortex%20view.mp4.
		videoUrl = baseUrl + "/" + folderEncoded + "/Preview/" + previewNameParts[0] + ".mp4";
		 
		File file = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/" + fileBaseNames[0] + ".mp4");
		// The icon chosen here is the only state the click handler reads: the play icon means the
		// mp4 is already on disk.
		if (file.exists())
			playButton.setImageResource(R.drawable.play);//sets drawable from image view
		else
			playButton.setImageResource(R.drawable.download);
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler tells which icon is showing by comparing drawable constant states.
				// API 21 and later use the theme-aware getDrawable and older versions use the
				// single-argument form; the two branches otherwise do the same thing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
					if (playButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download, getTheme()).getConstantState()) {
						if (hasNetworkConnection()) {
							// Resetting the flag before each new download keeps an earlier cancel
							// from stopping this one at its first chunk.
							downloadCancelled = 0;
							VideoDownloadTask asyncTask = new VideoDownloadTask();
				            asyncTask.execute(videoUrl);
						}
						else {
				        	Toast.makeText(PreviewVideosDownloadActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
		            	}
					} else {
					
						// Hands the player the underscore key and the language folder, which
						// together identify the local mp4.
						Intent itVideo = new Intent(PreviewVideosDownloadActivity.this, MediaPlayerActivity.class);
						String key = fileBaseNames[0];
						itVideo.putExtra("videokey", key);
						itVideo.putExtra("ziplang", zipLanguage);
						startActivity(itVideo);
					}
				} else {
					if (playButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {
						if (hasNetworkConnection()) {
							downloadCancelled = 0;
							VideoDownloadTask asyncTask = new VideoDownloadTask();
				            asyncTask.execute(videoUrl);
						}
						else {
				        	Toast.makeText(PreviewVideosDownloadActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
		            	}
	        		} else {
	        			Intent itVideo = new Intent(PreviewVideosDownloadActivity.this, MediaPlayerActivity.class);
	        			String key = fileBaseNames[0];
	        			itVideo.putExtra("videokey", key);
	        			itVideo.putExtra("ziplang", zipLanguage);
	        			startActivity(itVideo);
	        		}
				}
				
			}
		});
		upButton.setVisibility(View.INVISIBLE);
		upButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent itMain = new Intent(PreviewVideosDownloadActivity.this, MainActivity.class);
				startActivity(itMain);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			    finish();
		}
	});
	
	backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			 onBackPressed();
			 	finish();
			}
		});
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent(PreviewVideosDownloadActivity.this, InfoActivity.class);
				it.putExtra("position", 10000);
				startActivity(it);
			}
		});
		showOffButton.setVisibility(View.INVISIBLE);
		showOffButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides both overlays and the label popup and shows the "off" pin.
				pinOffView.setVisibility(View.VISIBLE);
				pinOnView.setVisibility(View.INVISIBLE);
				toastLayout.setVisibility(View.INVISIBLE);
				colorCodeView.setVisibility(View.INVISIBLE);
				labelOverlayView.setVisibility(View.INVISIBLE);
			
			}
		});
		showOnButton.setVisibility(View.INVISIBLE);
		showOnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// Shows both overlays again; the label popup keeps whatever visibility it had.
					pinOnView.setVisibility(View.VISIBLE);
					pinOffView.setVisibility(View.INVISIBLE);
					colorCodeView.setVisibility(View.VISIBLE);
					labelOverlayView.setVisibility(View.VISIBLE);
			
			}
		});
	}
		
	/**
	 * Id 0 is the only dialog. A new DownloadDialog is built with this activity as both arguments
	 * and kept in progressDialog so that progress updates and cancel() can reach it. Because
	 * onPostExecute calls removeDialog(0), each later showDialog(0) builds a fresh dialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
        	progressDialog = new DownloadDialog(this, this);
        	progressDialog.show();
            return progressDialog;
        default:
            return null;
        }
    }
	
	class VideoDownloadTask extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before any progress
            // arrives.
            showDialog(0);
        }
 
        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This first connection supplies only the Content-Length. Identity encoding is
                // asked for so the length counts raw bytes, and url.openStream() then opens a
                // separate connection for the body.
                URLConnection conection = url.openConnection();
                conection.setRequestProperty("Accept-Encoding", "Identity");
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                
                // If cancel() has already run by this point, no output file is opened and nothing
                // is written.
                if (downloadCancelled != 1) {
	                // Output stream
	                OutputStream output = new FileOutputStream("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/" + fileBaseNames[0] + ".mp4");
	                
	                byte data[] = new byte[1024];
	                
	                long total = 0;
	                
	                // Reads in chunks of up to 1024 bytes. For a 512,000-byte video, after 5,120
	                // bytes the progress is 5120*100/512000 = 1, published as "1".
	                while ((count = input.read(data)) != -1) {
	                	// stop as soon as the user cancelled the download
	                	if(downloadCancelled != 0)
	                		break;
	                	// A cancel breaks out with the file left partial; cancel() itself deletes
	                	// it.
	                	if(downloadCancelled == 0) {
		                    total += count;
		                    // publishing the progress....
		                    // After this onProgressUpdate will be called
		                    publishProgress(""+(int)((total*100)/lenghtOfFile));
		                    
		                    // writing data to file
		                    output.write(data, 0, count);
	                	}
	                }
	                // flushing output
	                output.flush();
	                
	                // closing streams
	                output.close();
	                input.close();
                }
                
            } catch (Exception e) {
            	// Any failure is logged and its partial file removed; onPostExecute still runs and
            	// sets the button from whether a file exists.
            	e.printStackTrace();
            	// Any exception, including one raised mid-stream, removes the partial file, so a
            	// half-written video is not later treated as playable.
            	new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/" + fileBaseNames[0] + ".mp4").delete();
            }
            return null;
        }
 
        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	int progressInt = Integer.parseInt(progress[0]);
            // Progress arrives as strings and is parsed back to an int for the dialog text and
            // bar; reaching exactly 100 also shows a completion toast.
            progressDialog.updateProgress(progressInt+"% Downloading...", progressInt);
            if(progressInt == 100) 
            	Toast.makeText(getBaseContext(), "Download completed", Toast.LENGTH_SHORT).show();
            
        }
 
        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            removeDialog(0);
            
            // The icon is set from the file's existence, which covers completed, failed and
            // cancelled downloads alike.
            File file = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLanguage + "/" + fileBaseNames[0] + ".mp4");
			
			if (file.exists())
				playButton.setImageResource(R.drawable.play);//sets drawable from image view
			else
				playButton.setImageResource(R.drawable.download);
			
        }
 
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Dispatches on the id of the touched view; ids other than the zoom layout and the
	    // colour-code image are ignored.
	    switch (v.getId()) {
	    case R.id.zoom:
	    	zoomLayout.setup(this);
	    break;
	    case R.id.colorCode:
	    	
	    	//get the x and y position after the touch down
			//event
			int x = (int) event.getX();
			// Touch coordinates relative to the view are used directly as pixel coordinates in its
			// drawing-cache bitmap. The cache is enabled only for this read and disabled again
			// afterwards.
			int y = (int) event.getY();
			
			colorCodeView.setDrawingCacheEnabled(true);
			Bitmap bitmap = colorCodeView.getDrawingCache();
	      
			if (bitmap != null && !bitmap.isRecycled()) {
				int intColor = bitmap.getPixel(x, y);
				 
				int r = Color.red(intColor);
				
				// label regions are coded by red values that are multiples of 5 or 61
				if (r != 0 && r % 5 == 0 || r != 0 && r % 61 == 0) {
					toastLayout.setVisibility(View.VISIBLE);
					// The database lookups take 1-based indices, so the defaults currentIndex = 0
					// and subIndex = 0 are passed as 1 and 1.
					final String text = dataStore.getLabelText(r, currentIndex + 1, subIndex + 1);
		            final String description = dataStore.getLabelDescription(r, currentIndex + 1, subIndex + 1);
		            tvLabel.setText(text);
		            tvLabelDescription.setText(description);
				}
				else {
					toastLayout.setVisibility(View.INVISIBLE);
				}
			}
			colorCodeView.setDrawingCacheEnabled(false);
		    break;
		    default:
		    break;
	    }
	    // Returning false leaves the touch event unconsumed.
	    return false;
	}
}
