package com.elvelin.framework.cloud_sign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * A list to choose one pair from, by its second value; the choice goes to the listener and the list
 * closes.
 */
public class ListDialog extends DialogFragment {
	public static class APair {
		public Object first;
		public Object second;

		public APair(Object first, Object second) {
			this.first = first;
			this.second = second;
		}
	}

	public interface AListener {
		void onItemClick(APair item);
	}

	private String title;
	private ArrayList<APair> list;
	private AListener listener;

	public static ListDialog create(String title, ArrayList<APair> list, AListener listener) {
		ListDialog dialog = new ListDialog();
		dialog.title = title;
		dialog.list = list;
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (list == null) {
			// recreated without its list and listener: nothing to choose from
			dismiss();
			list = new ArrayList<>();
		}
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(list.get(i).second);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onItemClick(list.get(which));
					}
				}).create();
	}
}
