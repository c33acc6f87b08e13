package com.elvelin.framework.common;

/**
 * Every backend URL, built from one host: the product's by default, or the one the system property
 * "api.host" names (tests and the start run point it at the local backend stand-in).
 */
public class ApiConfig {
	public static final String HOST = System.getProperty("api.host", "http://mvip.example/");

	public static final String SELLER_URL = HOST + "Seller/SellerHandler.ashx";
	public static final String SELLER_BASIC_INFO_URL = HOST + "Seller/SellerInfo.ashx";
	public static final String SELLER_BASIC_INFO_ACTION = "GetSellerBasicInfo";
	public static final String DATA_STATE_URL = HOST + "Seller/DataState.ashx";
	public static final String YQZ_CLIENT_URL = HOST + "Yqz/Client.ashx";
	public static final String CLOUD_SIGN_URL = HOST + "Yqz/CloudSign.ashx";
}
