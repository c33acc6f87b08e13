/*
 * The shape Gson fills from the GetActiveInfo answer's Data; field names must match its JSON keys
 * exactly.
 */
package com.elvelin.framework.cloud_sign.Bean;

import java.util.List;

public class CloudSignActiveInfoRes {
	public static class Data {
		public Info infodata;
		public List<String> picdata;
	}

	public static class Info {
		public String AUTHNAME;
		public String AUTHCART;
		public String AUTHPHONE;
	}
}
