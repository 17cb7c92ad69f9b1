/*
 * Covers the grid of a chapter's photos or videos, opened with the up button on a full-screen
 * item. From the grid, down returns to the item it came from, a cell tap opens that cell's item,
 * and info opens the chapter's info. cellImage waits for a cell's view, then returns either its
 * thumbnail or its download and play mark.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

public class GridViewActivityTest extends AppHost {

	/** The image views of a grid cell: the thumbnail, then the download or play mark. */
	static ImageView cellImage(GridViewActivity grid, int position, int which) throws Exception {
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		// Grid cells only exist after layout, so this waits for position + 1 children before
		// reading one.
		waitFor(() -> cells.getChildCount() > position);
		// the adapters give each thumbnail its position as id
		return (ImageView) ((ViewGroup) ((ViewGroup) cells.getChildAt(position)).getChildAt(0)).getChildAt(which);
	}

	static String subtitle(FullScreenVideoActivity item) {
		return ((TextView) item.findViewById(R.id.tvSubtitle2)).getText().toString();
	}

	@Test
	public void upShowsEveryPhotoDownReturnsAndATapOpensOne() throws Exception {
		FullScreenVideoActivity photo = ContentActivityTest.openPhoto(1);
		assertEquals("Lumbar cord", subtitle(photo));
		photo.findViewById(R.id.up).performClick();
		GridViewActivity grid = next(GridViewActivity.class);
		assertEquals("Images", ((TextView) grid.findViewById(R.id.tvGridHead)).getText().toString());
		// The grid shows the chapter's two sample photos, under the heading Images.
		assertEquals(2, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
		assertTrue(cellImage(grid, 0, 0).getDrawable() instanceof BitmapDrawable);
		grid.findViewById(R.id.btnInfo).performClick();
		// Info receives 0, the first chapter's position.
		assertEquals(0, next(InfoActivity.class).getIntent().getIntExtra("position", -1));
		grid.findViewById(R.id.down).performClick();
		// Down returns to the photo the grid was opened from, Lumbar cord, not to the first cell.
		photo = next(FullScreenVideoActivity.class);
		assertEquals("Lumbar cord", subtitle(photo));

		photo.findViewById(R.id.up).performClick();
		grid = next(GridViewActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		cellImage(grid, 0, 0);
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		assertEquals("Cross section", subtitle(next(FullScreenVideoActivity.class)));

		// a cell scrolled on to an item with no preview on disk keeps no image of the last item
		new File(ContentActivityTest.THUMBNAILS, "Lumbar Cord.png").delete();
		// Cell 0's view is passed as the recycled view for item 1, whose preview file was just
		// deleted. The adapter must clear the old bitmap rather than leave Cross section's
		// thumbnail showing.
		cells.getAdapter().getView(1, cells.getChildAt(0), cells);
		assertNull(cellImage(grid, 0, 0).getDrawable());
	}

	@Test
	public void videoGridMarksVideosNotDownloadedForDownload() throws Exception {
		ContentActivity content = ContentActivityTest.openChapterWithThumbnails();
		ContentActivityTest.tapItem(content, R.id.lvItems1, 0);
		FullScreenVideoActivity video = next(FullScreenVideoActivity.class);
		video.findViewById(R.id.up).performClick();
		GridViewActivity grid = next(GridViewActivity.class);
		assertEquals("Videos", ((TextView) grid.findViewById(R.id.tvGridHead)).getText().toString());
		// The video was never downloaded, so the mark shows the download drawable while the
		// thumbnail still shows.
		assertEquals(R.drawable.download, shadowOf(cellImage(grid, 0, 1).getDrawable()).getCreatedFromResId());
		assertTrue(cellImage(grid, 0, 0).getDrawable() instanceof BitmapDrawable);
	}
}
