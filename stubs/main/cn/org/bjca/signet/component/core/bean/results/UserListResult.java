// Stand-in for the cloud-sign SDK (not rebuilt): the local user list, msspID -> user name.
package cn.org.bjca.signet.component.core.bean.results;

import java.util.HashMap;

public class UserListResult extends SignetResultInfo {
	private final HashMap<String, String> userListMap;

	public UserListResult(HashMap<String, String> userListMap) {
		this.userListMap = userListMap;
	}

	public HashMap<String, String> getUserListMap() {
		return userListMap;
	}
}
