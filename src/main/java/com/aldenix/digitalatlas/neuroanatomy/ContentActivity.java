/*
 * Shows one chapter of the atlas. It reads the chapter title and its photo, video and
 * applied-aspect rows from AtlasDatabaseHelper and fills three horizontal TwoWayView lists. When a
 * category's thumbnail folder is missing or empty, ThumbnailDownloadTask fetches thumbnails.zip,
 * UnzipTask extracts it, and the activity restarts itself after a delay. Tapping an image opens
 * FullScreenVideoActivity once the chapter's Images folder exists; otherwise ImageDownloadTask
 * fetches Images.zip behind a DownloadDialog and unzips it through unzipImages. The volatile
 * downloadState is shared between cancel() on the UI thread and the download loop on a background
 * thread.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.lucasr.twowayview.TwoWayView;

public class ContentActivity extends Activity implements CancelListener {

	/**
	 * Assigned only in ImageDownloadTask's catch block, where it names a file called Cache in the
	 * cache directory that is then deleted.
	 */
	private static File cacheFile;
	SimpleListAdapter adapter;
	ImageView backButton, infoButton;
	TextView heading;
	/**
	 * encodedCategory is the chapter title with each space replaced by %20, used only to build the
	 * Images.zip URL.
	 */
	String baseUrl, encodedCategory;
	String extractPath, chapterPath, chapterName, imagesUrl,categoryFolder;
	ContentItem firstItem, selectedChapter;
	ArrayList<ContentItem> appDetails=new ArrayList<ContentItem>();
	ArrayList<ContentItem> selectedChapters = new ArrayList<ContentItem>();
	ArrayList<ContentItem> imageItems, videoItems, appliedItems;
	/**
	 * position is the zero-based chapter index from the launching intent. selectedItem records the
	 * index of the last tapped image.
	 */
	int downloadProgress, position, selectedItem;
	/**
	 * Directory named after the raw chapter title under getFilesDir(). Images.zip is written here,
	 * and the Images subfolder inside it marks that images are present.
	 */
	File contentDir;
	AtlasDatabaseHelper database;
	ProgressDialog progressDialog;
	DownloadDialog downloadDialog;

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE (compared
	 * case-insensitively) reports connected. Networks with other type names are ignored, so a
	 * device connected only through them counts as offline.
	 */
	private boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();

		boolean wifi = false;
		boolean mobile = false;

		for (NetworkInfo ni : info) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected())
					wifi = true;
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected())
					mobile = true;
			}
		}
		return wifi || mobile;
	}

	/**
	 * Sets downloadState to 1 before anything else so a running image download stops writing and
	 * skips its unzip step. The partial Images.zip in contentDir is removed.
	 */
	@Override
	public void cancel() {
		downloadState = 1;
		new ImageDownloadTask().cancel(true);

		downloadDialog = new DownloadDialog(this, this);
		downloadDialog.dismiss();
		finish();

		// Same path that ImageDownloadTask writes to, so the partial archive is removed and the
		// next tap starts a fresh download.
		File file = new File(contentDir + "/Images.zip");
		if (file.exists()) {
			file.delete();
		}

		Toast.makeText(this.getBaseContext(), "Download Cancelled",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called from ImageDownloadTask.onPostExecute. It extracts contentDir/Images.zip into a
	 * chapter-named folder under a fixed absolute path, passing the zip path first and the
	 * destination second, which is the order UnzipTask.doInBackground reads.
	 */
	public void unzipImages() {
		extractPath = "/data/data/com.aldenix.digitalatlas.neuroanatomy/files/"
				+ chapterName;

		String[] params = { contentDir + "/Images.zip", extractPath };
		UnzipTask task = new UnzipTask();
		task.execute(params);
	}

	/**
	 * Marked volatile so the background copy loop sees the write made by cancel() on the UI
	 * thread. A value of 0 keeps the copy going and allows the unzip; 1 stops the copy and skips
	 * the unzip.
	 */
	volatile int downloadState = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_content);

		// A boolean resource, so each resource qualifier can decide whether to lock the screen to
		// portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v= inflator.inflate(R.layout.custom_actionbar, null);

		actionbar.setCustomView(v);
		actionbar.setDisplayShowCustomEnabled(true);

		infoButton = (ImageView) v.findViewById(R.id.btnInfo);
		backButton = (ImageView) v.findViewById(R.id.btnBack);
		heading = (TextView) findViewById(R.id.tvHeading);

		TwoWayView imageListView = (TwoWayView) findViewById(R.id.lvItems);
		TwoWayView videoListView = (TwoWayView) findViewById(R.id.lvItems1);
		TwoWayView appliedListView = (TwoWayView) findViewById(R.id.lvItems2);
		TextView deleteButton = (TextView) v.findViewById(R.id.delete_btn);
		deleteButton.setVisibility(View.INVISIBLE);

		database = new AtlasDatabaseHelper(this);
		appDetails = database.getAppDetails();
		// The first app-details row supplies baseUrl for every download. An empty result makes
		// get(0) throw IndexOutOfBoundsException.
		firstItem = appDetails.get(0);
		baseUrl = firstItem.getBaseUrl();
		
		position = getIntent().getExtras().getInt("position");

		// Database categories are numbered from 1 while the intent's position is zero-based, so
		// position 0 reads category 1. The same offset applies to the photo, video and aspect
		// queries below.
		selectedChapters = database.getCategoryDetails(position + 1);
		selectedChapter = selectedChapters.get(0);
		
		categoryFolder=selectedChapter.getTitle();
		// Spaces become %20, so "Brain Stem" becomes "Brain%20Stem". The encoded string serves as
		// the URL path segment, the local thumbnail folder name, an adapter argument and the
		// categoryName extra.
		categoryFolder=categoryFolder.replaceAll(" ", "%20");
		
		// thumbnails code here
		Log.d("ChapterLog", "categoryFolder: " + categoryFolder);
		// creating directory
		    File thumbnailDir = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/"+categoryFolder);
		    Log.d("Directory Paths:","PATH NAME:++++++"+thumbnailDir);
		    // mkdir creates only the last path component; if its parent is missing, the folder is
		    // not created.
		    if(!thumbnailDir.exists())
			{
		    	thumbnailDir.mkdir();
			}   
		  // get the files in the directory
		    File thumbnails[] = thumbnailDir.listFiles();
		    Log.d("Files", "Size: "+ thumbnails.length);
		    for (int i = 0; i < thumbnails.length; i++) {
				  
				  Log.d("Files", "FileName:" + thumbnails[i].getName());
				  // Each name overwrites the previous one, so firstItem ends up holding the name
				  // of the last listed file.
				  firstItem.setPreviewPath(thumbnails[i].getName());
				  }

		    
		  // check for emptyness and download the thumnails
		    
		    int j;
		  // Downloads only when the folder is missing or empty. Once thumbnails.zip or its
		  // extracted files are present, later launches skip this branch.
		  if(!(thumbnailDir.exists() && thumbnailDir.listFiles().length>0))
		    {
			  //download the thumbnails and unzip them
				String thumbnailUrl=(firstItem.getBaseUrl()+"/"+categoryFolder+"/Videos/thumbnails.zip");
				 String[] params = { thumbnailUrl};
				 // The task writes thumbnails.zip into this folder, unzips it in place and then
				 // restarts the activity. Running it on THREAD_POOL_EXECUTOR keeps it from queuing
				 // behind tasks on the default serial executor.
				 ThumbnailDownloadTask task = new ThumbnailDownloadTask(thumbnailDir.getPath());
			      // For multiple task running in parallel
			            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

				 // get the files in the directory
			    File thumbnailFiles[] = thumbnailDir.listFiles();
			    // This listing runs immediately after the task starts, so it shows the folder as
			    // it was before the download finishes.
			    Log.d("Files", "Size: "+ thumbnails.length);
			    for (j = 0; j < thumbnailFiles.length; j++) {
					  
					  Log.d("Files", "FileName:" + thumbnailFiles[j].getName());
					  }
			     }
		  else
		  {
			  // get the files in the directory
		   
		    File thumbnailFiles[] = thumbnailDir.listFiles();
		    Log.d("Files", "Size: "+ thumbnails.length);
		    for (j = 0; j < thumbnailFiles.length; j++) {
				  
				  Log.d("Files", "FileName:" + thumbnailFiles[j].getName());
				  }
		    
		  }
		
		
		Log.d("ChapterLog", "url2: " + imagesUrl);

		chapterName = selectedChapter.getTitle();
		heading.setText(chapterName);

		imageItems = database.getPhotos(position + 1);
		// One adapter class serves all three lists. The adapter field is reassigned each time, so
		// it finally refers to the applied-aspects adapter.
		adapter = new SimpleListAdapter(this, imageItems, baseUrl,categoryFolder);
		imageListView.setAdapter(adapter);
		
		videoItems = database.getVideos(position + 1);
		adapter = new SimpleListAdapter(this, videoItems, baseUrl,categoryFolder);
		videoListView.setAdapter(adapter);
		
		appliedItems = database.getAspectVideos(position + 1);
		adapter = new SimpleListAdapter(this, appliedItems, baseUrl,categoryFolder);
		appliedListView.setAdapter(adapter);
			
		// Same encoding as categoryFolder, applied to the chapter title for the Images.zip URL.
		encodedCategory = chapterName.replaceAll(" ", "%20");
		
		// The local folder uses the raw title with its spaces, unlike the %20 form used in URLs.
		chapterPath = getFilesDir().getAbsolutePath() + File.separator
				+ chapterName;
		contentDir = new File(chapterPath);
		if (!contentDir.exists()) {
			contentDir.mkdirs();
		}
		
		imageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parameter named position shadows the field, which is why the chapter index
				// below is read through ContentActivity.this.position.
				selectedItem = position;
				
				File imageDir = new File(contentDir + "/Images");
				Log.d("####", contentDir + " path");
				
				// The presence of the Images folder is the only check for already-downloaded
				// images; the zip itself is not examined.
				if (imageDir.exists() ) {
					Intent intent = new Intent(ContentActivity.this,
							FullScreenVideoActivity.class);
					
					intent.putExtra("categoryName", categoryFolder);
					intent.putExtra("ziplang", chapterName);
					intent.putExtra("position", ContentActivity.this.position);
					intent.putExtra("listpos", selectedItem);
					// The lvTest extra tells the three lists apart: lvTest for images, lvTest1 for
					// videos and lvTest2 for applied aspects.
					intent.putExtra("lvTest", "lvTest");
					intent.putExtra("Heading", "Images");
					startActivity(intent);
				}
				else {
					Toast alert;
					if (!hasInternetConnection()) {
						alert = Toast.makeText(ContentActivity.this,
								"No internet connection available",
								Toast.LENGTH_LONG);
					} else {
						// With a baseUrl of B and the title "Brain Stem", this gives
						// B/Brain%20Stem/Images.zip.
						imagesUrl = baseUrl + "/" + encodedCategory
								+ "/Images.zip";
						// Reset so that an earlier cancel, which left the value at 1, does not
						// stop this new download at its first chunk.
						downloadState = 0;
						new ImageDownloadTask().execute(imagesUrl);
						alert = Toast.makeText(getApplicationContext(),
								"Downloading...", Toast.LENGTH_SHORT);
					}
					alert.show();
				}
				
			
			}
		});

		videoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(ContentActivity.this,
							FullScreenVideoActivity.class);

					// Unlike the image list, the video and applied lists send no categoryName
					// extra.
					intent.putExtra("position", ContentActivity.this.position);
					intent.putExtra("ziplang", chapterName);
					intent.putExtra("listpos", position);
					intent.putExtra("lvTest", "lvTest1");
					intent.putExtra("Heading", "Videos");
					startActivity(intent);
			}
		});
		
		appliedListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(ContentActivity.this,
							FullScreenVideoActivity.class);
					
					intent.putExtra("position", ContentActivity.this.position);
					intent.putExtra("ziplang", chapterName);
					intent.putExtra("listpos", position);
					intent.putExtra("lvTest", "lvTest2");
					intent.putExtra("Heading", "Applied Aspects");
					startActivity(intent);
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
			public void onClick(View arg0) {
				Intent intent = new Intent(ContentActivity.this,
						InfoActivity.class);
				// Inside this listener, position refers to the activity field, the chapter index.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Copies one URL into contentDir/Images.zip on a background thread and reports a percentage to
	 * DownloadDialog. onPostExecute hands the file to unzipImages only while downloadState is
	 * still 0; a failure cancels the task so that onCancelled runs instead.
	 */
	class ImageDownloadTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... f_url) {
			int count;
			Log.d("DownloadLog", "background");
			try {

				URL url = new URL(f_url[0]);

				URLConnection connection = url.openConnection();
				// Requests identity encoding so that the reported content length matches the bytes
				// actually read. A compressed response would make the percentage drift.
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.connect();
				// getting file length
				int lenghtOfFile = connection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream());

				// Output stream to write file
				OutputStream output = new FileOutputStream(contentDir
						+ "/Images.zip");
				// Percent is total * 100 / length computed in long, so 512000 of 1024000 bytes
				// gives 50. getContentLength returns -1 when the length is unknown, and the figure
				// is then negative.
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					
					// downloadState is checked once per 1024-byte chunk, so a cancel takes effect
					// at the next read. Bytes already written remain until cancel() deletes the
					// file.
					if(downloadState == 0) {
						total += count;
						// publishing the progress....
						// After this onProgressUpdate will be called
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));

						// writing data to file
						output.write(data, 0, count);
					}
					else {
						break;
					}
				}
				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text "null".
				Log.e("Error: ", String.valueOf(e.getMessage()));

				cacheFile = new File(getCacheDir(), "Cache");
				cacheFile.delete();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
				// failed download is never unzipped.
				this.cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// A cancel during the copy leaves downloadState at 1, so the partial archive is not
			// extracted.
			if(downloadState == 0) {
				unzipImages();
			}


		}

		/**
		 * A failed download cancels the task, so its dialog is closed here rather than in
		 * onProgressUpdate.
		 */
		@Override
		protected void onCancelled() {
			downloadDialog.dismiss();
		}

		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			downloadProgress = Integer.parseInt(progress[0]);
			downloadDialog.updateProgress(downloadProgress + "% Downloading...",
					downloadProgress);
			// The dialog closes and the completion toast appears as soon as 100 percent is
			// reported, before the unzip has run.
			if (downloadProgress == 100) {
				downloadDialog.dismiss();
				Toast.makeText(getBaseContext(), "Download completed",
						Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			downloadDialog = new DownloadDialog(ContentActivity.this,
					ContentActivity.this);
			downloadDialog.show();
		}

	}

	/**
	 * Id 0 builds a horizontal, non-cancelable progress dialog with a maximum of 100. Any other id
	 * yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file. Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * params[0] is the zip path and params[1] is the destination. The entries are walked through
	 * extractEntry, then ZipExtractor is run over the same archive and destination. Any exception
	 * in either stage makes the result false; otherwise it is true.
	 */
	public class UnzipTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Does nothing if the path already exists. A failed mkdirs throws RuntimeException, which
		 * doInBackground's catch turns into false.
		 */
		private void ensureDirectory(File file) {
			if (file.exists())
				return;
			if (!file.mkdirs()) {
				throw new RuntimeException("Can not create dir " + file);
			}
		}

		private File resolveEntry(String outputDirectory, ZipEntry entry)
				throws IOException {
			// Both paths are made canonical so that ".." segments and symbolic links are resolved
			// before comparing. With base /x/y, the entry "../z" resolves to /x/z and is rejected.
			// Appending the separator stops /x/yz from passing as a path inside /x/y.
			File base = new File(outputDirectory).getCanonicalFile();
			File target = new File(base, entry.getName()).getCanonicalFile();
			if (!target.equals(base)
					&& !target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Entry is outside of the target dir: "
						+ entry.getName());
			}
			return target;
		}

		private void extractEntry(
				ZipFile zipFile, ZipEntry entry, String outputDirectory)
				throws IOException {
			// Directory entries only create the folder after the same containment check.
			if (entry.isDirectory()) {
				ensureDirectory(resolveEntry(outputDirectory, entry));
				return;
			}
			File outputFile = resolveEntry(outputDirectory, entry);
			// Entries can name a file before its directory entry, or have no directory entry at
			// all, so the parent is created on demand.
			if (!outputFile.getParentFile().exists()) {
				ensureDirectory(outputFile.getParentFile());
			}

			BufferedInputStream inputStream = new BufferedInputStream(
					zipFile.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			outputStream.flush();
			outputStream.close();
			inputStream.close();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String zipFileName = params[0];
			String toPath = params[1];

			File zippedFile = new File(zipFileName);
			try {
				ZipFile zippedFileOfZipType = new ZipFile(zippedFile);

				for (Enumeration<? extends ZipEntry> list = zippedFileOfZipType
						.entries(); list.hasMoreElements();) {
					extractEntry(zippedFileOfZipType, list.nextElement(), toPath);
				}
				zippedFileOfZipType.close();

				new ZipExtractor(zipFileName, toPath).extract();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}
	
	
	/**
	 * Downloads a category's thumbnails.zip into filePath while a SpotsDialog is shown. It then
	 * starts UnzipTask on the archive and, three seconds later, finishes and relaunches the
	 * activity with the same position.
	 */
	class ThumbnailDownloadTask extends AsyncTask<String, String, String>
	{
		AlertDialog waitDialog;
		String filePath;
		/**
		 * A non-zero value stops the copy loop and skips the unzip in onPostExecute.
		 */
		private int cancel=0;
		
		
		public ThumbnailDownloadTask(String path)
		{
			waitDialog = new SpotsDialog(ContentActivity.this);
			this.filePath=path;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, only a toast is shown. doInBackground still runs, and its connection
            // failure leads to onCancelled.
            if(!hasInternetConnection())
            {
            	Toast.makeText(ContentActivity.this, "No Internet connection", Toast.LENGTH_SHORT).show();
			}
            else
            {
           waitDialog.show();
            }
        }
		
		 @Override
	        protected String doInBackground(String... f_url) {
	            int count;
	            Log.d("DownloadLog", "background");
	            try {

	                URL url = new URL(f_url[0]);

	                URLConnection connection = url.openConnection();
	                connection.setRequestProperty("Accept-Encoding", "identity");
	                connection.connect();
	                // getting file length
	                int lenghtOfFile = connection.getContentLength();

	                // input stream to read file - with 8k buffer
	                InputStream input = new BufferedInputStream(url.openStream());

	                // Output stream to write file
	                OutputStream output = new FileOutputStream(filePath+"/thumbnails.zip");
	                byte data[] = new byte[1024];
	                long total = 0;
	                while ((count = input.read(data)) != -1) {
	                	if(cancel != 0)
	                	{
	                		break;
	                	}
	                	
		                	total += count;
		                    // publishing the progress....
		                    // After this onProgressUpdate will be called
		                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

		                    // writing data to file
		                    output.write(data, 0, count);
	                }
	                // flushing output
	                output.flush();

	                // closing streams
	                output.close();
	                input.close();

	            } catch (Exception e) {
	                Log.e("Error: ", String.valueOf(e.getMessage()));
	                // A partial zip would leave the directory non-empty, and onCreate would then
	                // never fetch the thumbnails again.
	                new File(filePath + "/thumbnails.zip").delete();

					// Cancelling routes the task to onCancelled, skipping both the unzip and the
					// restart.
					this.cancel(true);
	            }
	            return null;
	        }
		 
		 protected void onPostExecute(String file_url) {
			 
			 // The unzip runs as a separate AsyncTask on the serial executor, independent of the
			 // delayed restart below.
			 if (cancel==0) {
						String[] params = { filePath+"/thumbnails.zip" ,filePath};
						 new UnzipTask().execute(params);
			 }
		        
			    // The Handler is created on the UI thread. After 3000 ms it closes the dialog,
			    // finishes this activity and starts a new one with the same position, so the new
			    // onCreate finds a non-empty thumbnail folder and skips the download.
			    new Handler().postDelayed(new Runnable(){
			    public void run() {
		        	
		        	//code for dismissing the dialog
		            waitDialog.dismiss();
		            ContentActivity.this.finish();
		      	  	Intent restart=new Intent(getApplicationContext(), ContentActivity.class);
		       	  restart.putExtra("position", position);
		      
		    	  	ContentActivity.this.startActivity(restart);
			    }
			    }, 3000);
			}

	        protected void onProgressUpdate(String... progress) {
	            // The parsed percentage is discarded, so the wait dialog shows no progress.
	            Integer.parseInt(progress[0]);
	        }

	        /**
	         * A failed download cancels the task, which skips onPostExecute, so the wait dialog is
	         * closed here.
	         */
	        @Override
	        protected void onCancelled() {
	            waitDialog.dismiss();
	        }
	}
}
