// Stand-in for the cloud-sign SDK (not rebuilt): registers a local user from an invitation code.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;
import cn.org.bjca.signet.component.core.enums.RegisterType;

/**
 * produce() rejects an empty code, else saves user "MSSP"+code, named by the code, in local
 * preferences.
 */
public abstract class RegisterCallBack extends SignetBaseCallBack {
	private final String code;
	private final RegisterType type;

	public RegisterCallBack(Context context, String code, RegisterType type) {
		super(context);
		this.code = code;
		this.type = type;
	}

	public abstract void onRegisterResult(RegisterResult result);

	@Override
	public SignetResultInfo produce() {
		RegisterResult r = new RegisterResult();
		if (TextUtils.isEmpty(code)) return fail(r, "邀请码为空");
		r.setMsspID("MSSP" + code);
		addUser(r.getMsspID(), code);
		return r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onRegisterResult((RegisterResult) result);
	}
}
