// Stand-in for the cloud-sign SDK (not rebuilt): result of signing data.
package cn.org.bjca.signet.component.core.bean.results;

public class SignDataResult extends SignetResultInfo {
}
