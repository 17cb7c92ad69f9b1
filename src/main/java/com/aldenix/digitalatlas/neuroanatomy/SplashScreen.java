/*
 * Splash screen that, when tapped, opens MainActivity if the local database file exists and
 * otherwise downloads it, provided a network is connected. The download is written to a ".part"
 * file and renamed to the final name only after the stream has been read to its end, so the tap
 * check and onPostExecute can both treat existence of the final file as success.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SplashScreen extends Activity {
	
	/**
	 * Counts only connected networks whose type name is WIFI or MOBILE, ignoring case.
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
 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		if (getResources().getBoolean(R.bool.portrait_only)) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash);
		// The databases directory is created up front so the download can open its output file
		// there.
		File fileTest =  new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases");
		if (!fileTest.exists())
			fileTest.mkdirs();
		final int orientation = getResources().getConfiguration().orientation;
		// Picks the background drawable for the current orientation; any other orientation value
		// leaves the layout's own background.
		switch (orientation) {
		    case Configuration.ORIENTATION_PORTRAIT:
		        layout.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_xp));
		        break;
		    case Configuration.ORIENTATION_LANDSCAPE:
		        layout.setBackground(ContextCompat.getDrawable(this, R.drawable.splash_xl));
		    	break;
		}
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File file = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases/neuroanatomy_android_net.dll");
				// The database only has to exist; a download writes it under this name only once
				// it is whole.
				if (file.exists()){
					Intent it = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(it);
				}
				else if (!hasNetworkConnection()) {
		        	Toast.makeText(SplashScreen.this, "Internet connection not available", Toast.LENGTH_LONG).show();
            	}
				else {
					DatabaseDownloadTask asyncTask = new DatabaseDownloadTask();
		            // The database always comes from this one fixed URL.
		            asyncTask.execute("https://cdn.example/DigitalAtlas/neuroanatomy_android_net.dll");	
				}
			}
		});
	}
    
    class DatabaseDownloadTask extends AsyncTask<String, String, String> {
		 
        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // Identity encoding keeps the reported length equal to the number of bytes
                // written, which the percentage relies on.
                conection.setRequestProperty("Accept-Encoding", "identity");
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
 
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
 
                // Output stream, to a part file until the download is whole
                OutputStream output = new FileOutputStream("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases/neuroanatomy_android_net.dll.part");
 
                byte data[] = new byte[1024];
 
                long total = 0;
 
                // Reads 1024-byte chunks until end of stream; for a 2,048,000-byte file, after
                // 20,480 bytes it publishes "1".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
 
                    // writing data to file
                    output.write(data, 0, count);
                }
 
                // flushing output
                output.flush();
 
                // closing streams
                output.close();
                input.close();
                // The rename runs only after the loop has reached end of stream and both streams
                // are closed; an exception before this point leaves just the part file.
                new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases/neuroanatomy_android_net.dll.part")
                        .renameTo(new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases/neuroanatomy_android_net.dll"));
 
            } catch (Exception e) {
                // Errors are only logged here; onPostExecute reports the outcome by checking for
                // the final file.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
 
            return null;
        }
 
        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            File file = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/databases/neuroanatomy_android_net.dll");
			
			// A failed download leaves only its part file, so the database is missing.
			if (file.exists()){
				Intent it = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(it);
			}
			else {
				Toast.makeText(SplashScreen.this, "Database error", Toast.LENGTH_SHORT).show();
			}
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				
            // Runs on the UI thread before the background download starts.
            Toast.makeText(SplashScreen.this, "Loading....", Toast.LENGTH_SHORT).show();
		}
 
    }
	
}
