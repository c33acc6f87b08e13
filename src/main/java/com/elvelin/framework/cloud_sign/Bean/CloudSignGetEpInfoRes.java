/*
 * The shape Gson fills from the GetEnterpriseInfo answer's Data.
 */
package com.elvelin.framework.cloud_sign.Bean;

public class CloudSignGetEpInfoRes {
	public static class Data {
		public String name;
		public String idCardNumber;
		public String enterpriseorg;
	}
}
