/*
 * Shows ContentItems in a grid, each cell with a title, a thumbnail decoded from the app's data
 * directory and an icon that is "play" when the item's video file exists locally and "download"
 * otherwise. The video file name comes from the preview path with spaces turned to underscores and
 * everything from the first dot dropped: "Brain Stem.jpg" gives files/<subfolder>/Brain_Stem.mp4.
 * The thumbnail is read from <folder>/<preview path>, with spaces in the folder written as "%20".
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DownloadGridAdapter extends BaseAdapter {

	Context context;
	ArrayList items;
	ContentItem currentItem;
	String[] nameParts;
	/**
	 * Scratch fields recomputed on every bind; they hold only the last drawn cell's values.
	 */
	String sanitizedName, folder;
	String rawFolder, subfolder;


	// Constructor
	public DownloadGridAdapter(Context c, ArrayList items, String rawFolder,
			String subfolder) {

		this.context = c;
		this.items = items;
		this.subfolder = subfolder;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gridview_content, null);
			holder = new GridViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.tvGridViewTitle);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivGridImage);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownload);

			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder)convertView.getTag();

		}

		currentItem = (ContentItem) items.get(position);

		holder.title.setText(currentItem.getTitle());
		// The tag carries the preview path only until the paths are built; it is replaced by the
		// position at the end.
		holder.thumbnail.setTag(currentItem.getPreviewPath());
		// Gives each thumbnail view an id equal to its row.
		holder.thumbnail.setId(position);
		rawFolder = currentItem.getFolder();
		// Used literally as a directory name: "Chapter 1" becomes "Chapter%201".
		folder = rawFolder.replaceAll(" ", "%20");
		Log.d("src",folder);
		String text = (String) holder.thumbnail.getTag();
		Log.d("src",text.replaceAll(" ", "%20"));
		sanitizedName = text.replaceAll(" ", "_");
		// Splits on a literal dot, so "a.b.jpg" gives "a" as nameParts[0].
		nameParts = sanitizedName.split("\\.");

		File video_track = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/files/"+subfolder+"/"+nameParts[0]+".mp4");
		// Only the icon depends on this check; both branches load the same thumbnail file.
		if (video_track.exists()) {
			File source = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/" + folder+"/"+text);
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
			// the thumbnail blank.
			Bitmap myBitmapDownloaded = BitmapFactory.decodeFile(source.getAbsolutePath());
			Log.d("@@@Location",""+source.listFiles());
			holder.thumbnail.setImageBitmap(myBitmapDownloaded);
			holder.downloadIcon.setImageResource(R.drawable.play);
		}else {
			File source = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/" + folder+"/"+text);
			Bitmap myBitmap_preview = BitmapFactory.decodeFile(source.getAbsolutePath());
			Log.d("@@@Location",""+source.listFiles());
			holder.thumbnail.setImageBitmap(myBitmap_preview);
			holder.downloadIcon.setImageResource(R.drawable.download);
		}
		holder.thumbnail.setTag(position);
		return convertView;
	}

	class GridViewHolder {

		private TextView title;
		ImageView thumbnail;
		ImageView downloadIcon;
	}
}
