/*
 * One entry of the list GetAuthTypes returns: a type code and its name.
 */
package com.elvelin.framework.cloud_sign.Bean;

public class CloudSignAuthTypesRes {
	public static class AuthType {
		public String Type;
		public String TypeName;
	}
}
