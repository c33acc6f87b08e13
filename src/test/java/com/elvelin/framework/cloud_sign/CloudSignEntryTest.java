/*
 * Checks where the cloud-sign entry on each My page leads. The target depends on the server's
 * cloudSign and seller state, on the users saved on the device in "signet_users", and on the
 * granted permissions. open() waits for the entry label and for the fragment's
 * hasCloudSignServPerm field, read by reflection, so taps happen after the white-list answer.
 * before() steps the main looper one task at a time until a matching answer is at the head of the
 * queue. This lets a test change state between an answer's arrival and its handling.
 */
package com.elvelin.framework.cloud_sign;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elvelin.framework.StandInTest;
import com.elvelin.framework.activity.MyselfFragment2;
import com.elvelin.framework.activity.MyselfFragment3;
import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.mylhyl.acp.AcpActivity;
import com.shifeng.los.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CloudSignEntryTest extends StandInTest {
	/**
	 * The msspID given to an activated master.
	 */
	static final String ID = "MSSP110101199001011234";
	TabActivity tab;

	static JsonObject cs() {
		return backend.state().getAsJsonObject("cloudSign");
	}

	static JsonObject master() {
		return cs().getAsJsonObject("master");
	}

	static void images() {
		JsonObject i = new JsonObject();
		i.addProperty("1", "a.jpg");
		i.addProperty("2", "b.jpg");
		master().add("images", i);
	}

	/**
	 * Marks the master activated on the server; with onDevice true, the user is also saved on the
	 * device under ID.
	 */
	static void activated(boolean onDevice) {
		images();
		master().addProperty("msspID", ID);
		if (onDevice) users().edit().putString(ID, "张三").commit();
	}

	static void account(String phone) {
		backend.state().getAsJsonObject("seller").addProperty("Account", phone);
	}

	static void nobody() {
		// An account that matches neither the master nor any authorised person.
		account("13700000000");
	}

	static android.content.SharedPreferences users() {
		return app().getSharedPreferences("signet_users", Context.MODE_PRIVATE);
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void grant() {
		shadowOf(app()).grantPermissions(READ_PHONE_STATE, CAMERA);
	}

	void open(String label) {
		tab = start(TabActivity.class, null);
		boolean white = "云签章".equals(label); // the layout already says 云签章: wait for the white-list answer too
		// The field is private, so it is read with ReflectionHelpers, and the label text alone
		// cannot show that the answer has been applied.
		waitFor(() -> label.equals(((TextView) page(MyselfFragment2.class).findViewById(R.id.textView1)).getText().toString())
				&& white == (boolean) ReflectionHelpers.getField(fragment(MyselfFragment2.class), "hasCloudSignServPerm"));
	}

	Fragment fragment(Class<? extends Fragment> c) {
		// Returns the first attached fragment of the given type and fails the test when there is
		// none.
		for (Fragment f : tab.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f;
		throw new AssertionError(c);
	}

	android.view.View page(Class<? extends Fragment> c) {
		return fragment(c).getView();
	}

	void click(Class<? extends Fragment> c) {
		page(c).findViewById(R.id.llyt_sign).performClick();
	}

	Intent tap(Class<? extends Fragment> c) {
		click(c);
		return nextStarted();
	}

	/** Waits until text has been toasted, whatever came after it. */
	static void toastShown(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	static void assertScreen(Intent i, Class<?> c) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	static void assertManage(Intent i, String msspID) {
		assertScreen(i, ManageCloudSignActivity.class);
		assertEquals(msspID, i.getStringExtra("msspID"));
		assertTrue(i.getBooleanExtra("isSlave", false));
	}

	@Test
	public void page1RoutesByClientState() {
		grant();
		open("云签章");
		Intent i = tap(MyselfFragment2.class); // registered, card photos missing
		assertScreen(i, CloudSignTextActivity.class);
		assertEquals(tab.getString(R.string.cloud_sign_not_activable), i.getStringExtra("data"));
		// With both photos stored, the master can be activated, so the form opens without
		// IS_APPLY.
		images();
		i = tap(MyselfFragment2.class);
		assertScreen(i, ActiveCloudSignInfoActivity.class);
		assertFalse(i.hasExtra(ActiveCloudSignInfoActivity.IS_APPLY));
		// Without a stored name, the form opens in apply mode.
		master().remove("name");
		i = tap(MyselfFragment2.class);
		assertScreen(i, ActiveCloudSignInfoActivity.class);
		assertTrue(i.getBooleanExtra(ActiveCloudSignInfoActivity.IS_APPLY, false));
	}

	@Test
	public void page1LogsInUserOnDevice() {
		grant();
		activated(true);
		open("云签章");
		assertManage(tap(MyselfFragment2.class), ID);
	}

	@Test
	public void page1FindsBackUserNotOnDevice() {
		grant();
		activated(false);
		open("云签章");
		assertManage(tap(MyselfFragment2.class), ID);
		// The user found back on the server is saved on the device under ID, with the name "张三".
		assertEquals("张三", users().getString(ID, null));
	}

	@Test
	public void page2RoutesByStatus() {
		grant();
		account("13900000002");
		// Account_Login equals the authorised person's phone, and that phone is passed on as
		// slavePhone.
		PreferenceUtils.getInstance().put("Account_Login", "13900000002");
		open("云签章");
		Intent i = tap(MyselfFragment3.class);
		assertScreen(i, ActiveCloudSignInfoActivity.class);
		assertTrue(i.getBooleanExtra("isSlave", false) && i.getBooleanExtra("isInSlaveProcess", false));
		assertEquals("13900000002", i.getStringExtra("slavePhone"));
		account("13800000001"); // the master, not activated
		click(MyselfFragment3.class);
		toastShown("抱歉，您暂时没有使用云签章的权限，请联系管理员");
		activated(true);
		// Once the master is activated and saved on the device, page 2 opens the manage screen for
		// ID with isSlave set.
		assertManage(tap(MyselfFragment3.class), ID);
	}

	@Test
	public void withoutWhiteListTapDoesNothing() {
		// With white false, the label gains a second line and a tap starts nothing.
		cs().addProperty("white", false);
		open("云签章\n敬请期待");
		click(MyselfFragment2.class);
		// Runs the pending tasks, so any activity the tap started would already be queued.
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void deniedPermissionsAreNamed() {
		open("云签章");
		// deny() answers the permission request with one result per permission, in the order
		// READ_PHONE_STATE then CAMERA; the toast names the denied one.
		deny(tap(MyselfFragment2.class), PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		toastShown("应用需要[android.permission.READ_PHONE_STATE]权限才能使用云签章");
		deny(tap(MyselfFragment3.class), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
		toastShown("应用需要[android.permission.CAMERA]权限才能使用云签章");
	}

	@Test
	public void sdkRefusesLogin() {
		grant();
		activated(true);
		open("云签章");
		click(MyselfFragment2.class);
		// The answer whose Data is 32 hex digits is held, and the device's users are cleared
		// before the app reads it, so the login finds no user.
		before("\"Data\":\"[0-9a-f]{32}\"", () -> users().edit().clear().commit());
		toastShown("云签章登录失败");
		toastShown("用户不存在");
	}

	@Test
	public void failedFaceCheckAndBackendRefusalStopTheFlow() {
		grant();
		activated(false);
		open("云签章");
		click(MyselfFragment2.class);
		// The camera is denied after the tap, so the face check fails.
		shadowOf(app()).denyPermissions(CAMERA);
		toastShown("相机权限未开启");
		grant();
		click(MyselfFragment2.class);
		// The account is changed just before the app handles the successful face answer, so the
		// server then refuses.
		before("\"result\":true", CloudSignEntryTest::nobody);
		toastShown("current account is neither the master nor an authorised person");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	static void deny(Intent acp, int... results) {
		// Request code 1, answering for both permissions in one call.
		start(AcpActivity.class, acp).onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE, CAMERA}, results);
	}

	static Message head() {
		MessageQueue q = Looper.getMainLooper().getQueue();
		// mMessages is the head of the queue; it is read under the queue's own lock, which is the
		// lock MessageQueue uses to guard its list.
		synchronized (q) {
			return ReflectionHelpers.getField(q, "mMessages");
		}
	}

	// runs r once an answer matching the pattern is queued on the main looper, before the app reads it
	static void before(String answer, Runnable r) {
		Pattern p = Pattern.compile(answer);
		long end = System.currentTimeMillis() + 10000;
		// An answer is a message whose obj is a three-element array with the body bytes last; the
		// body is decoded as UTF-8 and searched with the pattern.
		for (Message m; !((m = head()) != null && m.obj instanceof Object[] o
				&& o.length == 3 && o[2] instanceof byte[] b && p.matcher(new String(b, StandardCharsets.UTF_8)).find()); ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no answer " + answer);
			// On an empty queue, it parks for 5 ms so a worker thread can post; otherwise it runs
			// the head task, which is not the awaited answer.
			if (m == null) LockSupport.parkNanos(5000000);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// r runs while the matching answer is still queued and unhandled.
		r.run();
	}
}
