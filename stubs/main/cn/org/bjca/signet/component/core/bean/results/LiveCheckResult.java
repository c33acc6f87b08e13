// Stand-in for the cloud-sign SDK (not rebuilt): result of a liveness check, with the face as base64 JPEG.
package cn.org.bjca.signet.component.core.bean.results;

public class LiveCheckResult extends SignetResultInfo {
	private String bestFace;

	public String getBestFace() {
		return bestFace;
	}

	public void setBestFace(String bestFace) {
		this.bestFace = bestFace;
	}
}
