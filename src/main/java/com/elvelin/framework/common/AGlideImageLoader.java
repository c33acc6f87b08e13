/*
 * Lets ImagePicker show local photos through Glide. The path is loaded as a File and resized to
 * the width and height the picker asks for.
 */
package com.elvelin.framework.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * ImagePicker's image loader, through Glide.
 */
public class AGlideImageLoader implements ImageLoader {
	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		Glide.with(activity).load(new File(path)).override(width, height).into(imageView);
	}
}
