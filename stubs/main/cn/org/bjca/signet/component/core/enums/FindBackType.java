// Stand-in for the cloud-sign SDK (not rebuilt): kinds of user find-back.
package cn.org.bjca.signet.component.core.enums;

public enum FindBackType {
	FINDBACK_ENTERPRISE
}
