/*
 * Shows a detail screen for either one chapter or the app itself, chosen by the integer "position"
 * extra in the launching intent, and offers feedback and social links. onCreate builds the custom
 * action bar and loads either a chapter's image and description or the app's details from
 * AtlasDatabaseHelper. It then wires the click listeners. The package's version name is kept in a
 * static field that the feedback listener reads later when it composes the email body.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class InfoActivity extends Activity {
	/**
	 * Static, so every instance shares it; it stays null until onCreate reads the package's
	 * versionName.
	 */
	private static StringBuilder appVersion;
    ImageView infoButton,backButton;
    TextView descriptionText;
    ImageView infoImage;
    ImageView facebookIcon,twitterIcon,youtubeIcon,linkedinIcon;
    Button feedbackButton,deleteButton;
    AtlasDatabaseHelper database;
    ArrayList<ContentItem> items = new ArrayList<ContentItem>();
    ContentItem selectedItem;
    int position = 0;
    
    /**
     * Indexed by the zero-based position extra: position 0 shows chapter1 and position 9 shows
     * chapter10.
     */
    int[] imageIds = {
    		R.drawable.chapter1,
    		R.drawable.chapter2,
    		R.drawable.chapter3,
    		R.drawable.chapter4,
    		R.drawable.chapter5,
    		R.drawable.chapter6,
    		R.drawable.chapter7,
    		R.drawable.chapter8,
    		R.drawable.chapter9,
    		R.drawable.chapter10
    };
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        
        // A resource boolean lets some screen configurations lock to portrait while others may
        // rotate.
        if(getResources().getBoolean(R.bool.portrait_only))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		infoButton = (ImageView) view.findViewById(R.id.btnInfo);
		backButton = (ImageView) view.findViewById(R.id.btnBack);
		ab.setCustomView(view);
		ab.setDisplayShowCustomEnabled(true);
		
		// The shared custom action bar layout carries delete and info controls that this screen
		// hides.
		deleteButton =(Button)view.findViewById(R.id.delete_btn);
		deleteButton.setVisibility(View.INVISIBLE);
		descriptionText = (TextView)findViewById(R.id.tvDesc);
		infoImage = (ImageView)findViewById(R.id.imgInfo);
		feedbackButton = (Button)findViewById(R.id.btnFeedback);
		facebookIcon = (ImageView)findViewById(R.id.ivFb);
		twitterIcon = (ImageView)findViewById(R.id.ivTwiter);
		youtubeIcon = (ImageView)findViewById(R.id.ivWeb);
		linkedinIcon = (ImageView)findViewById(R.id.ivLinkedin);
		infoButton.setVisibility(View.INVISIBLE);
		
		
		database = new AtlasDatabaseHelper(this);
		Bundle extras = getIntent().getExtras();
		// MainActivity's info button passes 10000 here, which is above imageIds.length and so
		// selects the app-details branch.
		int pos = extras.getInt("position");
		Log.d("pos@@", "position="+pos);

		// The loop acts only on the index equal to pos, and database categories are numbered from
		// one. So pos 3 loads category 4, shows chapter4 and uses the description of the first
		// returned row.
		if(pos <= imageIds.length){
			for(position = 0 ; position<imageIds.length ; position++){
				if(pos == position){
					items  = database.getCategoryDetails(pos+1);
					infoImage.setImageResource(imageIds[pos]);
					selectedItem = items.get(0);
					descriptionText.setText(selectedItem.getDescription());
				}		
			}
			}else{
				// App details use the first row's section name as the text beside a fixed info
				// image.
				items = database.getAppDetails();
				selectedItem = items.get(0);
				infoImage.setImageResource(R.drawable.info_image);
				descriptionText.setText(selectedItem.getSectionName());
			}
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// onBackPressed only runs the default behaviour; finish then closes this screen.
				onBackPressed();
				finish();
			}
		});
		
		// The feedback email needs the version string. If the package lookup fails, the stack
		// trace is printed and appVersion keeps any earlier value.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = new StringBuilder(info.versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Each social icon opens a fixed web page through a view intent.
		facebookIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleAtlasApps/"));
				startActivity(browserIntent);	
			}
		});

		twitterIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleatlas"));
				startActivity(browserIntent);	
			}
		});

		youtubeIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/sampleatlas"));
				startActivity(browserIntent);	
			}
		});
		linkedinIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/sample-atlas-publisher"));
				startActivity(browserIntent);	
			}
		});
		feedbackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Builds a device label that shows brand and manufacturer once when they match
				// exactly. Brand A, manufacturer A and model M give "A M"; brand A, manufacturer B
				// and model M give "A B M".
				StringBuilder brandName = new StringBuilder(android.os.Build.BRAND);
				StringBuilder manufacturer = new StringBuilder(android.os.Build.MANUFACTURER);
				StringBuilder model = new StringBuilder(android.os.Build.MODEL);

				StringBuilder deviceName;
				if (brandName.toString().equals(manufacturer.toString())) {
					deviceName = new StringBuilder(brandName.toString() + " " + model.toString());
				}
				else {
					deviceName = new StringBuilder(brandName.toString() + " " + manufacturer.toString() + " " + model.toString());
				}

				StringBuilder osVersion = new StringBuilder("" + android.os.Build.VERSION.RELEASE);

				// The recipient comes from a string resource, and the body is prefilled with app
				// version, device and Android release so the user only types the feedback. A
				// chooser lets the user pick the mail app.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_feedback_mail_id)});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Digital Anatomy Atlas ");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "App Version : " + appVersion.toString() + "\nDevice : " + deviceName.toString() +
						"\nAndroid : " + osVersion.toString() +
						"\n<Insert feedback below>" + "\n\n");
				startActivity(Intent.createChooser(emailIntent, "Feedback"));					
			}
		});
	}
}
