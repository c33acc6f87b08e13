// Stand-in for the card-camera library (not served; a camera is a device): its shutter writes a
// plain placeholder JPEG of the card side into the given folder and returns the file's path in the
// "data" extra with RESULT_OK; back gives RESULT_CANCELED.
package cn.com.bluemoon.cardocr.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.bluemoon.cardocr.lib.common.CardType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CaptureActivity extends Activity {

	public static void startAction(Activity activity, CardType type, String dir, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class)
				.putExtra("type", type.name()).putExtra("dir", dir), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button shutter = new Button(this);
		shutter.setText("拍照");
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capture();
			}
		});
		setContentView(shutter);
	}

	private void capture() {
		boolean front = CardType.TYPE_ID_CARD_FRONT.name().equals(getIntent().getStringExtra("type"));
		Bitmap card = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(front ? Color.rgb(200, 225, 250) : Color.rgb(250, 235, 200));
		Paint paint = new Paint();
		paint.setColor(front ? Color.rgb(40, 90, 160) : Color.rgb(170, 110, 30));
		canvas.drawRect(front ? 20 : 180, 40, front ? 140 : 300, 160, paint);
		File dir = new File(getIntent().getStringExtra("dir"));
		File file = new File(dir, (front ? "id_front_" : "id_back_") + System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				card.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			setResult(RESULT_OK, new Intent().putExtra("data", file.getAbsolutePath()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
