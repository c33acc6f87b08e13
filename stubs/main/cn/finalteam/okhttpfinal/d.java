// Stand-in for okhttpfinal's file download (not served): an HTTP GET of url into file on a
// background thread; a failed download leaves no partial file.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {

	public static void a(final String url, final File file, final b callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		callback.a();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File part = new File(file.getPath() + ".part");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + connection.getResponseCode());
					}
					final long total = connection.getContentLengthLong();
					long done = 0;
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							done += n;
							final int progress = total > 0 ? (int) (done * 100 / total) : 0;
							main.post(new Runnable() {
								@Override
								public void run() {
									callback.a(progress, total);
								}
							});
						}
					}
					if (!part.renameTo(file)) {
						throw new java.io.IOException("rename failed");
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.c();
						}
					});
				} catch (Exception e) {
					part.delete();
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.b();
						}
					});
				}
			}
		}).start();
	}
}
