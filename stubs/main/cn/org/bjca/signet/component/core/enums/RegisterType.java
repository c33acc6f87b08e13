// Stand-in for the cloud-sign SDK (not rebuilt): kinds of registration.
package cn.org.bjca.signet.component.core.enums;

public enum RegisterType {
	COORDINATE
}
