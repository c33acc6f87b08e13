/*
 * Starts each cloud-sign screen directly from intents built here and checks it against the server
 * state. It covers the manage screen's tabs and QR sign, the seal grid and its dialog, and the
 * authorised-person list with add and remove. It also covers agreeing and refusing on the protocol
 * screen, and the text screen. user() saves a local user with the name "王五" in "signet_users", so
 * screens given msspID M1 find it; "X" is never saved and gives the not-found toast.
 */
package com.elvelin.framework.cloud_sign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.StandInTest;
import com.google.gson.JsonArray;
import com.shifeng.los.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class CloudSignScreensTest extends StandInTest {

	static Intent in(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	static void user(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("signet_users", Context.MODE_PRIVATE).edit().putString(id, "王五").commit();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static JsonArray slaves() {
		return backend.state().getAsJsonObject("cloudSign").getAsJsonArray("slaves");
	}

	static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.list);
		// A ListView that is not attached creates no rows until it is measured and laid out;
		// 480x800 gives room for the first rows, so getChildAt(0) returns the first row or null.
		lv.measure(480, 800);
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(i);
	}

	static String name(Activity a) {
		View r = row(a, 0);
		// Returns null both when there is no row and when the row has no name view, as with the
		// empty-list row.
		TextView t = r == null ? null : r.findViewById(R.id.name);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void manageTabsAndQrSign() {
		user("M1");
		// The local user M1 lets QR signing succeed.
		ManageCloudSignActivity a = start(ManageCloudSignActivity.class, in(ManageCloudSignActivity.class).putExtra("msspID", "M1"));
		click(a, R.id.qrSignTab);
		toast("二维码签名成功");
		click(a, R.id.signImageTab);
		Intent i = nextStarted();
		assertEquals(CloudSignImageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("M1", i.getStringExtra("msspID"));
		click(a, R.id.authTab);
		assertEquals(CloudSignAuthManageActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(a, R.id.close);
		assertTrue(a.isFinishing());
	}

	@Test
	public void slaveLayoutAndQrSignFailures() {
		ManageCloudSignActivity a = start(ManageCloudSignActivity.class, in(ManageCloudSignActivity.class).putExtra("isSlave", true));
		// The layout for an authorised person has no auth tab.
		assertNull(a.findViewById(R.id.authTab));
		click(a, R.id.qrSignTab);
		toast("抱歉，没有msspID，无法签名");
		// Without an msspID, QR sign refuses before anything is logged under CloudSignLog.
		assertTrue(ShadowLog.getLogsForTag("CloudSignLog").isEmpty());
		click(start(ManageCloudSignActivity.class, in(ManageCloudSignActivity.class).putExtra("msspID", "X")), R.id.qrSignTab);
		toast("用户不存在");
	}

	@Test
	public void sealsAndTheirDialog() {
		user("M1");
		CloudSignImageActivity a = start(CloudSignImageActivity.class, in(CloudSignImageActivity.class).putExtra("msspID", "M1"));
		GridView g = a.findViewById(R.id.gridView);
		// One seal is expected for M1, and tapping it opens a dialog with the local user's name.
		waitFor(() -> g.getAdapter().getCount() == 1);
		g.performItemClick(null, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("王五", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
		// For "X" the grid stays empty after the not-found toast.
		CloudSignImageActivity b = start(CloudSignImageActivity.class, in(CloudSignImageActivity.class).putExtra("msspID", "X"));
		toast("用户不存在");
		assertEquals(0, ((GridView) b.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void emptyListThenRowsAfterAdd() {
		// With the only default person removed, the list shows a single row with no name view.
		slaves().remove(0);
		CloudSignAuthManageActivity a = start(CloudSignAuthManageActivity.class, in(CloudSignAuthManageActivity.class));
		// Waits until the loading dialog has closed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(row(a, 0));
		assertNull(name(a));
		click(a, R.id.add);
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(add.getBooleanExtra("isSlave", false));
		assertNull(add.getStringExtra("slavePhone"));
		// Resetting restores the default person, so the reload after RESULT_OK shows "李四".
		backend.reset();
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> "李四".equals(name(a)));
	}

	@Test
	public void removeOnlyAfterConfirmAndLetter() {
		CloudSignAuthManageActivity a = start(CloudSignAuthManageActivity.class, in(CloudSignAuthManageActivity.class));
		waitFor(() -> "李四".equals(name(a)));
		row(a, 0).performClick();
		// Tapping a row opens the form for that person, keyed by their phone.
		assertEquals("13900000002", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("slavePhone"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		row(a, 0).findViewById(R.id.pdf).performClick();
		// With storage permission granted, the pdf button offers three choices.
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		row(a, 0).findViewById(R.id.remove).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is removed before the positive button is clicked.
		assertEquals(1, slaves().size());
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(a, 0) != null && name(a) == null);
		assertEquals(0, slaves().size());
	}

	CloudSignProtocalActivity protocol() {
		// The page is served from the test server's host; the title is passed to the
		// WebChromeClient by a direct call.
		CloudSignProtocalActivity a = start(CloudSignProtocalActivity.class, in(CloudSignProtocalActivity.class).putExtra("url", backend.host() + "p.html"));
		WebView w = a.findViewById(R.id.webview);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "协议");
		assertEquals("协议", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		return a;
	}

	@Test
	public void protocolAgreed() {
		// The static userAccount is what the manage screen receives as its msspID.
		CloudSignCommonwork.userAccount = "13800000001";
		CloudSignProtocalActivity a = protocol();
		click(a, R.id.confirm);
		Intent i = nextStarted();
		assertEquals(ManageCloudSignActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("13800000001", i.getStringExtra("msspID"));
		assertTrue(a.isFinishing());
		assertTrue(backend.state().getAsJsonObject("cloudSign").get("protocolAgreed").getAsBoolean());
	}

	@Test
	public void protocolRefusedThenBack() {
		// Account "1" makes the server refuse the agreement; the screen stays open, starts
		// nothing, and closes on back.
		backend.state().getAsJsonObject("seller").addProperty("Account", "1");
		CloudSignProtocalActivity a = protocol();
		click(a, R.id.confirm);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(a, R.id.actionbar_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void textScreen() {
		CloudSignTextActivity a = start(CloudSignTextActivity.class, in(CloudSignTextActivity.class).putExtra("data", "已提交"));
		// The "data" extra is shown as it is in R.id.tv.
		assertEquals("已提交", ((TextView) a.findViewById(R.id.tv)).getText().toString());
		click(a, R.id.close);
		assertTrue(a.isFinishing());
	}
}
