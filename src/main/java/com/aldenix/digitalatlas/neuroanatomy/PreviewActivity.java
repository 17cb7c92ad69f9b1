/*
 * Plays the video bundled as a raw resource with the same controls as the lesson player, plus a
 * screenshot button that exports the current frame with the pen sketch on top. onCreate reads the
 * duration, starts playback and wires the buttons. A 100 ms handler loop keeps the seek bar and
 * time label in step, and the seek-bar touch callbacks stop, seek and restart it. A screenshot
 * click asks for storage permission, decodes the frame at the player's position and draws the
 * container's drawing cache over it. It then writes a PNG to external Pictures and offers it
 * through a share chooser via FileProvider.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewActivity extends Activity implements OnSeekBarChangeListener {

    VideoView videoView;
    SeekBar seekBar;
    ImageView playPauseButton, pencilButton, screenshotButton;
    TextView currentTimeView;
    LinearLayout controlsLayout;
    RelativeLayout containerLayout;
    /**
     * Clip length in milliseconds, read once in onCreate and used by the updater and by seek-bar
     * releases.
     */
    int duration;
    boolean finished;
    int savedProgress;

    private TimeUtils timeHelper;
    private Paint paint;
    private Handler handler = new Handler();
    /**
     * Holds the canvas of the latest overlay built in captureFrame; it is used only there.
     */
    private Canvas canvas;
    /**
     * True while a SketchView is attached; the pen button reads it to choose between adding and
     * removing the overlay.
     */
    boolean drawing = false;
    View sketchView;
    /**
     * Fixed external-storage file, so each screenshot overwrites the previous one; writing there
     * depends on the storage permissions requested below.
     */
    String screenshotpath = Environment.getExternalStorageDirectory() + File.separator
            + "Pictures/screenshot.png";

     Uri videoUri;
    /**
     * Request code sent with the permission request so its result can be matched.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Yellow, 3-pixel, round-joined stroke paint. It is rebuilt when drawing starts and read by
     * SketchView on every move event.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
    }

    private void playVideo(Uri uri) {

        // Stopping first means a repeated call replaces playback instead of overlapping it.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        videoView.setVideoURI(uri);
        videoView.start();
        // The updater reposts itself every 100 ms; only the seek-bar touch callbacks and onDestroy
        // remove it.
        scheduleProgressUpdate();

        // The activity closes itself when the clip ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = false;
                finish();
            }
        });
    }

    /**
     * Transparent overlay that records touch strokes and draws them with the activity's paint; its
     * pixels reach screenshots through the container's drawing cache.
     */
    private class SketchView extends View {

        /**
         * One entry is appended per ACTION_MOVE event, built from currentPath and the current
         * paint.
         */
        private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();

        /**
         * Kept for the view's lifetime; each down adds a new sub-path with moveTo.
         */
        private Path currentPath = new Path();

        /**
         * Sized from containerLayout at construction, which needs a laid-out container;
         * Bitmap.createBitmap throws when either size is zero.
         */
        private Bitmap bitmap = Bitmap.createBitmap(containerLayout.getWidth(),
                containerLayout.getHeight(), Bitmap.Config.ARGB_8888);

        public SketchView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws only the newest entry; with no move event yet, nothing is drawn.
            if (strokes.size() > 0)
                canvas.drawPath(strokes.get(strokes.size() - 1).getPath(),
                        strokes.get(strokes.size() - 1).getPaint());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            PaintedPath pp = new PaintedPath();
            // A down opens a sub-path at the touch point; strokes only grows on move events.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentPath.moveTo(event.getX(), event.getY());
                currentPath.lineTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                currentPath.lineTo(event.getX(), event.getY());
                pp.setPath(currentPath);
                pp.setPaint(paint);
                strokes.add(pp);
            }
            // Returning true keeps the rest of the gesture coming to this view.
            invalidate();
            return true;
        }
    }

    /**
     * Writes the bitmap as PNG to screenshotpath and, only if the write succeeds, hands the file
     * to shareImage. Errors are logged under "GREC", and nothing is shared.
     */
    private void saveScreenshot(Bitmap bitmap) {

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(screenshotpath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            shareImage(screenshotpath);

        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Builds an ACTION_SEND intent with a subject, a text and the file as a stream, then lets the
     * user pick a receiving app. getUriForFile throws IllegalArgumentException if no provider with
     * this authority is declared, or if the file lies outside its configured paths.
     */
    private void shareImage(String url){
        Intent i = new Intent(Intent.ACTION_SEND);
        String email= " ";
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "Digital Anatomy Atlas-neuroanatomy");
        i.putExtra(Intent.EXTRA_TEXT, "Screenshot of image" );
        i.setType("image/jpg");
        // A file URI may not leave the app on Android 7 and later, so the file goes through the
        // app's FileProvider, with read access granted to the receiver.
        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(url)));
        // Without this grant the receiving app could not open the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, "Send mail..."));
    }


    /**
     * Returns the frame at the player's current position with the container's drawn views laid
     * over it, or null on any failure. The retriever is released in every case.
     */
    private Bitmap captureFrame(final Context context, final Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            // getFrameAtTime takes microseconds while the position is in milliseconds, so 2500 ms
            // becomes 2,500,000 µs.
            Bitmap currentvideoframe = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000);

            // The frame is scaled and center-cropped to the video view's size.
            // OPTIONS_RECYCLE_INPUT lets the source frame be recycled, so the config is read from
            // the cropped copy.
            Bitmap croppedBitmap = ThumbnailUtils.extractThumbnail(currentvideoframe, videoView.getWidth(), videoView.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            // The overlay matches the video view's size and uses the cropped frame's pixel config.
            Bitmap bmOverlay = Bitmap.createBitmap(videoView.getWidth(), videoView.getHeight(), croppedBitmap.getConfig());
            // VideoView renders into a surface that the view drawing cache leaves out, so the
            // frame comes from the retriever and the cache supplies the sketch and other views on
            // top.
            containerLayout.setDrawingCacheEnabled(true);
            Bitmap sketchbmp = containerLayout.getDrawingCache();
            canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(croppedBitmap, new Matrix(), null);
            // Drawn second, so the sketch lands over the video frame at the same origin.
            canvas.drawBitmap(sketchbmp, 0, 0, null);
            return bmOverlay;
        } catch (Throwable ex) {
            return null;
        } finally {
            try {
                // Release failures are ignored because the overlay is already built or the result
                // is already null.
                retriever.release();
            } catch (RuntimeException | IOException ignored) {
            }
        }
    }


    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void requestStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If either permission is missing, both are requested together. The call returns at once
        // and the answer arrives later, so the caller carries on without waiting.
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flag blocks system screenshots, but the screenshot button builds its image from the
        // decoded frame and the views, which the flag does not stop.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        videoView = (VideoView) findViewById(R.id.videoView);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = (ImageView) findViewById(R.id.btnPauseResume);
        containerLayout = (RelativeLayout) findViewById(R.id.relate);
        controlsLayout = (LinearLayout) findViewById(R.id.linear);
        pencilButton = (ImageView)findViewById(R.id.btnPencil);
        screenshotButton = (ImageView) findViewById(R.id.btnScreenshot);
        // Made visible here; MediaPlayerActivity uses the same layout and never touches this
        // button.
        screenshotButton.setVisibility(View.VISIBLE);
        currentTimeView = (TextView) findViewById(R.id.current);

        // Controls start hidden until the container is tapped.
        controlsLayout.setVisibility(View.INVISIBLE);
        pencilButton.setImageResource(R.drawable.pencill);

        timeHelper = new TimeUtils();

        Intent in = getIntent();
        Bundle b = in.getExtras();
        int pos = b.getInt("position");
        videoUri = Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.video);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, Uri.parse("android.resource://"+ PreviewActivity.this.getPackageName() +"/" + R.raw.video));
        String durationStr =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration string is in milliseconds; a null or non-numeric value makes parseInt throw
        // and onCreate fail.
        duration = Integer.parseInt(durationStr);

        try {
            // release is declared to throw IOException; a failure is ignored since the duration is
            // already read.
            mmr.release();
        } catch (IOException ignored) {
        }


        playVideo(videoUri);

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing is delayed by 100 ms and hiding is immediate; a second tap inside the
                // delay still sees INVISIBLE and posts another show.
                if (controlsLayout.getVisibility() == View.INVISIBLE) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlsLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                } else {
                    controlsLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        pencilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each activation builds a new SketchView, so switching the pen off and on
                // discards earlier strokes.
                if (!drawing) {
                    pencilButton.setImageResource(R.drawable.pencil);

                    sketchView = new SketchView(PreviewActivity.this);
                    containerLayout.addView(sketchView,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    initPaint();
                    drawing = true;
                } else if (drawing) {
                    pencilButton.setImageResource(R.drawable.pencill);
                    containerLayout.removeView(sketchView);
                    drawing = false;
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Drawable.ConstantState ps;
                boolean isEqual;
                // Lollipop and later use the theme-aware getDrawable. Both branches match the
                // button's drawable state against the pause icon; a match means playback is
                // running, so the tap pauses.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    ps = playPauseButton.getDrawable().getConstantState();
                    isEqual = ps == getResources().getDrawable(R.drawable.pause, getTheme()).getConstantState();
                }
                else
                {
                    ps = playPauseButton.getDrawable().getConstantState();
                    isEqual = ps == getResources().getDrawable(R.drawable.pause).getConstantState();
                }

                if(isEqual)
                {
                    videoView.pause();
                    // pause
                    playPauseButton.setImageResource(R.drawable.play1);
                }
                else
                {
                    videoView.start();
                    // play
                    playPauseButton.setImageResource(R.drawable.pause);
                }

            }
        });

        // A tap here runs the whole export in one go: permission request, frame capture, file
        // write and share chooser.
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request runs on each click while a permission is missing; capture
                // proceeds in the same click regardless.
                requestStoragePermissions(PreviewActivity.this);
                Bitmap bmpscreenshot = captureFrame(PreviewActivity.this, videoUri);
                // captureFrame answers null when no frame could be had; nothing is saved then.
                if (bmpscreenshot != null)
                    saveScreenshot(bmpscreenshot);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The updater reposts itself, so it would otherwise keep running for the closed screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void scheduleProgressUpdate()
    {
        // Posts a single updater run 100 ms ahead; any pending run must be removed first or two
        // chains would repost side by side.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so playback started in onCreate is moved to the position saved
        // before recreation.
        if (savedInstanceState != null) {
            savedProgress = savedInstanceState.getInt("videoProgress");
            videoView.seekTo(savedProgress);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the position in milliseconds under "videoProgress", the key onRestoreInstanceState
        // reads.
        savedInstanceState.putInt("videoProgress", videoView.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The loop is stopped while dragging so it does not move the thumb under the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing again before rescheduling leaves exactly one reposting chain.
        handler.removeCallbacks(progressUpdater);
        // Converts the bar's progress to a millisecond position with timeHelper and duration.
        int playPositionInMillis = timeHelper.scaleByPercent(seekBar.getProgress(), duration);

        videoView.seekTo(playPositionInMillis);

        scheduleProgressUpdate();
    }

    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Both values are in milliseconds; timeHelper derives the time label and the bar's
            // progress from them.
            long totalDuration = duration;
            long currentDuration = videoView.getCurrentPosition();
            currentTimeView.setText("" + timeHelper.formatTime(currentDuration));

            int progress = timeHelper.percentage(currentDuration, totalDuration);

            seekBar.setProgress(progress);

            // Reposting gives about ten updates a second until onStartTrackingTouch,
            // onStopTrackingTouch or onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

}
