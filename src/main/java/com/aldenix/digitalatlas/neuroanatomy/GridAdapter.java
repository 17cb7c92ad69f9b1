/*
 * Shows ContentItems in a grid with a title and a thumbnail decoded from the app's data directory,
 * the download icon kept hidden. The thumbnail path is <folder>/<preview path>, with spaces in the
 * folder written as "%20": folder "Chapter 1" and preview "cortex.jpg" give
 * Chapter%201/cortex.jpg. The third constructor argument is not stored.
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

public class GridAdapter extends BaseAdapter {

	Context context;
	ArrayList items;
	ContentItem currentItem;
	/**
	 * Scratch fields overwritten on every bind; they hold only the last drawn cell's values.
	 */
	String folder;
	String rawFolder;
	// Constructor
	public GridAdapter(Context c, ArrayList items, String rawFolder) {

		this.context = c;
		this.items = items;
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

		PlainGridViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gridview_content, null);
			holder = new PlainGridViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.tvGridViewTitle);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivGridImage);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownload);
			// Hidden when the cell is first built.
			holder.downloadIcon.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (PlainGridViewHolder)convertView.getTag();

		}

		currentItem = (ContentItem) items.get(position);

		holder.title.setText(currentItem.getTitle());
		// The tag carries the preview path until the file path is built, then is replaced by the
		// position.
		holder.thumbnail.setTag(currentItem.getPreviewPath());
		// Gives each thumbnail view an id equal to its row.
		holder.thumbnail.setId(position);
		rawFolder = currentItem.getFolder();
		folder = rawFolder.replaceAll(" ", "%20");
		Log.d("src",folder);
		String text = (String) holder.thumbnail.getTag();
		Log.d("src",text.replaceAll(" ", "%20"));

		{
			// Hidden again on every bind, so a reused cell also keeps the icon invisible.
			holder.downloadIcon.setVisibility(View.INVISIBLE);
			File source = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/" + folder+"/"+text);
			// When the file is missing, the image is cleared, so a recycled cell does not keep the
			// image from its previous position.
			if (source.exists()) {
				Bitmap myBitmap_preview = BitmapFactory.decodeFile(source.getAbsolutePath());
				Log.d("@@@Location",""+source.listFiles());
				holder.thumbnail.setImageBitmap(myBitmap_preview);
			} else {
				holder.thumbnail.setImageDrawable(null);
			}
		}



		// From here on the thumbnail's tag holds its row position, not the path.
		holder.thumbnail.setTag(position);
		return convertView;
	}

	class PlainGridViewHolder {

		private TextView title;
		ImageView thumbnail;
		ImageView downloadIcon;
	}
}
