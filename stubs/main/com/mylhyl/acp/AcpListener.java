// Stand-in for the acp permission library (not served): the listener its callers implement.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
	void onGranted();

	void onDenied(List<String> permissions);
}
