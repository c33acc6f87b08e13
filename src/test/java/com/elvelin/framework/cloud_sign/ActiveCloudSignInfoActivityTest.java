/*
 * Drives ActiveCloudSignInfoActivity against the cloudSign part of the server state. Its mode,
 * apply, activate or authorised person, comes from the SLAVE_PHONE extra and boolean flag extras.
 * Photos are taken by really starting CaptureActivity, clicking its first view and passing its
 * result back. prefilled() waits until the server's stored info reaches the form. The tests check
 * the order of the input checks, what the server stores, which screen opens next, and that photos
 * survive recreation.
 */
package com.elvelin.framework.cloud_sign;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.bluemoon.cardocr.lib.CaptureActivity;

import com.elvelin.framework.StandInTest;
import com.elvelin.framework.web.WebViewActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.shifeng.los.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.elvelin.framework.cloud_sign.ActiveCloudSignInfoActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActiveCloudSignInfoActivityTest extends StandInTest {
	ActivityController<ActiveCloudSignInfoActivity> c;
	ActiveCloudSignInfoActivity a;

	@Before
	public void camera() {
		// Granted before each test so that shoot() can start the capture screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	void open(String phone, String... flags) {
		Intent i = new Intent().putExtra(SLAVE_PHONE, phone);
		// Each flag name becomes a true boolean extra; a null phone is put as a null SLAVE_PHONE
		// extra.
		for (String f : flags) i.putExtra(f, true);
		// The controller is kept in c so that tests can call recreate() later.
		a = (c = Robolectric.buildActivity(ActiveCloudSignInfoActivity.class, i).setup()).get();
	}

	TextView v(int id) {
		return a.findViewById(id);
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	void prefilled() {
		// The name field fills only once the server's stored info has been shown.
		waitFor(() -> v(R.id.name).length() > 0);
	}

	void shoot(int id) {
		click(id);
		Intent i = nextStarted();
		Activity cam = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
		((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(a).receiveResult(i, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
	}

	void pick(int i) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Clicks item i of the latest dialog, after first asserting that the dialog is showing.
		d.getListView().performItemClick(null, i, i);
	}

	JsonObject cs(String k) {
		return backend.state().getAsJsonObject("cloudSign").getAsJsonObject(k);
	}

	JsonObject slave() {
		return backend.state().getAsJsonObject("cloudSign").getAsJsonArray("slaves").get(0).getAsJsonObject();
	}

	JsonObject images() {
		// Server photos are keyed "1" for the front and "2" for the back; removing "1", as in
		// checksRunInOrderAndSubmitNothing, leaves only the back.
		JsonObject o = new JsonObject();
		o.addProperty("1", "f.jpg");
		o.addProperty("2", "b.jpg");
		return o;
	}

	Intent next(Class<?> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	void submitActivation(String... flags) {
		// Photos already on the server let the photo check pass without shooting any.
		cs("master").add("images", images());
		open(null, flags);
		prefilled();
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		click(R.id.action);
	}

	String mssp(JsonObject u) {
		return u.get("msspID").getAsString();
	}

	@Test
	public void applyStoresInfoAndPhotos() {
		open(null, IS_APPLY);
		click(R.id.protocal);
		assertNotNull(next(WebViewActivity.class).getStringExtra("url"));
		prefilled();
		v(R.id.name).setText("王五");
		shoot(R.id.image);
		shoot(R.id.image2);
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		click(R.id.action);
		assertEquals(a.getString(R.string.cloud_sign_apply_success), next(CloudSignTextActivity.class).getStringExtra("data"));
		assertTrue(a.isFinishing());
		assertEquals("王五", cs("master").get("name").getAsString());
		assertEquals(2, cs("master").getAsJsonObject("images").size());
	}

	@Test
	public void activationRegistersSavesAndLogsIn() {
		submitActivation();
		Intent m = next(ManageCloudSignActivity.class);
		// The server builds the msspID as "MSSP" followed by the master's idCard, and the same id
		// is passed on to the manage screen.
		assertEquals("MSSP" + cs("master").get("idCard").getAsString(), mssp(cs("master")));
		assertEquals(mssp(cs("master")), m.getStringExtra("msspID"));
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationWithoutLoginReturnsOk() {
		submitActivation(NOT_LOGIN_AFTER_REGISTER);
		// With NOT_LOGIN_AFTER_REGISTER the screen finishes with RESULT_OK and starts nothing,
		// although the msspID is stored on the server.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(cs("master").get("msspID").isJsonNull());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void activatedUserIsFoundBackAndLoggedIn() {
		submitActivation(NOT_LOGIN_AFTER_REGISTER);
		waitFor(a::isFinishing);
		// "signet_users" holds the users known on this device, keyed by msspID.
		SharedPreferences users = a.getSharedPreferences("signet_users", 0);
		users.edit().clear().commit(); // activated, not on this device
		submitActivation();
		assertEquals(mssp(cs("master")), next(ManageCloudSignActivity.class).getStringExtra("msspID"));
		// After finding the user back on the server, the app stores exactly that one msspID on the
		// device again.
		assertEquals(java.util.Set.of(mssp(cs("master"))), users.getAll().keySet());
	}

	@Test
	public void unsavedActivationShowsNotice() throws Exception {
		submitActivation();
		// idles only while the backend is held, so the code is dropped before the app can save it
		for (int n = 0; n < 500; n++, Thread.sleep(20))
			synchronized (backend) {
				// Up to 500 rounds, 20 ms apart, roughly ten seconds, each run while holding the
				// server's lock.
				JsonObject m = cs("master");
				if (!m.get("code").isJsonNull()) {
					m.add("code", JsonNull.INSTANCE);
					break;
				}
				idle();
			}
		// The app then reports that the activation was not saved, and the server records no
		// msspID.
		assertEquals(a.getString(R.string.cloud_sign_not_save_activation), next(CloudSignTextActivity.class).getStringExtra("data"));
		assertTrue(cs("master").get("msspID").isJsonNull());
	}

	@Test
	public void addsAuthorisedPersonOfChosenType() {
		open(null, IS_SLAVE);
		v(R.id.name).setText("王五");
		v(R.id.id).setText("110101199303033456");
		v(R.id.phone).setText("13700000003");
		click(R.id.type_tab);
		// The first tap opens the type dialog only after the type list has been loaded.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		pick(0);
		click(R.id.type_tab);
		a.getSupportFragmentManager().executePendingTransactions(); // shown at once: no second request
		// Picking item 1 replaces the first choice; the stored type is "2" with its matching type
		// name.
		pick(1);
		shoot(R.id.image);
		shoot(R.id.image2);
		click(R.id.action);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The new person is added after the one already in the default state, so it is at index 1.
		JsonObject s = backend.state().getAsJsonObject("cloudSign").getAsJsonArray("slaves").get(1).getAsJsonObject();
		assertEquals("13700000003 2 合同签署", s.get("phone").getAsString() + " " + s.get("type").getAsString() + " " + s.get("typeName").getAsString());
		assertEquals(2, s.getAsJsonObject("images").size());
	}

	@Test
	public void viewsAuthorisedPerson() {
		open("13900000002", IS_SLAVE);
		waitFor(() -> v(R.id.type).length() > 0);
		assertEquals("李四 物流签收", v(R.id.name).getText() + " " + v(R.id.type).getText());
		// For an existing person the phone field is locked while the name stays editable; a stored
		// state of 1 hides the action button.
		assertFalse(v(R.id.phone).isEnabled());
		assertTrue(v(R.id.name).isEnabled());
		assertEquals(VISIBLE, v(R.id.action).getVisibility());
		slave().addProperty("state", 1);
		open("13900000002", IS_SLAVE);
		waitFor(() -> v(R.id.type).length() > 0);
		assertEquals(GONE, v(R.id.action).getVisibility());
		synchronized (backend) { // nobody under this phone: the answer holds no auth data
			open("13700000003", IS_SLAVE);
			// Hiding the button while the server is held means that, when it shows again, it was
			// the answer to this open that made it visible.
			v(R.id.action).setVisibility(GONE);
		}
		waitFor(() -> v(R.id.action).getVisibility() == VISIBLE);
		// An answer with no auth data leaves the name blank.
		assertEquals(0, v(R.id.name).length());
	}

	@Test
	public void slaveProcessGoesToFaceAndLogsIn() {
		slave().add("images", images());
		// The seller account is set to the authorised person's phone.
		backend.state().getAsJsonObject("seller").addProperty("Account", "13900000002");
		open("13900000002", IS_SLAVE, IS_IN_SLAVE_PROCESS);
		for (int id : new int[]{R.id.name, R.id.id, R.id.phone, R.id.type_tab, R.id.image, R.id.image2})
			assertFalse(a.findViewById(id).isEnabled());
		prefilled();
		// The server name is changed after prefill and is still "赵六" after submit, so this flow
		// does not write the form's name back.
		slave().addProperty("name", "赵六");
		click(R.id.action);
		Intent m = next(ManageCloudSignActivity.class);
		assertTrue(m.getBooleanExtra("isSlave", false));
		assertEquals("赵六", slave().get("name").getAsString());
		assertEquals(mssp(slave()), m.getStringExtra("msspID"));
		// After the face step and login, the person's state becomes 1.
		assertEquals(1, slave().get("state").getAsInt());
	}

	@Test
	public void checksRunInOrderAndSubmitNothing() {
		JsonObject back = images();
		back.remove("1");
		cs("master").add("images", back); // the server holds the back photo alone: it does not count as the front
		open(null);
		prefilled();
		// An empty name fails the first check, the missing front photo the second, and the
		// unticked agreement the third.
		v(R.id.name).setText("");
		click(R.id.action);
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		v(R.id.name).setText("王五");
		shoot(R.id.image2);
		click(R.id.action);
		assertEquals("请拍照完整证件照片", ShadowToast.getTextOfLatestToast());
		shoot(R.id.image);
		click(R.id.action);
		assertEquals("需同意" + a.getString(R.string.cloud_sign_active_protocal) + "才能继续", ShadowToast.getTextOfLatestToast());
		// None of the failed checks opens a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void photosSurviveRecreation() {
		open(null);
		shoot(R.id.image);
		shoot(R.id.image2);
		// recreate() rebuilds the activity; reaching the agreement check shows that both local
		// photos were restored.
		a = c.recreate().get();
		prefilled();
		click(R.id.action);
		assertEquals("需同意" + a.getString(R.string.cloud_sign_active_protocal) + "才能继续", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverPhotosSurviveRecreation() {
		cs("master").add("images", images()); // prefilled photos have no local path
		open(null);
		prefilled();
		// Recreated straight after prefill; the photos that came from the server must be kept as
		// well.
		a = c.recreate().get();
		click(R.id.action);
		assertEquals("需同意" + a.getString(R.string.cloud_sign_active_protocal) + "才能继续", ShadowToast.getTextOfLatestToast());
	}
}
