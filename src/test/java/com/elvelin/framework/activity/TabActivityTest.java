/*
 * Checks that TabActivity starts with page 0's content present, and that moving the pager to page
 * 1 brings in the second page's option view once that fragment has been created.
 */
package com.elvelin.framework.activity;

import android.support.v4.view.ViewPager;

import com.elvelin.framework.StandInTest;
import com.shifeng.los.R;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class TabActivityTest extends StandInTest {

	@Test
	public void startsWithBothMyPages() {
		TabActivity activity = start(TabActivity.class, null);
		ViewPager pager = activity.findViewById(R.id.pager);
		assertNotNull(activity.findViewById(R.id.yingshou));
		pager.setCurrentItem(1);
		waitFor(() -> activity.findViewById(R.id.option) != null);
	}
}
