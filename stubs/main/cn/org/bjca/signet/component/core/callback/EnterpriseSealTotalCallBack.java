// Stand-in for the cloud-sign SDK (not rebuilt): lists one placeholder seal (a red circle PNG in the cache dir) for a listed user.
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;

public abstract class EnterpriseSealTotalCallBack extends SignetBaseCallBack {
	private final String msspID;

	public EnterpriseSealTotalCallBack(Context context, String msspID) {
		super(context);
		this.msspID = msspID;
	}

	public abstract void onEnterpriseSealTotal(EnterpriseSealTotalInfo result);

	@Override
	public SignetResultInfo produce() {
		EnterpriseSealTotalInfo r = new EnterpriseSealTotalInfo();
		String name = userName(msspID);
		if (name == null) return fail(r, "用户不存在");
		Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFFD01010);
		new Canvas(b).drawCircle(64, 64, 60, p);
		File f = new File(context.getCacheDir(), "signet_seal.png");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return fail(r, "印章图片生成失败");
		} finally {
			b.recycle();
		}
		List<EnterPriseImage> seals = new ArrayList<EnterPriseImage>();
		seals.add(new EnterPriseImage(name, f.getAbsolutePath()));
		r.setEnterPriseResultInfo(new EnterpriseResultInfo(seals));
		return r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onEnterpriseSealTotal((EnterpriseSealTotalInfo) result);
	}
}
