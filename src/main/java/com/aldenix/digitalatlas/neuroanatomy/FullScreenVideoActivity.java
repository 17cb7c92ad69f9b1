/*
 * Displays one entry from a list of photos or videos, with its overlays, and manages downloading,
 * playing and deleting that entry's video file. onCreate reads the intent extras and loads the
 * matching list from AtlasDatabaseHelper. From the entry's names it builds a remote video URL and
 * a local .mp4 path, then wires the buttons. The play button's current icon decides whether a
 * click starts DownloadTask or opens MediaPlayerActivity. DownloadTask, cancel() and
 * onCreateDialog share cancelFlag, progressDialog and the local file path, and whether that file
 * exists is the only record of a finished download.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Implements CancelListener so that the DownloadDialog built in onCreateDialog, which receives
 * this activity, can call cancel().
 */
public class FullScreenVideoActivity extends Activity implements View.OnTouchListener,
        CancelListener {

    AtlasDatabaseHelper dataRepository;
    String imageName;
    String folderName;
    /**
     * Each array is split on dots, so element 0 is the name before the first dot. For "Brain
     * stem.jpg", imageParts[0] is "Brain stem", nameParts[0] is "Brain_stem" and tagParts[0] is
     * "Brain%20stem".
     */
    String[] imageParts, nameParts, tagParts;
    /**
     * Zero-based section index; every database query receives position + 1.
     */
    int position;
    ImageView infoButton, backButton, playButton, upButton, colorCodeView,
            labelOverlayView, fullImageView, offButton, onButton, pinOnView, pinOffView;

    LinearLayout toastLayout;
    ZoomLayout zoomLayout;
    Button deleteButton;
    /**
     * Index of the shown entry within videoList; it is also reused as the view id of
     * fullImageView.
     */
    int listPosition;

    String zipLang, sanitizedName, rawFolder, rawImageName;
    TextView subtitleView, descriptionView, labelView;
    ContentItem currentVideo;


    /**
     * Static, so these values are shared by all instances; each onCreate overwrites them.
     */
    static String basePath;
    static String videoUrl;

    DownloadDialog progressDialog;
    /**
     * 0 while a download may write, 1 after cancel(). It is volatile because the UI thread writes
     * it while doInBackground reads it on a worker thread.
     */
    volatile int cancelFlag = 0;

    ArrayList<ContentItem> videoList = new ArrayList<>();
    ArrayList<ContentItem> appDetails = new ArrayList<>();

    /**
     * Scans every reported network and returns true as soon as any network whose type name is WIFI
     * or MOBILE is connected; networks of any other type are ignored.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifiAvailable = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobileAvailable = true;
        }
        return wifiAvailable || mobileAvailable;
    }

    @Override
    public void cancel() {
        // Setting the flag makes the read loop in doInBackground stop at its next chunk.
        cancelFlag = 1;
        new DownloadTask().cancel(true);
        progressDialog.dismiss();
        // This is the same path DownloadTask writes to, so the partial file is removed here.
        File videoFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/" + nameParts[0] + ".mp4");
        if (videoFile.exists()) {
            videoFile.delete();
        }
        Toast.makeText(getBaseContext(), "Download Cancelled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the URL as its first argument and writes the body to the local .mp4, publishing the
     * percent done as a string; its result is always null.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            InputStream input;
            OutputStream output;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for an uncompressed body keeps getContentLength equal to the bytes
                // actually read, so the percentage ends at 100.
                connection.setRequestProperty("Accept-Encoding", "Identity");
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                // If cancel() ran before the stream opened, no file is created.
                if (cancelFlag != 1) {
                    output = new FileOutputStream("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/" + nameParts[0] + ".mp4");
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop once the download has been cancelled
                        if (cancelFlag == 1) {
                            break;
                        }
                        if (cancelFlag == 0) {
                            // The percent is total * 100 / fileLength, e.g. 512000 of 1024000
                            // bytes gives 50. total is a long, so multiplying by 100 does not
                            // overflow for large files.
                            total += count;
                            // publishing the progress....
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            output.write(data, 0, count);
                        }
                    }
                    // After a break caused by cancel, the partial file is still flushed and closed
                    // here; cancel() deletes it on the UI thread.
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // Any failure ends the task and removes its partial file, and onPostExecute then
                // chooses the button icon by whether the file exists.
                e.printStackTrace();
                new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/" + nameParts[0] + ".mp4").delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Discards the managed dialog with id 0, so the next showDialog(0) calls
            // onCreateDialog again and builds a fresh DownloadDialog.
            removeDialog(0);
            final File videoFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/" + nameParts[0] + ".mp4");
            // Whether a file exists is the only record of a finished download; an error removes
            // its partial file.
            if (videoFile.exists()) {
                playButton.setImageResource(R.drawable.play);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setImageResource(R.drawable.download);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the percent string from doInBackground; the toast shows only once the
            // total read equals the content length.
            int progress = Integer.parseInt(values[0]);
            progressDialog.updateProgress(progress + "% Downloading...", progress);
            if (progress == 100) {
                Toast.makeText(getBaseContext(), "Download completed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(0) goes through onCreateDialog(0), which assigns progressDialog;
            // onProgressUpdate relies on it being set.
            showDialog(0);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, and the transition override has to
        // follow that call.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before any content is shown, which stops screenshots and display on
        // non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        // The info button stays hidden on this screen, and the delete button stays hidden until a
        // local video file is found.
        infoButton = (ImageView) mCustomView.findViewById(R.id.btnInfo);
        infoButton.setVisibility(View.INVISIBLE);
        backButton = (ImageView) mCustomView.findViewById(R.id.btnBack);
        deleteButton = (Button) mCustomView.findViewById(R.id.delete_btn);
        deleteButton.setVisibility(View.INVISIBLE);

        subtitleView = (TextView) findViewById(R.id.tvSubtitle2);
        zoomLayout = (ZoomLayout) findViewById(R.id.zoom);
        toastLayout = (LinearLayout) findViewById(R.id.custom_toast_layout);
        descriptionView = (TextView) findViewById(R.id.tvLabelDescription);
        labelView = (TextView) findViewById(R.id.tvLabel);
        fullImageView = (ImageView) findViewById(R.id.fullIVideo);
        labelOverlayView = (ImageView) findViewById(R.id.labelText);
        colorCodeView = (ImageView) findViewById(R.id.colorCode);
        upButton = (ImageView) findViewById(R.id.up);
        playButton = (ImageView) findViewById(R.id.label_play);
        // The download icon is the default; it is replaced after the local-file check below.
        playButton.setImageResource(R.drawable.download);

        offButton = (ImageView) findViewById(R.id.ivOff);
        onButton = (ImageView) findViewById(R.id.ivOn);
        pinOffView = (ImageView) findViewById(R.id.pinOff);
        pinOnView = (ImageView) findViewById(R.id.pinOn);
        toastLayout.setVisibility(View.INVISIBLE);
        pinOffView.setVisibility(View.INVISIBLE);

        dataRepository = new AtlasDatabaseHelper(this);
        // The first app-details row supplies the base URL for remote files; an empty list would
        // throw here.
        appDetails = dataRepository.getAppDetails();
        currentVideo = appDetails.get(0);
        basePath = currentVideo.getBaseUrl();


        Log.d("LINKKKKKKKKKK", basePath);

        Bundle extras = getIntent().getExtras();
        final String listType = extras.getString("lvTest");
        zipLang = extras.getString("ziplang");
        position = extras.getInt("position");
        listPosition = extras.getInt("listpos");
        final String heading = extras.getString("Heading");
        // "lvTest" selects photos, "lvTest1" videos and "lvTest2" aspect videos, and each mode
        // shows a different set of controls.
        if (listType.equals("lvTest")) {

            // In photo mode there is no video, so the play button is hidden and touches on the
            // colour-code overlay and the zoom layout go to onTouch.
            videoList = dataRepository.getPhotos(position + 1);
            playButton.setVisibility(View.INVISIBLE);
            colorCodeView.setOnTouchListener(this);
            zoomLayout.setOnTouchListener(this);

        } else if (listType.equals("lvTest1")) {
            // In video modes the overlay toggles and pins are hidden and touch listeners are
            // detached, so onTouch never fires.
            videoList = dataRepository.getVideos(position + 1);
            offButton.setVisibility(View.INVISIBLE);
            onButton.setVisibility(View.INVISIBLE);
            pinOffView.setVisibility(View.INVISIBLE);
            pinOnView.setVisibility(View.INVISIBLE);
            colorCodeView.setOnTouchListener(null);
            zoomLayout.setOnTouchListener(null);
        } else if (listType.equals("lvTest2")) {
            videoList = dataRepository.getAspectVideos(position + 1);
            offButton.setVisibility(View.INVISIBLE);
            onButton.setVisibility(View.INVISIBLE);
            pinOffView.setVisibility(View.INVISIBLE);
            pinOnView.setVisibility(View.INVISIBLE);
            colorCodeView.setOnTouchListener(null);
            zoomLayout.setOnTouchListener(null);
        }
        currentVideo = videoList.get(listPosition);
        subtitleView.setText(currentVideo.getTitle());

        // The tag briefly carries the preview file name, which is read back below; it is then
        // replaced with the position.
        fullImageView.setTag(currentVideo.getPreviewPath());
        fullImageView.setId(listPosition);
        folderName = currentVideo.getFolder();
        rawFolder = folderName;
        // Spaces are encoded as %20 for URLs, e.g. "Spinal Cord" becomes "Spinal%20Cord";
        // rawFolder and rawImageName keep the unencoded forms.
        folderName = folderName.replaceAll(" ", "%20");
        rawImageName = fullImageView.getTag().toString();
        imageName = fullImageView.getTag().toString();
        imageName = imageName.replaceAll(" ", "%20");
        String videoPath = basePath + "/" + folderName + "/Videos" + "/" + imageName;
        imageParts = rawImageName.split("\\.");
        File imageFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/" + folderName + "/" + rawImageName);
        if (imageFile.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            fullImageView.setImageBitmap(myBitmap);
        } else {
            // Resource id 0 clears any image when the preview file is absent.
            fullImageView.setImageResource(0);
            Toast.makeText(this, "Image Not Exists", Toast.LENGTH_SHORT).show();
        }

        fullImageView.setTag(Integer.valueOf(position));
        Log.d("@@@" + zipLang, "imagename=" + imageParts[0]);
        // Both overlays are named from the preview's base name plus a fixed suffix, inside the
        // Images folder under zipLang.
        Picasso.get()
                .load(new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/Images/" + imageParts[0] + "_colorcode.png"))
                .into(colorCodeView);
        Picasso.get()
                .load(new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/Images/" + imageParts[0] + "_transparent.png"))
                .into(labelOverlayView);

        // The local .mp4 name uses underscores, while videoUrl uses the %20 form. "Brain stem.jpg"
        // maps to local Brain_stem.mp4 and remote Videos/Brain%20stem.mp4.
        sanitizedName = rawImageName.replaceAll(" ", "_");
        nameParts = sanitizedName.split("\\.");
        tagParts = imageName.split("\\.");
        videoUrl = (basePath + "/" + folderName + "/Videos" + "/" + tagParts[0] + ".mp4");
        // Declared final so the delete and play listeners below can capture it.
        final File videoFile = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/" + zipLang + "/" + nameParts[0] + ".mp4");
        // The initial icon and delete visibility follow the same file-exists rule as
        // DownloadTask.onPostExecute.
        if (videoFile.exists()) {
            playButton.setImageResource(R.drawable.play);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.drawable.download);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullScreenVideoActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.custom_dialog_layout, null);
                // Not cancelable, so only the yes or no buttons close the dialog.
                alertDialogBuilder.setCancelable(false);
                TextView txt = (TextView) alertLayout.findViewById(R.id.text);
                txt.setText("Are you sure want to delete this video?");
                Button yesBtn = (Button) alertLayout.findViewById(R.id.yes);
                Button noBtn = (Button) alertLayout.findViewById(R.id.no);
                alertDialogBuilder.setView(alertLayout);

                final AlertDialog alertDialog = alertDialogBuilder.create();
                // A transparent window background lets the custom layout's own shape show.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                alertDialog.show();
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the file returns the screen to download mode: download icon and
                        // hidden delete button.
                        if (videoFile.exists()) {
                            videoFile.delete();
                            Toast.makeText(FullScreenVideoActivity.this, "Video Deleted", Toast.LENGTH_SHORT).show();
                            playButton.setImageResource(R.drawable.download);
                            deleteButton.setVisibility(View.INVISIBLE);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Both branches do the same thing; the API 21 overload of getDrawable takes a
                // theme, and the older one-argument form is used below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The icon shown is the mode switch: comparing constant states tells whether
                    // the download drawable is currently set.
                    if (playButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download, getTheme()).getConstantState()) {
                        if (isNetworkAvailable()) {
                            // The flag is reset so that an earlier cancel does not stop the new
                            // download.
                            cancelFlag = 0;
                            new DownloadTask().execute(videoUrl);
                        } else {
                            Toast.makeText(FullScreenVideoActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        intent = new Intent(FullScreenVideoActivity.this, MediaPlayerActivity.class);
                        // MediaPlayerActivity receives the same base name and zipLang that make up
                        // the local file path.
                        intent.putExtra("videokey", nameParts[0]);
                        intent.putExtra("ziplang", zipLang);
                        startActivity(intent);
                    }
                } else {
                    if (playButton.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {
                        if (isNetworkAvailable()) {
                            cancelFlag = 0;
                            new DownloadTask().execute(videoUrl);
                        } else {
                            Toast.makeText(FullScreenVideoActivity.this, "No internet connection available", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        intent = new Intent(FullScreenVideoActivity.this, MediaPlayerActivity.class);
                        intent.putExtra("videokey", nameParts[0]);
                        intent.putExtra("ziplang", zipLang);
                        startActivity(intent);
                    }
                }
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FullScreenVideoActivity.this,
                        GridViewActivity.class);
                // The extras match what GridViewActivity reads, so the grid reopens for the same
                // section and list type.
                intent.putExtra("position", position);
                intent.putExtra("ziplang", zipLang);
                intent.putExtra("listpos", listPosition);
                intent.putExtra("lvTest", listType);
                intent.putExtra("Heading", heading);
                startActivity(intent);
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
                Intent intent = new Intent(FullScreenVideoActivity.this,
                        InfoActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both overlays and any open label box, and switches the pins to the off
                // state.
                pinOffView.setVisibility(View.VISIBLE);
                pinOnView.setVisibility(View.INVISIBLE);
                toastLayout.setVisibility(View.INVISIBLE);
                colorCodeView.setVisibility(View.INVISIBLE);
                labelOverlayView.setVisibility(View.INVISIBLE);
            }
        });

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the overlays again; the label box stays hidden until the next labelled
                // touch.
                pinOnView.setVisibility(View.VISIBLE);
                pinOffView.setVisibility(View.INVISIBLE);
                colorCodeView.setVisibility(View.VISIBLE);
                labelOverlayView.setVisibility(View.VISIBLE);
            }
        });


    }


    /**
     * For the colour-code overlay, reads the red channel of the pixel under the touch and shows
     * the matching label text and description. For the zoom layout, calls setup on it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (v.getId()) {
            case R.id.colorCode:
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                // The drawing cache gives a bitmap of the view as drawn, so the touch coordinates
                // in view space index it directly; the cache is disabled again afterwards.
                colorCodeView.setDrawingCacheEnabled(true);

                Bitmap hotspots = colorCodeView.getDrawingCache();
                if (hotspots != null && !hotspots.isRecycled()) {
                    int pixel = hotspots.getPixel(x, y);

                    int red = Color.red(pixel);

                    boolean labelled = false;

                    // A nonzero red value counts as labelled if it is a multiple of 5 or of 61.
                    // For example, 10 and 122 are labelled, while 7 and 0 are not.
                    if (red != 0 && red % 5 == 0) {
                        labelled = true;
                    }
                    if (red != 0 && red % 61 == 0) {
                        labelled = true;
                    }

                    if (labelled) {
                        toastLayout.setVisibility(View.VISIBLE);

                        // Labels are looked up by red value, entry number (listPosition + 1) and
                        // section number (position + 1).
                        String labelText = dataRepository.getLabelText(red, listPosition + 1, position + 1);
                        String description = dataRepository.getLabelDescription(red, listPosition + 1, position + 1);
                        labelView.setText(labelText);
                        descriptionView.setText(description);

                    } else {
                        toastLayout.setVisibility(View.INVISIBLE);
                    }
                }
                colorCodeView.setDrawingCacheEnabled(false);

                break;
            case R.id.zoom:

                this.zoomLayout.setup(FullScreenVideoActivity.this);

                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Only id 0 is handled; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // Create a new download dialog
                progressDialog = new DownloadDialog(this, this);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }
}
