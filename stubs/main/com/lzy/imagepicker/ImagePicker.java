// Stand-in for the ImagePicker library (not served): keeps the settings its one caller gives it
// (loader, crop, multi-select, camera, limit, crop style, save rectangle); no picker screen.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
	private static final ImagePicker INSTANCE = new ImagePicker();
	ImageLoader imageLoader;
	boolean crop;
	boolean multiMode;
	boolean showCamera;
	int selectLimit;
	CropImageView.Style style;
	boolean saveRectangle;

	public static ImagePicker a() {
		return INSTANCE;
	}

	public void a(ImageLoader loader) {
		imageLoader = loader;
	}

	public void c(boolean crop) {
		this.crop = crop;
	}

	public void b(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public void d(boolean showCamera) {
		this.showCamera = showCamera;
	}

	public void a(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	public void a(CropImageView.Style style) {
		this.style = style;
	}

	public void a(boolean saveRectangle) {
		this.saveRectangle = saveRectangle;
	}
}
