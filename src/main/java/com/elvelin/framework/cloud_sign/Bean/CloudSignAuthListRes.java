/*
 * One entry of the list GetAuthList returns, filled by Gson by field name.
 */
package com.elvelin.framework.cloud_sign.Bean;

public class CloudSignAuthListRes {
	public static class Auth {
		public String AuthName;
		public String AuthPhone;
		public String AuthCart;
		public String TypeName;
		public String ContentUrl;
	}
}
