// Stand-in for the cloud-sign SDK (not rebuilt): result of a login.
package cn.org.bjca.signet.component.core.bean.results;

public class LoginResult extends SignetResultInfo {
}
