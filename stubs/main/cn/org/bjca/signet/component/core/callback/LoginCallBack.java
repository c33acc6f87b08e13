// Stand-in for the cloud-sign SDK (not rebuilt): logs in a locally listed user with a non-empty token.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;

public abstract class LoginCallBack extends SignetBaseCallBack {
	private final String msspID, token;

	public LoginCallBack(Context context, String msspID, String token) {
		super(context);
		this.msspID = msspID;
		this.token = token;
	}

	public abstract void onLoginResult(LoginResult result);

	@Override
	public SignetResultInfo produce() {
		LoginResult r = new LoginResult();
		if (userName(msspID) == null) return fail(r, "用户不存在");
		if (TextUtils.isEmpty(token)) return fail(r, "令牌为空");
		return r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onLoginResult((LoginResult) result);
	}
}
