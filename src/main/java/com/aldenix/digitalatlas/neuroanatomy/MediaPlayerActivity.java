/*
 * Plays one downloaded lesson video full-screen with a seek bar, an elapsed-time label, a
 * play/pause toggle and a freehand pen overlay. onCreate builds the file path from the "ziplang"
 * and "videokey" extras, reads the duration once with MediaMetadataRetriever, then starts
 * playback. From then on a 100 ms handler loop reads the position and moves the seek bar. Touching
 * the seek bar stops that loop; releasing it seeks and restarts the loop. The pen button adds or
 * removes a SketchView over the container, and reaching the end of the clip closes the screen.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerActivity extends Activity implements OnSeekBarChangeListener {

    VideoView videoView;
    SeekBar seekBar;
    ImageView playPauseButton, pencilButton;
    TextView currentTimeView;
    LinearLayout controlsLayout;
    RelativeLayout containerLayout;
    /**
     * Video length in milliseconds, read once in onCreate; both the updater and the seek-bar
     * release scale against it.
     */
    int duration;
    boolean completed;
    int savedProgress;

    private TimeUtils timeHelper;
    private Paint paint;
    private Handler handler = new Handler();
    /**
     * True while a SketchView is attached; the pen button reads it to decide whether to add or
     * remove the overlay.
     */
    boolean drawing = false;
    View sketchView;
    String screenshotpath = Environment.getExternalStorageDirectory() + File.separator
            + "Pictures/screenshot.png";

    Uri videoUri;
    /**
     * Builds a yellow, 3-pixel, round-capped stroke paint. It is rebuilt each time drawing is
     * switched on, and SketchView reads it on move events, so it must exist before the first
     * stroke.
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

    /**
     * Stopping any current playback first means a later call replaces the clip rather than running
     * two.
     */
    private void playVideo(Uri uri) {

        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        videoView.setVideoURI(uri);
        videoView.start();
        // The updater reposts itself every 100 ms from here on; only the seek-bar touch callbacks
        // and onDestroy remove it.
        scheduleProgressUpdate();

        // Closing the activity at the end of the clip returns the user to the screen that started
        // it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = false;
                finish();
            }
        });
    }

    /**
     * Transparent view laid over the container that records finger strokes and draws them with the
     * activity's paint.
     */
    private class SketchView extends View {

        /**
         * Gets one entry per ACTION_MOVE event, each built from currentPath and the activity's
         * paint at that moment.
         */
        private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();

        /**
         * A single path for the view's lifetime; each down adds a new sub-path with moveTo rather
         * than starting a new Path.
         */
        private Path currentPath = new Path();

        /**
         * Sized from containerLayout when the view is built, so the container must already be laid
         * out; Bitmap.createBitmap throws on a zero width or height.
         */
        private Bitmap bitmap = Bitmap.createBitmap(containerLayout.getWidth(),
                containerLayout.getHeight(), Bitmap.Config.ARGB_8888);

        public SketchView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only the most recent entry is drawn; before the first move event nothing is drawn.
            if (strokes.size() > 0)
                canvas.drawPath(strokes.get(strokes.size() - 1).getPath(),
                        strokes.get(strokes.size() - 1).getPaint());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            PaintedPath pp = new PaintedPath();
            // A down starts a sub-path at the touch point; nothing is added to strokes until the
            // finger moves.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentPath.moveTo(event.getX(), event.getY());
                currentPath.lineTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each move extends the path and appends another entry, so one long stroke adds
                // many entries.
                currentPath.lineTo(event.getX(), event.getY());
                pp.setPath(currentPath);
                pp.setPaint(paint);
                strokes.add(pp);
            }
            // Returning true claims the gesture; without it no move events would follow the down.
            invalidate();
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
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
        currentTimeView = (TextView) findViewById(R.id.current);

        // Controls start hidden; a tap on the container shows them.
        controlsLayout.setVisibility(View.INVISIBLE);
        pencilButton.setImageResource(R.drawable.pencill);

        timeHelper = new TimeUtils();

        Intent in=getIntent();
       String key=in.getStringExtra("videokey");
        String lang=in.getStringExtra("ziplang");
        // The file lives under the app's files directory in a folder named by lang; lang L and key
        // K give files/L/K.mp4.
        videoUri=Uri.parse("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/"+lang+"/"+key+".mp4");

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, Uri.parse("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/"+lang+"/"+key+".mp4"));
        String durationStr =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // METADATA_KEY_DURATION comes back as a millisecond string; if it is null or not a number,
        // parseInt throws and onCreate fails.
        duration = Integer.parseInt(durationStr);

        try {
            // release is declared to throw IOException; a failure there is ignored because the
            // duration has already been read.
            mmr.release();
        } catch (IOException ignored) {
        }


        playVideo(videoUri);

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing waits 100 ms while hiding is immediate; a second tap inside those 100 ms
                // still sees INVISIBLE and posts another show.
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

                // A fresh SketchView is built each time, so strokes from an earlier session are
                // gone once the pen is turned off.
                if (!drawing) {
                    pencilButton.setImageResource(R.drawable.pencil);

                    sketchView = new SketchView(MediaPlayerActivity.this);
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
                // Lollipop and later use the theme-aware getDrawable. Both branches compare the
                // button's drawable state with the pause icon's. A match means the pause icon is
                // showing, so the tap pauses and swaps to play1.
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

    }

    @Override
    protected void onDestroy() {
        // The updater reposts itself, so it would otherwise keep running for the closed screen.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void scheduleProgressUpdate()
    {
        // Posts a single updater run 100 ms ahead; any pending run must be removed first, or two
        // reposting chains would run side by side.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so onCreate has already started playback, and this seek moves
        // it to the position saved before the activity was recreated.
        if (savedInstanceState != null) {
            savedProgress = savedInstanceState.getInt("videoProgress");
            videoView.seekTo(savedProgress);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the playback position in milliseconds under "videoProgress" for
        // onRestoreInstanceState.
        savedInstanceState.putInt("videoProgress", videoView.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the loop while dragging keeps it from pulling the thumb back under the user's
        // finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing again before rescheduling ensures only one reposting chain exists afterwards.
        handler.removeCallbacks(progressUpdater);
        // Turns the bar's progress into a millisecond position through timeHelper and duration.
        int playPositionInMillis = timeHelper.scaleByPercent(seekBar.getProgress(), duration);

        videoView.seekTo(playPositionInMillis);

        scheduleProgressUpdate();
    }

    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Position and duration are both in milliseconds; timeHelper turns them into the label
            // text and the bar's progress.
            long totalDuration = duration;
            long currentDuration = videoView.getCurrentPosition();
            currentTimeView.setText("" + timeHelper.formatTime(currentDuration));

            int progress = timeHelper.percentage(currentDuration, totalDuration);

            seekBar.setProgress(progress);

            // Reposting gives about ten updates a second until the callbacks are removed.
            handler.postDelayed(this, 100);
        }
    };

}
