/*
 * Lists chapters, each with a title from a ContentItem and a bundled image chosen by row position,
 * and shows buy and preview controls only for locked chapters. Lock state is read again on every
 * getView from two SharedPreferences files: a per-chapter flag in "appInfo" and one global flag in
 * "appInfo1". A buy tap passes the row position to the BuyClickListener given to the constructor.
 * A preview tap starts PreviewVideosDownloadActivity with a one-based position and the row title.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseAdapter {
	Context context;
	BuyClickListener buyListener;
	boolean isPremium = false;
	ArrayList items = new ArrayList();
	ContentItem currentItem;
	/**
	 * Rows index this array directly by position, so the adapter supports at most ten rows.
	 */
	int[] chapterImages = new int[] { 
			R.drawable.chapter1,
			R.drawable.chapter2,
			R.drawable.chapter3,
			R.drawable.chapter4,
			R.drawable.chapter5,
			R.drawable.chapter6,
			R.drawable.chapter7,
			R.drawable.chapter8,
			R.drawable.chapter9,
			R.drawable.chapter10 };

    /**
     * One cached unlock flag per chapter image, overwritten from preferences each time that row is
     * drawn.
     */
    boolean[] chapterUnlocked = new boolean[chapterImages.length];
	
	// Constructor
		public ChapterListAdapter(Context c, ArrayList items, BuyClickListener listener) {

			this.context = c;
			this.items = items;
			this.buyListener = listener;

		}


	@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

    /**
     * Each position is its own view type, so a row view is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        return getCount();
    }


    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.content_list, null);
			holder = new ChapterViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textView);
			holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.linearBuy);
			holder.previewLayout = (LinearLayout) convertView.findViewById(R.id.linearPreview);
			holder.divider = convertView.findViewById(R.id.viewLinear);

			holder.image =  (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		}else {

			holder = (ChapterViewHolder) convertView.getTag();

		}

		// Shared field overwritten on every bind; it only describes the row drawn last.
		currentItem = (ContentItem) items.get(position);

		holder.title.setText(currentItem.getTitle());
        // Copied into a final local so the preview click sends this row's title rather than
        // whatever currentItem holds at click time.
        final String titleText = currentItem.getTitle().toString();
		
		holder.image.setImageResource(chapterImages[position]);


		SharedPreferences sharedPrefs = context.getSharedPreferences("appInfo",Context.MODE_PRIVATE);

		// The body only runs when i equals position, so it reads a single key: for position 3 that
		// is "isPremium3".
		for (int i=0;i<chapterImages.length;i++)
        {
            if(position==i) {
                chapterUnlocked[position] = sharedPrefs.getBoolean("isPremium"+ position, false);
            }
        }
		SharedPreferences sharedPreferences = context.getSharedPreferences("appInfo1",Context.MODE_PRIVATE);
		// A true value here unlocks every row, whatever the per-chapter flags say.
		isPremium = sharedPreferences.getBoolean("mIsPremium", false);

		// Controls appear only when neither the chapter flag nor the global flag is set.
		if (!chapterUnlocked[position] && !isPremium) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.previewLayout.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		}else {
			Log.d("jdoe","buy"+position);

			holder.buyLayout.setVisibility(View.GONE);
			holder.previewLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}


		// Listeners are set on every bind so each captures the position being drawn.
		holder.buyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyListener.onBuyClick(position);

			}
		});
		holder.previewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent preview = new Intent(context, PreviewVideosDownloadActivity.class);
				// One-based: row 0 is sent as 1.
				preview.putExtra("position",position+1);
				preview.putExtra("title",titleText);
				context.startActivity(preview);
			}
		});
		return convertView;
	}

		/**
		 * Caches the row's looked-up views; stored as the row view's tag and read back when the
		 * view is reused.
		 */
		class ChapterViewHolder {

			private TextView title;
			LinearLayout buyLayout, previewLayout;
			ImageView image;
			View divider;
		}
}
