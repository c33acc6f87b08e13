package com.elvelin.framework.cloud_sign.Bean;

public class CloudSignFaceResData {
	public boolean result;
	/** "activating": regist holds the invitation code; "activated": msspid is the user's. */
	public String status;
	public String regist;
	public String msspid;

	public boolean isActivating() {
		return "activating".equals(status);
	}

	public boolean isActivated() {
		return "activated".equals(status);
	}
}
