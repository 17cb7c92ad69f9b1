/*
 * Lists ContentItems with a title and a thumbnail read from <asset root>/<preview path> under the
 * app's data directory, showing the "wait" drawable when that file is missing. Each bind also
 * builds a video URL from the item's base URL, its folder and the preview path with spaces written
 * as "%20", and keeps it in videoUrl, where it is only logged and is replaced by the next bind.
 * The base URL passed to the constructor is replaced by the item's own base URL on the first bind.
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

public class SimpleListAdapter extends BaseAdapter {
    Context context;
    ArrayList items = new ArrayList();
    ContentItem currentItem;
    /**
     * Scratch values recomputed per bind; after a bind they describe the last drawn row.
     */
    String folder, rawFolder, videoUrl, baseUrl, assetRoot;

    // Constructor
    public SimpleListAdapter(Context c, ArrayList items, String baseUrl, String assetRoot) {
        context = c;
        this.items = items;
        this.baseUrl = baseUrl;
        this.assetRoot = assetRoot;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a row view is only reused for the same position;
     * the type count therefore equals the item count, and is one for an empty list, since a list
     * view needs at least one type.
     */
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Never below one, so an empty list still reports a valid type count.
     */
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simplelist, null);
            holder = new SimpleViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvSubtitle);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.content_image);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }
        this.currentItem = (ContentItem) this.items.get(position);
        holder.title.setText(this.currentItem.getTitle());
        holder.thumbnail.setTag(this.currentItem.getPreviewPath());
        holder.thumbnail.setId(position);
        this.rawFolder = this.currentItem.getFolder();
        this.folder = this.rawFolder.replaceAll(" ", "%20");
        String text = (String) holder.thumbnail.getTag();
        // Escaped only for the URL; the file path below reads the tag, which still holds the
        // unescaped name.
        text = text.replaceAll(" ", "%20");
        // Spaces are kept here: "Optic Nerve.png" is looked up as "Optic Nerve.png", while the URL
        // uses "Optic%20Nerve.png".
        File source = new File("/data/data/com.aldenix.digitalatlas.neuroanatomy/" +
                this.assetRoot + "/" + holder.thumbnail.getTag());
        if (source.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            Log.d("@@@Location", "" + source.listFiles());
            holder.thumbnail.setImageBitmap(myBitmap);
        } else {
            // Placeholder until the thumbnail file is present.
            holder.thumbnail.setImageResource(R.drawable.wait);
        }
        // The tag now holds the row position in place of the preview path.
        holder.thumbnail.setTag(Integer.valueOf(position));
        this.baseUrl = this.currentItem.getBaseUrl();
        // For folder "Chapter 1" this gives <base>/Chapter%201/Videos/Optic%20Nerve.png.
        this.videoUrl = (this.baseUrl + "/" + this.folder + "/" + "Videos" + "/" + text);
        Log.d("url@@@", "=" + this.videoUrl);
        Log.d("@@@Location", "" + source.listFiles());
        return convertView;
    }

    class SimpleViewHolder {
        private TextView title;
        ImageView thumbnail;
    }
}
