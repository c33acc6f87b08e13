/*
 * The answer shape of the seller basic info call: Code, Message, and the seller as Data.
 */
package com.elvelin.framework.service;

import com.elvelin.framework.myself.activity.entiy.UserEntity;

public class SellerBasicInfoService {
	public static class SellerBasicInfoResponse {
		public String Code;
		public String Message;
		public UserEntity Data;
	}
}
