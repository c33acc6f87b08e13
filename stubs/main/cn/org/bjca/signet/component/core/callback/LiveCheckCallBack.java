// Stand-in for the cloud-sign SDK (not rebuilt): a liveness check that returns a drawn placeholder face as base64 JPEG.
package cn.org.bjca.signet.component.core.callback;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.bean.results.SignetResultInfo;

public abstract class LiveCheckCallBack extends SignetBaseCallBack {
	public LiveCheckCallBack(Context context, int count) {
		super(context);
	}

	public abstract void onLiveCheckResult(LiveCheckResult result);

	@Override
	public SignetResultInfo produce() {
		LiveCheckResult r = new LiveCheckResult();
		if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return fail(r, "相机权限未开启");
		}
		Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0xFFD0D8E0);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFFF2C9A0);
		c.drawCircle(48, 48, 32, p);
		p.setColor(0xFF303030);
		c.drawCircle(37, 42, 4, p);
		c.drawCircle(59, 42, 4, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		b.recycle();
		r.setBestFace(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		return r;
	}

	@Override
	public void deliver(SignetResultInfo result) {
		onLiveCheckResult((LiveCheckResult) result);
	}
}
