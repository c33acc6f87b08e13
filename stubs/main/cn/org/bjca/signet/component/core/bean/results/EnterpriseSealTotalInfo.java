// Stand-in for the cloud-sign SDK (not rebuilt): result of listing a user's enterprise seals.
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;

public class EnterpriseSealTotalInfo extends SignetResultInfo {
	private EnterpriseResultInfo enterPriseResultInfo;

	public EnterpriseResultInfo getEnterPriseResultInfo() {
		return enterPriseResultInfo;
	}

	public void setEnterPriseResultInfo(EnterpriseResultInfo info) {
		this.enterPriseResultInfo = info;
	}
}
