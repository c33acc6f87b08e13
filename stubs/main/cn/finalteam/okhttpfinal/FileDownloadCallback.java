// Stand-in for okhttpfinal's download callback (not served): start, progress (percent and bytes a
// second), failure and done; each called on the main thread.
package cn.finalteam.okhttpfinal;

public abstract class FileDownloadCallback {
	public void onStart() {
	}

	public void onProgress(int progress, long networkSpeed) {
	}

	public void onFailure() {
	}

	public void onDone() {
	}
}
