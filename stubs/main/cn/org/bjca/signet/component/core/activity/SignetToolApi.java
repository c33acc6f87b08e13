// Stand-in for the cloud-sign SDK (not rebuilt): reads the local user list (msspID -> name) from private preferences.
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.signet.component.core.bean.results.UserListResult;

public class SignetToolApi {
	public static UserListResult getUserList(Context ctx) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, ?> e : ctx.getSharedPreferences("signet_users", Context.MODE_PRIVATE).getAll().entrySet()) {
			map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return new UserListResult(map);
	}
}
