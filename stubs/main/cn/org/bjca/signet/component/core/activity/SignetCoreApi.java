// Stand-in for the cloud-sign SDK (not rebuilt): runs a callback's operation and posts its result to the main thread.
package cn.org.bjca.signet.component.core.activity;

import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;

public class SignetCoreApi {
	public static void useCoreFunc(final SignetBaseCallBack callback) {
		final SignetResultInfo result = callback.produce();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.deliver(result);
			}
		});
	}
}
