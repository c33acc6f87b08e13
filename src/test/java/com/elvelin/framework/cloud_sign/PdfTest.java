/*
 * Robolectric tests of the cloud-sign PDF flow against the test backend. They cover downloading a
 * letter and choosing how to open it (in-app viewer, saved-path dialog or an outside PDF app),
 * drawing and zooming a page in PdfActivity, and signing in CloudSignPdfActivity. Downloads go
 * through CloudSignCommonwork, whose choice dialog pick answers. Signing depends on the backend's
 * cloudSign state and on the local user list in the signet_users preferences, which activate links
 * by giving a backend user the msspID M1. Many assertions concatenate several values into one
 * string to compare them at once.
 */
package com.elvelin.framework.cloud_sign;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.MotionEvent.*;
import android.widget.TextView;

import com.elvelin.framework.StandInTest;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.shifeng.los.R;

import org.apache.pdfbox.pdmodel.*;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class PdfTest extends StandInTest {
	Application app = RuntimeEnvironment.getApplication();
	SuperActivity host;
	String letter;
	/**
	 * Event clock for ev; each event moves it on by 100 ms.
	 */
	long t = 1000;

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, CAMERA);
		host = start(SuperActivity.class, null);
		letter = backend.host() + "letters/13900000002.pdf";
	}

	void pick(int mode) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Selects list row mode, then presses BUTTON_POSITIVE (-1) to confirm. As the tests use
		// them, modes 0, 1 and 2 are the viewer, the saved-path dialog and an outside app.
		d.getListView().performItemClick(null, mode, mode);
		d.getButton(-1).performClick();
		idle();
	}

	Intent open(int mode) {
		CloudSignCommonwork.openPdfWithPermission(host, letter, null, 0);
		pick(mode);
		// Null when nothing was started; reading the intent also takes it off the queue, so each
		// call sees only its own start.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void viewerThenCachedSignScreen() {
		CloudSignCommonwork.openPdf(host, letter);
		pick(0);
		// The download shows this progress dialog, which must close before the viewer starts.
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		Intent i = nextStarted();
		assertFalse(p.isShowing());
		// The viewer gets no orderNo, so getStringExtra gives null and the joined string ends in
		// "授权函件null".
		assertEquals(PdfActivity.class.getName() + "授权函件null", i.getComponent().getClassName() + i.getStringExtra("title") + i.getStringExtra("orderNo"));
		String data = i.getStringExtra("data");
		assertTrue(new File(data).exists());
		assertFalse(host.isFinishing());
		// One-element array so the anonymous callback can change the count.
		int[] n = {0};
		CloudSignCommonwork.downloadAndOpenPdf(host, letter, 10, "SO1003", 2, new cn.finalteam.okhttpfinal.FileDownloadCallback() {
			public void onStart() {
				n[0]++;
			}
		});
		// The letter is already cached from the first open, so onStart is never called and the
		// same file path is passed on; the host finishes once the sign screen starts.
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(0, n[0]);
		assertEquals(CloudSignPdfActivity.class.getName() + data + "SO1003" + 2, i.getComponent().getClassName() + i.getStringExtra("data") + i.getStringExtra("orderNo") + i.getIntExtra("signType", 0));
		assertTrue(host.isFinishing());
	}

	@Test
	public void pathDialogAndOutsideApps() throws Exception {
		open(1);
		// A ProgressDialog is not a support-library AlertDialog, so this waits past any progress
		// dialog until the dialog carrying the saved path is the latest.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		String path = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(path.endsWith(".pdf") && new File(path).exists());
		// With no activity that views PDFs, nothing starts and a toast says why.
		assertNull(open(2));
		assertEquals("没有找到可以阅读PDF的APP", ShadowToast.getTextOfLatestToast());
		Intent i = add("A");
		assertEquals(Intent.ACTION_VIEW + "application/pdf", i.getAction() + i.getType());
		// The content URI carries the same file name as the path shown by mode 1.
		assertEquals("content://com.shifeng.los.fileprovider/pdf/" + new File(path).getName(), i.getDataString());
		// A second matching handler makes the app start a chooser instead of viewing directly.
		assertEquals(Intent.ACTION_CHOOSER, add("B").getAction());
	}

	Intent add(String c) throws Exception {
		// Each call registers one more activity that views application/pdf in the default
		// category, then reopens with mode 2.
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName cn = new ComponentName("r", c);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
		return open(2);
	}

	@Test
	public void failedDownload() {
		letter = backend.host() + "letters/1.pdf";
		// This letter fails to download: nothing starts, the progress dialog is dismissed and the
		// cache directory stays empty, so no partial file is left.
		assertNull(open(0));
		toast("授权函件下载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, host.getCacheDir().list().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	File pdf() throws Exception {
		// A one-page PDF; PDFBox's default page is US Letter, 612 by 792 points, which is why
		// pageAndGestures expects a 612×792-pixel bitmap. Each call overwrites t.pdf.
		File f = new File(app.getCacheDir(), "t.pdf");
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage());
			d.save(f);
		}
		return f;
	}

	MotionEvent ev(int action, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids run from 0 to n-1. action uses
		// MotionEvent's codes: 0 down, 1 up, 2 move, 3 cancel, and 261 = ACTION_POINTER_DOWN (5) |
		// (pointer index 1 << 8).
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Arguments are evaluated left to right, so downTime is the old t and eventTime is t+100,
		// e.g. 1000 and 1100; t then stays at 1100 for the next event.
		return MotionEvent.obtain(t, t += 100, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0x1002, 0);
	}

	void touch(PdfActivity a, Matrix e, MotionEvent... evs) {
		for (MotionEvent m : evs) a.img.dispatchTouchEvent(m);
		float[] x = new float[9], y = new float[9];
		e.getValues(x);
		((Matrix) ReflectionHelpers.getField(a, "trans")).getValues(y);
		assertArrayEquals(x, y, .01f);
	}

	@Test
	public void pageAndGestures() throws Exception {
		PdfActivity a = start(PdfActivity.class, new Intent().putExtra("data", pdf().getPath()));
		waitFor(() -> a.img.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) a.img.getDrawable()).getBitmap();
		// Only the area is compared, so the bitmap passes in either orientation.
		assertEquals(612 * 792, b.getWidth() * b.getHeight());
		Matrix e = new Matrix();
		e.postTranslate(50, 30);
		// A drag from (100,100) through (120,110) to (150,130) should translate by (50,30).
		touch(a, e, ev(0, 100, 100), ev(2, 120, 110), ev(2, 150, 130), ev(1, 150, 130));
		// Expected matrices accumulate, with each post call applied on top of the earlier
		// gestures' result. The pivot (306,396) is the centre of the 612×792 page.
		e.postScale(2, 2, 306, 396);
		// The two fingers start 100 apart and spread to 400 before a cancel, yet the expected zoom
		// is ×2 about the page centre, not about the fingers' midpoint (250,400).
		touch(a, e, ev(0, 200, 400), ev(261, 200, 400, 300, 400), ev(2, 150, 400, 350, 400), ev(2, 50, 400, 450, 400), ev(3, 50, 400, 450, 400));
		e.postScale(2, 2, 306, 396);
		// Two taps at one point, 100 ms apart, are expected to zoom ×2 more about the centre.
		touch(a, e, ev(0, 100, 100), ev(1, 100, 100), ev(0, 100, 100), ev(1, 100, 100));
	}

	@Test
	public void unreadableFile() throws Exception {
		// A one-byte file that is not a PDF.
		File f = Files.write(new File(app.getCacheDir(), "x").toPath(), new byte[1]).toFile();
		PdfActivity a = start(PdfActivity.class, new Intent().putExtra("data", f.getPath()));
		assertEquals("打开PDF文件失败，请重试", ShadowToast.getTextOfLatestToast());
		// The activity deletes the file it could not open and then finishes.
		assertFalse(f.exists());
		assertTrue(a.isFinishing());
	}

	JsonObject cs() {
		return backend.state().getAsJsonObject("cloudSign");
	}

	CloudSignPdfActivity sign(int type) throws Exception {
		return start(CloudSignPdfActivity.class, new Intent().putExtra("data", pdf().getPath()).putExtra("orderNo", "SO1003").putExtra("signType", type));
	}

	void activate(JsonObject user) {
		user.addProperty("msspID", "M1");
		// commit writes synchronously. SignetToolApi.getUserList reads these preferences, so
		// msspID M1 becomes a listed user named 张三.
		app.getSharedPreferences("signet_users", 0).edit().putString("M1", "张三").commit();
	}

	boolean signed(CloudSignPdfActivity a, int state) {
		// True only when all three hold: the screen is finishing, the backend holds the given
		// state for SO1003 (1 for a sign, -1 for a deny, as the tests use them), and the
		// order-finish broadcast was sent.
		return a.isFinishing() && cs().getAsJsonObject("signedOrders").get("SO1003").getAsInt() == state
				&& shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.elvelin.vip.logistics.ACTION_ORDER_FINISH".equals(i.getAction()));
	}

	@Test
	public void stateMessageActivationAndSign() throws Exception {
		CloudSignPdfActivity a = sign(CloudSignPdfActivity.SIGN_TYPE_LOGISTICS);
		a.findViewById(R.id.action).performClick();
		toast("抱歉，您暂时没有使用云签章的权限，请联系管理员"); // the master, not activated
		// With the login account equal to the seller's account, the next click starts slave
		// activation instead of the permission toast.
		backend.state().getAsJsonObject("seller").addProperty("Account", "13900000002");
		PreferenceUtils.getInstance().put("Account_Login", "13900000002");
		a.findViewById(R.id.action).performClick();
		// Holder array, because the lambda can only capture effectively final locals.
		IntentForResult[] r = {null};
		waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		Intent i = r[0].intent;
		assertEquals(CloudSignPdfActivity.REQ_ACTIVE, r[0].requestCode);
		assertEquals(ActiveCloudSignInfoActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isSlave", false) && i.getBooleanExtra("isInSlaveProcess", false) && i.getBooleanExtra("notLoginAfterRegister", false));
		assertEquals("13900000002", i.getStringExtra("slavePhone"));
		activate(cs().getAsJsonArray("slaves").get(0).getAsJsonObject());
		int n = ShadowDialog.getShownDialogs().size();
		// RESULT_CANCELED (0) must show no new dialog; only RESULT_OK (-1) goes on to signing.
		shadowOf(a).receiveResult(i, 0, null);
		idle();
		assertEquals(n, ShadowDialog.getShownDialogs().size());
		shadowOf(a).receiveResult(i, -1, null);
		waitFor(() -> signed(a, 1));
	}

	@Test
	public void signTypes() throws Exception {
		activate(cs().getAsJsonObject("master"));
		CloudSignPdfActivity a = sign(CloudSignPdfActivity.SIGN_TYPE_DENY_LOGISTICS);
		a.findViewById(R.id.action).performClick();
		waitFor(() -> signed(a, -1));
		CloudSignPdfActivity d = sign(CloudSignPdfActivity.SIGN_TYPE_DOC);
		d.findViewById(R.id.action).performClick();
		// ShadowLog keeps entries for the whole test, so this count includes any logged by the
		// earlier deny-logistics screen.
		waitFor(() -> ShadowLog.getLogsForTag("CloudSignLog").stream().filter(l -> l.msg.equals("登录认证")).count() == 2);
		idle();
		// The document sign type leaves its screen open with no dialog showing.
		assertFalse(d.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
	}
}
