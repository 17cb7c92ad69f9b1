/*
 * Modal dialog with a message and a progress bar, which neither the back key nor an outside touch
 * can close. Tapping the progress bar closes it and then calls the CancelListener; updateProgress
 * refreshes both views while it is open.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DownloadDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView messageView = null;
	private ProgressBar progressBar = null;
	CancelListener cancelListener;


	public DownloadDialog(Context context, CancelListener cancelListener) {
		super(context);

		this.cancelListener = cancelListener;
		setupViews();
	}

	private void setupViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress);
		// With these two flags off, the progress bar tap handled below is the only way this class
		// closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		messageView = (TextView) findViewById(R.id.tv_download_dialog);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_download_dialog);
		progressBar.setOnClickListener(this);
	}


	/**
	 * The views are found in the constructor, so this can be called as soon as the dialog exists.
	 */
	public void updateProgress(String message, float i) {
		messageView.setText(message);
		progressBar.setProgress(i);

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.progress_bar_download_dialog) {
			// Dismissed first, so the listener runs with the dialog already gone.
			dismiss();
			cancelListener.cancel();


		}
	}

}
