// Stand-in for the cloud-sign SDK (not rebuilt): one seal: its name and the path of its image.
package cn.org.bjca.signet.component.core.bean.params;

public class EnterPriseImage {
	private final String name, imgurl;

	public EnterPriseImage(String name, String imgurl) {
		this.name = name;
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}
}
