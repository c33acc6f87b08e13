/*
 * A list adapter over the enterprise's EnterPriseImage seals; setData swaps in a new list and
 * redraws. Each cell inflates item_sign_image once and is reused when the list recycles its view.
 */
package com.elvelin.framework.cloud_sign;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;

import com.bumptech.glide.Glide;
import com.shifeng.los.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise's seals: each cell shows the seal's name and image.
 */
class SignImageAdapter extends BaseAdapter {
	private List<EnterPriseImage> data = new ArrayList<>();

	public void setData(List<EnterPriseImage> data) {
		// The caller's list is kept as given, not copied, and it must not be null because getCount
		// calls size() on it.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EnterPriseImage getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids change whenever setData replaces the list.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign_image, parent, false);
		}
		EnterPriseImage image = getItem(position);
		((TextView) view.findViewById(R.id.name)).setText(image.getName());
		// On a recycled ImageView, Glide drops the earlier request, so an old seal doesn't flash
		// into a reused cell.
		Glide.with(parent.getContext()).load(image.getImgurl()).into((ImageView) view.findViewById(R.id.img));
		return view;
	}
}
