// Stand-in for the cloud-sign SDK (not rebuilt): result of finding back a user, with its msspID.
package cn.org.bjca.signet.component.core.bean.results;

public class FindBackUserResult extends SignetResultInfo {
	private String msspID;

	public String getMsspID() {
		return msspID;
	}

	public void setMsspID(String msspID) {
		this.msspID = msspID;
	}
}
