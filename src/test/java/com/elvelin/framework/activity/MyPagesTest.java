/*
 * Checks the two My pages of TabActivity against the server state: the fields they show, reloading
 * after a pull or from the options menu, the screens each tap opens, the order badges and the
 * error toasts. Helpers take a page index p; 1 means the MyselfFragment3 page and 0 the other one.
 * Each helper reads views from that page's fragment. see() retries until the joined text matches,
 * then asserts once more so that a failure shows both texts.
 */
package com.elvelin.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.StandInTest;
import com.elvelin.framework.util.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shifeng.los.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyPagesTest extends StandInTest {
	/**
	 * NAME is the seller name the default server state returns; open() waits for it on both pages.
	 */
	static final String NAME = "示例商户", CLOSE = "com.shifeng.los.ACTION_RESGIN_CLOSE";
	/**
	 * The nine views read by page1LoadsAndReloadsOnPull, in the order of its expected strings.
	 */
	static final int[] PAGE1 = {R.id.myself_name, R.id.yingshou, R.id.redbak, R.id.yongjin, R.id.coupon,
			R.id.daifukuan_num, R.id.daifahuo_num, R.id.daishouhuo_num, R.id.textView1};
	TabActivity a;

	Fragment f(int p) {
		// Picks a fragment by type: p == 1 gives the MyselfFragment3, and any other p gives the
		// first fragment that is not one.
		return a.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof MyselfFragment3 == (p == 1)).findFirst().get();
	}

	View v(int p, int id) {
		return f(p).getView().findViewById(id);
	}

	String all(int p, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			TextView t = (TextView) v(p, id);
			// A hidden view reads as "-" and entries are joined by "|"; for example, a hidden
			// first badge followed by 7 and 99+ gives "-|7|99+".
			b.append(b.length() > 0 ? "|" : "").append(t.getVisibility() == View.VISIBLE ? t.getText() : "-");
		}
		return b.toString();
	}

	void see(int p, String exp, int... ids) {
		try {
			waitFor(() -> all(p, ids).equals(exp));
		} catch (AssertionError e) {
			// Reached only after waitFor has timed out; asserting again reports the expected and
			// actual text instead of a bare timeout.
			assertEquals(exp, all(p, ids));
		}
	}

	void open() {
		a = start(TabActivity.class, null);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		see(0, NAME, R.id.myself_name);
		see(1, NAME, R.id.myself_name);
	}

	JsonObject s(String key) {
		return backend.state().getAsJsonObject(key);
	}

	Intent tap(int p, int id) {
		v(p, id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String screen(Intent i) throws Exception {
		// Really starts the target of the intent and returns its class name plus the text of its
		// R.id.tv view, for example "MySetActivity:" when that view is empty.
		Activity s = start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		return s.getClass().getSimpleName() + ":" + ((TextView) s.findViewById(R.id.tv)).getText();
	}

	ListView options() {
		tap(1, R.id.option);
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	void icon(int res) {
		waitFor(() -> res == shadowOf(((ImageView) v(0, R.id.icon)).getDrawable()).getCreatedFromResId()); // the white-list answer sets it
	}

	@Test
	public void page1LoadsAndReloadsOnPull() {
		open();
		see(0, NAME + "|￥1234.50|￥88.00|12.00|3|2|3|1|云签章", PAGE1);
		icon(R.drawable.yun);
		// These edits change what the next load reads; dropping the first order lowers the
		// daifukuan_num count by one.
		s("seller").addProperty("Name", "乙");
		s("finance").addProperty("Summoney", "7");
		s("finance").addProperty("Coupon", "5");
		s("cloudSign").addProperty("white", false);
		backend.state().getAsJsonArray("orders").remove(0);
		((MyselfFragment2) f(0)).onRefresh();
		// Summoney "7" shows as "￥7.00", coupon becomes 5, daifukuan_num falls from 2 to 1, and
		// white false adds a second line to the textView1 label.
		see(0, "乙|￥7.00|￥88.00|12.00|5|1|3|1|云签章\n敬请期待", PAGE1);
		icon(R.drawable.yunn);
	}

	@Test
	public void page2ReloadsOnPullAndRefreshOption() throws Exception {
		open();
		s("seller").addProperty("Name", "乙");
		((MyselfFragment3) f(1)).onRefresh();
		see(1, "乙", R.id.myself_name);
		s("seller").addProperty("Name", "丙");
		ListView l = options();
		// The options dialog lists two items: item 0 reloads the page and item 1 opens the
		// settings screen.
		assertEquals("刷新/设置", l.getAdapter().getItem(0) + "/" + l.getAdapter().getItem(1));
		l.performItemClick(null, 0, 0);
		see(1, "丙", R.id.myself_name);
		options().performItemClick(null, 1, 1);
		assertEquals("MySetActivity:", screen(nextStarted()));
	}

	@Test
	public void tapsOpenTheirScreens() throws Exception {
		open();
		// Ten entries are tapped on each page; the first two both open MyUserActivity, so NAME
		// appears twice in the expected text.
		int[] ids = {R.id.llyt_myself_user, R.id.usericon, R.id.llyt_address, R.id.llyt_password, R.id.myself_setting,
				R.id.llyt_myself_order, R.id.lly_my_orderdfk, R.id.lly_my_orderdfh, R.id.lly_my_orderdsh, R.id.lly_my_orderygb};
		String o = "OrderManagementFragmentActivity:";
		String exp = "MyUserActivity:" + NAME + ",MyUserActivity:" + NAME + ",AddressActivity:,MySelfModifyPasswordActivity:,MySetActivity:,"
				+ o + "全部订单," + o + "待付款," + o + "待发货," + o + "待收货," + o + "已关闭,";
		for (int p = 0; p < 2; p++) {
			StringBuilder b = new StringBuilder();
			for (int id : ids) {
				b.append(screen(tap(p, id))).append(",");
			}
			assertEquals(exp, b.toString());
		}
	}

	@Test
	public void selfHandledEntryOpensOnlyWhenIsDataIs0() throws Exception {
		open();
		Intent[] i = {null};
		for (int p = 0; p < 2; p++) {
			int q = p;
			// Resets the stored SubmitType before each page, so both taps start from the same
			// stored value.
			PreferenceUtils.getInstance().put("SubmitType", "");
			// Retried until a tap starts something, because the entry opens only after the IsData
			// answer has arrived.
			waitFor(() -> (i[0] = tap(q, R.id.myself_bczl)) != null);
			assertEquals("SelectUserActivity:SubmitType: 1", screen(i[0]));
		}
		// With IsData set to "1", the CLOSE broadcast is sent, and the loop then waits until a tap
		// on either page starts nothing.
		backend.state().addProperty("IsData", "1");
		a.sendBroadcast(new Intent(CLOSE));
		for (int p = 0; p < 2; p++) {
			int q = p;
			waitFor(() -> tap(q, R.id.myself_bczl) == null);
		}
	}

	@Test
	public void badgesHideShowOrCap() {
		JsonArray orders = new JsonArray();
		// 157 orders: 7 with status "send" and 150 "shipped". The expected badges show
		// daifukuan_num hidden at zero, daifahuo_num at 7, and daishouhuo_num capped at "99+" for
		// 150.
		for (int n = 0; n < 157; n++) {
			JsonObject o = new JsonObject();
			o.addProperty("Status", n < 7 ? "send" : "shipped");
			orders.add(o);
		}
		backend.state().add("orders", orders);
		open();
		see(0, "-|7|99+", R.id.daifukuan_num, R.id.daifahuo_num, R.id.daishouhuo_num);
	}

	@Test
	public void errorCodeShowsMessageFailedRequestShowsDataerr() {
		// Without a finance record the server answers with an error whose message is toasted;
		// without orders the request fails and dataerr is toasted.
		backend.state().remove("finance");
		backend.state().remove("orders");
		open();
		// showedToast matches any earlier toast, so the two toasts may come in either order.
		waitFor(() -> ShadowToast.showedToast("no finance record") && ShadowToast.showedToast(a.getString(R.string.dataerr)));
	}
}
