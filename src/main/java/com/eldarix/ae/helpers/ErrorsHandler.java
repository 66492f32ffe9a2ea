package com.eldarix.ae.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldarix.ae.models.AppData;

public class ErrorsHandler {

	/**
	 * A dialog on the current activity, from any thread; nothing when there is no current
	 * activity. With closeOnDismiss the activity finishes when the dialog goes.
	 */
	public static void showError(final String title, final String message, final boolean closeOnDismiss) {
		final Activity activity = AppData.getCurrentActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null);
				if (closeOnDismiss) {
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							activity.finish();
						}
					});
				}
				builder.show();
			}
		});
	}
}
