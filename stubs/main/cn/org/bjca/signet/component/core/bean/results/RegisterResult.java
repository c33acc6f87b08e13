// Stand-in for the cloud-sign SDK (not rebuilt): result of registering a user, with its msspID.
package cn.org.bjca.signet.component.core.bean.results;

public class RegisterResult extends SignetResultInfo {
	private String msspID;

	public String getMsspID() {
		return msspID;
	}

	public void setMsspID(String msspID) {
		this.msspID = msspID;
	}
}
