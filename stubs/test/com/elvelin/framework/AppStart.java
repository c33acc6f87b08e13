// The start run (README): starts the backend stand-in and the app's launcher, TabActivity, under
// Robolectric, and prints what the two My pages show. Not a test: `mvn -B -q test -Dtest=AppStart`.
package com.elvelin.framework;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.util.PreferenceUtils;
import com.shifeng.los.R;

import org.junit.Test;

public class AppStart extends StandInTest {

	@Test
	public void run() throws InterruptedException {
		System.out.println("Backend stand-in on " + backend.host());
		// the seller's login (not part of this code) stores its account, which the cloud-sign screens read
		PreferenceUtils.getInstance().put("Account_Login", backend.state().getAsJsonObject("seller").get("Account").getAsString());
		TabActivity activity = start(TabActivity.class, null);
		ViewPager pager = activity.findViewById(R.id.pager);
		for (int page = 0; page < 2; page++) {
			pager.setCurrentItem(page);
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				idle();
				Thread.sleep(50);
			}
			System.out.println("== My page " + (page + 1));
			print(pager.getChildAt(page));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println(idName(view) + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String idName(View view) {
		return view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
	}
}
