/*
 * Lists the atlas chapters and gates each one behind an in-app purchase, either per chapter or
 * through a single all-access item. onCreate reads the title, all-access SKU, billing key, chapter
 * count and per-chapter SKUs from AtlasDatabaseHelper and fills the list. It then starts IabHelper
 * setup, which on success queries the inventory asynchronously. Ownership is mirrored into two
 * SharedPreferences files: "appInfo" has one "isPremium"+index key per chapter, and "appInfo1" has
 * a single "mIsPremium" key. updateUi reloads those flags into purchased and isPremium before
 * deciding what to show, and tapping an unlocked chapter opens ContentActivity with its index.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldenix.digitalatlas.neuroanatomy.billing.ErrorDetail;
import com.aldenix.digitalatlas.neuroanatomy.billing.IabHelper;
import com.aldenix.digitalatlas.neuroanatomy.billing.Inventory;
import com.aldenix.digitalatlas.neuroanatomy.billing.Purchase;

import java.util.ArrayList;

public class MainActivity extends Activity implements BuyClickListener {
    private ListView listView ;
    Button buyAllButton;
    ImageView infoButton,backButton;
    ArrayList<ContentItem> inAppItems = new ArrayList<ContentItem>();
    ArrayList<ContentItem> appDetails = new ArrayList<ContentItem>();
    AtlasDatabaseHelper database;
    ContentItem firstItem,countItem,currentItem;
    TextView titleText;
    ChapterListAdapter adapter ;
    String[] skus ;
    int chapterCount,selectedIndex;
    /**
     * purchased has one slot per chapter, in the same order as skus; onCreate creates both arrays
     * with length chapterCount.
     */
    boolean isPremium = false,purchased[];
    String allAccessSku;
    IabHelper helper;

    @Override
    public void onBuyClick( int position ) {
    	selectedIndex = position;
    	if(!purchased[position]){
    		// 10001 is the request code of the purchase flow
    		helper.launchPurchaseFlow(this, skus[position],
				10001, purchaseListener, "");
			Log.i("@@@", skus[position]+"@@@@@");

		}
    }
    
    /**
     * For each chapter, marks it owned when the inventory holds a purchase for its SKU that passes
     * verifyPurchase. It then checks the all-access SKU the same way.
     */
    IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(ErrorDetail result, Inventory inventory) {

			Log.d("FMI", "Query inventory finished.");
			Log.d("@@@", "Query inventory finished. buy");


			// Have we been disposed of in the meantime? If so, quit.
			if (helper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				// A failed query leaves the stored flags untouched and skips updateUi.
				return;
			}
			Log.d("FMI", "Query inventory was successful.");
			for(int i=0;i<chapterCount;i++){
				selectedIndex = i;
				Purchase premiumPurchase = inventory.getPurchase(skus[i]);
				purchased[selectedIndex] = (premiumPurchase != null && verifyPurchase(premiumPurchase));
				Log.d("FMI", "User is " + (purchased[selectedIndex] ? "PREMIUM" : "NOT PREMIUM"));

				// Do we have the premium upgrade?
				Log.d("FMI", "Initial inventory query finished; enabling main UI.");
				// Only true results are written, so a later query that finds no purchase never
				// clears a saved flag.
				if(purchased[selectedIndex]){
					SharedPreferences sharedPreferences = getSharedPreferences("appInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isPremium"+selectedIndex,true);
					editor.apply();
				}
			}

			Purchase allAccessPurchase = inventory.getPurchase(allAccessSku);
			isPremium = (allAccessPurchase != null && verifyPurchase(allAccessPurchase));
			Log.d("FMI", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Do we have the premium upgrade?
			Log.d("FMI", "Initial inventory query finished; enabling main UI.");
			if(isPremium){
				SharedPreferences sharedPreferences = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("mIsPremium",true);
				editor.apply();
			}
			// Refreshes from the stored flags, which combine this query with earlier sessions.
			updateUi();

		}
	};

	/**
	 * Serves both the chapter flow and the all-access flow, since both pass this listener with
	 * request code 10001.
	 */
	IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(ErrorDetail result, Purchase purchase)
		{
			Log.d("FMI", "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (helper == null) return;

			if (result.isFailure()) {
				return;
			}
			if (!verifyPurchase(purchase)) {
				return;
			}

			Log.d("FMI", "Purchase successful.");
			// selectedIndex is whatever onBuyClick, the inventory query or updateUi last wrote. On
			// a match the flag is saved, then the activity finishes and restarts with its own
			// intent so onCreate rebuilds the list and billing state.
			if (purchase.getSku().equals(skus[selectedIndex])) {

				showMessage("Thank you for purchasing!");
				purchased[selectedIndex] = true;
				if(purchased[selectedIndex]){
					SharedPreferences sharedPreferences = getSharedPreferences("appInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isPremium"+selectedIndex,true);
					editor.apply();
					finish();
					startActivity(getIntent());

				}
			}

			// Checked on its own, so an all-access purchase sets the single "mIsPremium" flag and
			// restarts the same way.
			if(purchase.getSku().equals(allAccessSku)){
				showMessage("Thank you for purchasing!");
				isPremium = true;
				if(isPremium){
					SharedPreferences sharedPreferences = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("mIsPremium",true);
					editor.apply();
					finish();
					startActivity(getIntent());

				}
			}
			updateUi();

		}
	};

	void showMessage(String message){
		AlertDialog.Builder messageBox = new AlertDialog.Builder(this);

		// Set the properties of the message box
		messageBox.setMessage(message);
		messageBox.setNeutralButton("OK", null);

		// Show the message box
		messageBox.create().show();
	}

	/**
	 * selectedIndex ends on the highest owned chapter, or keeps its previous value when none is
	 * owned. For example, with three chapters and only "isPremium1" true, selectedIndex becomes 1.
	 * The buy-all button is then hidden and a new adapter is built from a fresh category query.
	 */
	public void updateUi() {
		SharedPreferences sharedPreferences = getSharedPreferences("appInfo", Context.MODE_PRIVATE);
		for(int i=0;i<chapterCount;i++){
			purchased[i] = sharedPreferences.getBoolean("isPremium"+i,false);
			if(purchased[i]){
				selectedIndex = i;
			}
		}
		isPremium =  getSharedPreferences("appInfo1", Context.MODE_PRIVATE).getBoolean("mIsPremium",false);
    	if(purchased[selectedIndex] || isPremium){
    		buyAllButton.setVisibility(View.GONE);
			ArrayList<ContentItem> catItems = database.getAllCategories();
			listView.setAdapter(new ChapterListAdapter(this, catItems, this));
		}else{
    		buyAllButton.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * Starts the all-access flow only while isPremium is false, passing purchaseListener for the
	 * result.
	 */
	public void purchaseAllAccess() {
		if (!isPremium) {
			helper.launchPurchaseFlow(this, allAccessSku,
				10001, purchaseListener, "");
		}
    }




	boolean verifyPurchase(Purchase purchase) {
		purchase.getDeveloperPayload();
		return true;
	}

	@Override
	protected void onActivityResult(final int requestcode, final int resultcode, final Intent intent) {
		Log.d("FMI", "onActivityResult(" + requestcode + "," + resultcode + "," + intent);
		if (helper == null) {
			return;
		}

		// Results that IabHelper.handleActivityResult reports as unhandled fall through to the
		// default handling.
		if (!helper.handleActivityResult(requestcode, resultcode, intent)) {
			super.onActivityResult(requestcode, resultcode, intent);
		}
		else {
			Log.d("FMI", "onActivityResult handled by IABUtil.");
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        if(getResources().getBoolean(R.bool.portrait_only))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        titleText = (TextView)findViewById(R.id.tvTitle);
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		ab.setCustomView(view);
		ab.setDisplayShowCustomEnabled(true);
		
		Button deleteButton =(Button)view.findViewById(R.id.delete_btn);
		infoButton = (ImageView) view.findViewById(R.id.btnInfo);
		infoButton.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		backButton = (ImageView) view.findViewById(R.id.btnBack);
		ImageView coverImage = (ImageView) findViewById(R.id.ivCover);
    	buyAllButton = (Button) findViewById(R.id.btnBuyAll);
		backButton.setVisibility(View.INVISIBLE);
        database = new AtlasDatabaseHelper(this);
        // Uses fields of the first app-details row: getVideoFileName gives the all-access SKU,
        // getFileName the screen title and getSubfolder the billing public key.
        appDetails = database.getAppDetails();
        firstItem = appDetails.get(0);
        allAccessSku = firstItem.getVideoFileName();
        String title = firstItem.getFileName();
		firstItem.getBaseUrl();
		String encodedPublicKey = firstItem.getSubfolder();
        
		ArrayList<ContentItem> countItems = database.getCategoryCount();
    	countItem = countItems.get(0);

		// The chapter count is the position field of the first count row. getInAppPurchases must
		// return at least that many rows, and each row's subtitle becomes that chapter's SKU.
		chapterCount = countItem.getPosition();
		purchased = new boolean[chapterCount];
		skus = new String[chapterCount];
    	inAppItems = database.getInAppPurchases();
    	for(int i=0;i<chapterCount;i++){
			currentItem = inAppItems.get(i);
			skus[i] = currentItem.getSubtitle();
		}
		titleText.setText(title);
        listView = (ListView) findViewById(R.id.listView);
        ArrayList<ContentItem> catItems = database.getAllCategories();
        adapter = new ChapterListAdapter(this, catItems, this);    
		listView.setAdapter(adapter);
		// Applies the stored flags at once, so owned chapters open before billing answers.
		updateUi();
		Log.d("FMI", "Creating IAB helper.");
		helper = new IabHelper(this, encodedPublicKey);
		helper.enableDebugLogging(true);
		Log.d("FMI", "Starting setup.");
		// Setup is asynchronous, and a failed setup returns silently, leaving the stored flags as
		// the only record of ownership.
		helper.startSetup(new IabHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(ErrorDetail result) {
				Log.d("FMI", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (helper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("FMI", "Setup successful. Querying inventory.");
				helper.queryInventoryAsync(queryListener);
			}
		});

		infoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,InfoActivity.class);
				// 10000 exceeds InfoActivity's chapter image count, so it shows app details.
				intent.putExtra("position", 10000);
				startActivity(intent);

			}
		});
		
		buyAllButton.setOnClickListener(new OnClickListener() {
			public void onClick(View View) {
				purchaseAllAccess();
				SharedPreferences sharedPreferences = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("mIsPremium",false);
				editor.apply();
				updateUi();
			}
		});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, final View view,
              int position, long id) {
			  // Flags are reloaded first so a finished purchase takes effect. The loop acts only
			  // when the tapped position is below chapterCount, so rows past that count do
			  // nothing.
			  updateUi();
			  for(int i=0;i<chapterCount;i++){
				  if(i == position){

					  if(isPremium || purchased[position]){

						  Intent intent = new Intent(MainActivity.this,ContentActivity.class);
						  intent.putExtra("position", position);
						  startActivity(intent);

					  }else{
						  Toast.makeText(MainActivity.this,"Please tap on Buy to unlock",Toast.LENGTH_SHORT).show();
					  }

				  }
			  }
                     
          }

        });
    }
}
