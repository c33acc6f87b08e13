// Stand-in for the ImagePicker library (not served): the crop styles its settings name.
package com.lzy.imagepicker.view;

public class CropImageView {
	public enum Style {
		RECTANGLE, CIRCLE
	}
}
