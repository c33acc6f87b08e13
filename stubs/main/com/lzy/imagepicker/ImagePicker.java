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

	public static ImagePicker getInstance() {
		return INSTANCE;
	}

	public void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}

	public void setShowCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	public void setSelectLimit(int selectLimit) {
		this.selectLimit = selectLimit;
	}

	public void setStyle(CropImageView.Style style) {
		this.style = style;
	}

	public void setSaveRectangle(boolean saveRectangle) {
		this.saveRectangle = saveRectangle;
	}
}
