// Stand-in for the cloud-sign SDK (not rebuilt): finds back a user by name and ID card, adding it to the local list.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;
import cn.org.bjca.signet.component.core.enums.FindBackType;

public abstract class FindBackUserCallBack extends SignetBaseCallBack {
	private final FindBackType type;
	private final String name, idCard;

	/** The SDK's own form, whose input screen is not rebuilt: always fails. */
	public FindBackUserCallBack(Context context, FindBackType type) {
		super(context);
		this.type = type;
		name = idCard = null;
	}

	public FindBackUserCallBack(Context context, String name, String idCard, String org) {
		super(context);
		this.type = null;
		this.name = name;
		this.idCard = idCard;
	}

	public abstract void onFindBackResult(FindBackUserResult result);

	@Override
	public SignetResultInfo produce() {
		FindBackUserResult r = new FindBackUserResult();
		if (type != null) return fail(r, "需在云签章界面填写姓名、身份证号和单位后找回，该界面未提供，请改用填写信息找回");
		if (TextUtils.isEmpty(name)) return fail(r, "姓名为空");
		if (TextUtils.isEmpty(idCard)) return fail(r, "身份证号为空");
		r.setMsspID("MSSP" + idCard);
		addUser(r.getMsspID(), name);
		return r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onFindBackResult((FindBackUserResult) result);
	}
}
