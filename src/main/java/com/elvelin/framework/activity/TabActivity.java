package com.elvelin.framework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import com.shifeng.los.R;

import com.elvelin.framework.base.SuperActivity;

/**
 * The start: the seller's two My pages in a pager; the adapter makes the shown page's menu visible,
 * which loads it the first time.
 */
public class TabActivity extends SuperActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.pager);
		setContentView(pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new MyselfFragment2() : new MyselfFragment3();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}
}
