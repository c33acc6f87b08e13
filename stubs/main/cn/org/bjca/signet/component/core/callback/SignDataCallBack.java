// Stand-in for the cloud-sign SDK (not rebuilt): signs (scanned) data for a locally listed user.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;

/**
 * produce() sets nothing on success; an unknown msspID gives an error result.
 */
public abstract class SignDataCallBack extends SignetBaseCallBack {
	private final String msspID;

	public SignDataCallBack(Context context, String msspID) {
		super(context);
		this.msspID = msspID;
	}

	public abstract void onSignDataResult(SignDataResult result);

	@Override
	public SignetResultInfo produce() {
		SignDataResult r = new SignDataResult();
		return userName(msspID) == null ? fail(r, "用户不存在") : r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onSignDataResult((SignDataResult) result);
	}
}
