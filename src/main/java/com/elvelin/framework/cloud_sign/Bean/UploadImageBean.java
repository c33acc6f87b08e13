/*
 * A photo slot that can travel in Intents as a Parcelable. submitCardImages sends its style and
 * phone, and sends its file's bytes only when path is set.
 */
package com.elvelin.framework.cloud_sign.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One id-card photo of the form: a local path when taken here, none when already on the server. */
public class UploadImageBean implements Parcelable {
	public int type;
	public int style;
	public String path;
	public String phone;

	public UploadImageBean(int type, int style) {
		this(type, style, null);
	}

	public UploadImageBean(int type, int style, String path) {
		this.type = type;
		this.style = style;
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(style);
		dest.writeString(path);
		dest.writeString(phone);
	}

	public static final Creator<UploadImageBean> CREATOR = new Creator<UploadImageBean>() {
		@Override
		public UploadImageBean createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow writeToParcel's order
			// of type, style, path. Phone, written last, is read last after the constructor.
			UploadImageBean bean = new UploadImageBean(in.readInt(), in.readInt(), in.readString());
			bean.phone = in.readString();
			return bean;
		}

		@Override
		public UploadImageBean[] newArray(int size) {
			return new UploadImageBean[size];
		}
	};
}
