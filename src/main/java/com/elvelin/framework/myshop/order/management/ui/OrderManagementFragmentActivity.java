package com.elvelin.framework.myshop.order.management.ui;

import com.elvelin.framework.base.PlainScreenActivity;

/** The order list that orderNum 1-4 picks; all orders without it. */
public class OrderManagementFragmentActivity extends PlainScreenActivity {
	private static final String[] LISTS = {"全部订单", "待付款", "待发货", "待收货", "已关闭"};

	@Override
	protected String getScreenTitle() {
		return "订单管理";
	}

	@Override
	protected String getScreenText() {
		return LISTS[getIntent().getIntExtra("orderNum", 0)];
	}
}
