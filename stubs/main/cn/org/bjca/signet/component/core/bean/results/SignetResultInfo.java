// Stand-in for the cloud-sign SDK (not rebuilt): base of all results; success unless an error is set.
package cn.org.bjca.signet.component.core.bean.results;

public class SignetResultInfo {
	private String errCode = "0x00000000";
	private String errMsg = "成功";

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
