/*
 * The Data of SaveActivationStatus, which Gson reads into one result flag.
 */
package com.elvelin.framework.cloud_sign.Bean;

public class CloudSignRes {
	public static class CloudSignResData {
		public boolean result;
	}
}
