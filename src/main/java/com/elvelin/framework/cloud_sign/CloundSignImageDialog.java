/*
 * A dialog showing one seal's name and image. create() stores both in the arguments, which the
 * framework restores when it recreates the fragment.
 */
package com.elvelin.framework.cloud_sign;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shifeng.los.R;

/**
 * Shows one seal: its name and its image.
 */
public class CloundSignImageDialog extends DialogFragment {

	/**
	 * The dialog must be built through create(), because a bare instance has no arguments and
	 * onCreateView would fail on them.
	 */
	public static CloundSignImageDialog create(String name, String imgurl) {
		CloundSignImageDialog dialog = new CloundSignImageDialog();
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("imgurl", imgurl);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_sign_image, container, false);
		((TextView) view.findViewById(R.id.name)).setText(getArguments().getString("name"));
		// Glide bound to this fragment ties the load to the fragment's lifecycle, so it stops when
		// the dialog goes away.
		Glide.with(this).load(getArguments().getString("imgurl")).into((ImageView) view.findViewById(R.id.img));
		return view;
	}
}
