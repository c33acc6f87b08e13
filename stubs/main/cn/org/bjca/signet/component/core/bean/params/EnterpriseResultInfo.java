// Stand-in for the cloud-sign SDK (not rebuilt): the list of a user's enterprise seals.
package cn.org.bjca.signet.component.core.bean.params;

import java.util.List;

public class EnterpriseResultInfo {
	private final List<EnterPriseImage> value;

	public EnterpriseResultInfo(List<EnterPriseImage> value) {
		this.value = value;
	}

	public List<EnterPriseImage> getValue() {
		return value;
	}
}
