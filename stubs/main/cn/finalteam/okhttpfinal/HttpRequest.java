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

public class HttpRequest {

	public static void download(final String url, final File file, final FileDownloadCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		callback.onStart();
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
					final long startedAt = System.currentTimeMillis();
					long done = 0;
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
							done += n;
							final int progress = total > 0 ? (int) (done * 100 / total) : 0;
							final long networkSpeed = done * 1000 / Math.max(1, System.currentTimeMillis() - startedAt);
							main.post(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(progress, networkSpeed);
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
							callback.onDone();
						}
					});
				} catch (Exception e) {
					part.delete();
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure();
						}
					});
				}
			}
		}).start();
	}
}
