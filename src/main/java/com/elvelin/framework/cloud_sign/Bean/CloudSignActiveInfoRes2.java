/*
 * The shape Gson fills from GetSlaveInfo's Data for one authorised person: their details, type and
 * state, and images each with a style and imgurl.
 */
package com.elvelin.framework.cloud_sign.Bean;

import java.util.List;

public class CloudSignActiveInfoRes2 {
	public static class Data {
		public Info authdata;
		public List<PicInfo> picdata;
	}

	public static class Info {
		public String AuthName;
		public String AuthCart;
		public String AuthPhone;
		public String Type;
		public String TypeName;
		public int State;
	}

	public static class PicInfo {
		public int style;
		public String imgurl;
	}
}
