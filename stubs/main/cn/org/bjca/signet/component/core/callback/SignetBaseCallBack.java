// Stand-in for the cloud-sign SDK (not rebuilt): base of the callbacks; produce() does the work, deliver() hands the result over.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;

public abstract class SignetBaseCallBack {
	protected final Context context;

	protected SignetBaseCallBack(Context context) {
		this.context = context;
	}

	/** Runs the operation; called by SignetCoreApi. */
	public abstract SignetResultInfo produce();

	/** Passes the result to the caller's method; called on the main thread. */
	public abstract void deliver(SignetResultInfo result);

	SharedPreferences users() {
		return context.getSharedPreferences("signet_users", Context.MODE_PRIVATE);
	}

	String userName(String msspID) {
		return msspID == null ? null : users().getString(msspID, null);
	}

	void addUser(String msspID, String name) {
		users().edit().putString(msspID, name).apply();
	}

	static <T extends SignetResultInfo> T fail(T r, String msg) {
		r.setErrCode("0x81200003");
		r.setErrMsg(msg);
		return r;
	}
}
