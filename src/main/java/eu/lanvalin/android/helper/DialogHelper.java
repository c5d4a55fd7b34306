package eu.lanvalin.android.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Builds the app's dialogs.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * An indeterminate progress dialog with the given title and message, not yet shown.
	 */
	public static ProgressDialog getProgressDialog(Activity activity, String title, String message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}
}
