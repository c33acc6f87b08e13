/*
 * Fragment helpers that do nothing once the fragment has no activity. There is one progress dialog
 * per fragment, created on first use and reused, and each call only changes its message.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the My pages: one progress dialog shared by their requests, and toasts.
 */
public class SuperFragment extends Fragment {
	private ProgressDialog progressDialog;

	public void showProgressDialog(int messageResId) {
		if (getActivity() == null) {
			return;
		}
		// The dialog is reused rather than rebuilt, so repeated calls show the same dialog with a
		// new message instead of stacking new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(getString(messageResId));
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String message) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int messageResId) {
		if (getActivity() != null) {
			// The string is resolved only after the check, since getString needs an attached
			// fragment.
			showToast(getString(messageResId));
		}
	}
}
