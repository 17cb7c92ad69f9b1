/*
 * Shows a grid of one section's entries, chosen by the list type from the intent: photos through
 * GridAdapter, or videos and aspect videos through DownloadGridAdapter with the base URL and
 * zipLang. Tapping an item or the down button opens FullScreenVideoActivity with the same
 * position, zipLang and list type plus an item index. Those extras mirror the ones
 * FullScreenVideoActivity's up button sends back, so each screen finishes itself when moving to
 * the other.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewActivity extends Activity {
    ImageView infoButton, backButton, downButton;
    GridView gridView;
    TextView headingView;

    /**
     * Only one adapter is set per list type: photoAdapter for photos, videoAdapter for both video
     * types.
     */
    private GridAdapter photoAdapter;
    private DownloadGridAdapter videoAdapter;
    AtlasDatabaseHelper dataRepository;

    ArrayList<ContentItem> appDetails = new ArrayList<>();
    ContentItem firstItem;
    String zipLang;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_list);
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

        infoButton = (ImageView) mCustomView.findViewById(R.id.btnInfo);
        backButton = (ImageView) mCustomView.findViewById(R.id.btnBack);

        gridView = (GridView) findViewById(R.id.gridView);
        headingView = (TextView) findViewById(R.id.tvGridHead);
        downButton = (ImageView) findViewById(R.id.down);
        Button deleteButton = (Button) mCustomView.findViewById(R.id.delete_btn);
        deleteButton.setVisibility(View.INVISIBLE);

        dataRepository = new AtlasDatabaseHelper(this);
        appDetails = dataRepository.getAppDetails();
        // As in FullScreenVideoActivity, the first app-details row supplies the base URL; an empty
        // list would throw.
        firstItem = appDetails.get(0);
        final String link = firstItem.getBaseUrl();
        final Bundle extras = getIntent().getExtras();

        // Extras are read through both the Bundle and the Intent, which hold the same values.
        // listpos is the entry last shown full screen, which the down button reopens.
        final int position = extras.getInt("position");
        Intent intent = getIntent();
        final String listType = intent.getStringExtra("lvTest");
        final int listPosition = extras.getInt("listpos");
        final String heading = intent.getStringExtra("Heading");
        zipLang = intent.getStringExtra("ziplang");
        headingView.setText(heading);
        // The section queries take position + 1, matching the lists FullScreenVideoActivity loads
        // for the same list type.
        if (listType.equals("lvTest")) {
            ArrayList<ContentItem> list = dataRepository.getPhotos((position + 1));
            photoAdapter = new GridAdapter(this, list, link);
            gridView.setAdapter(photoAdapter);
        } else if (listType.equals("lvTest1")) {
            ArrayList<ContentItem> list = dataRepository.getVideos(position + 1);
            videoAdapter = new DownloadGridAdapter(this, list, link, zipLang);
            gridView.setAdapter(videoAdapter);
        } else if (listType.equals("lvTest2")) {
            ArrayList<ContentItem> list = dataRepository.getAspectVideos(position + 1);
            videoAdapter = new DownloadGridAdapter(this, list, link, zipLang);
            gridView.setAdapter(videoAdapter);
        }
        // The tapped cell's index becomes listpos, which FullScreenVideoActivity uses to index the
        // list it reloads; the heading is always "Images".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int itemPosition,
                                    long id) {

                Intent intent = new Intent(GridViewActivity.this,
                        FullScreenVideoActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("ziplang", zipLang);
                intent.putExtra("listpos", itemPosition);
                intent.putExtra("lvTest", listType);
                intent.putExtra("Heading", "Images");
                startActivity(intent);
                finish();
            }
        });

        // Returns to the entry FullScreenVideoActivity was showing, passing back the heading it
        // received.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GridViewActivity.this,
                        FullScreenVideoActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("ziplang", zipLang);
                intent.putExtra("listpos", listPosition);
                intent.putExtra("lvTest", listType);
                intent.putExtra("Heading", heading);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
        // Only the section position is passed to InfoActivity.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GridViewActivity.this,
                        InfoActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

    }
}
