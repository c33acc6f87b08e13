/*
 * Shows the enterprise's seal images for the msspID passed in the intent, in a grid. onCreate sets
 * the layout, reads msspID, wires the grid and close button, then asks the signing SDK for the
 * seal totals. On the success code the image list goes to the adapter; on any other code its error
 * message is toasted. Tapping a cell opens a dialog with that image's name and URL.
 */
package com.elvelin.framework.cloud_sign;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealTotalCallBack;

import com.elvelin.framework.base.SuperActivity;
import com.shifeng.los.R;

public class CloudSignImageActivity extends SuperActivity {
	private String msspID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTrans(false);
		// The layout comes from an overridable method, so a subclass can supply a different layout
		// that keeps the same view ids.
		setContentView(getContentViewResId());
		// msspID must be read before initData, which passes it to the SDK.
		msspID = getIntent().getStringExtra("msspID");
		initView();
		initData();
	}

	protected int getContentViewResId() {
		return R.layout.cloud_sign_image;
	}
	private GridView gridView;
	private SignImageAdapter adapter;
	protected void initView() {
		gridView = findViewById(R.id.gridView);
		adapter = new SignImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				EnterPriseImage image = adapter.getItem(i);
				// The dialog is shown with an empty fragment tag.
				CloundSignImageDialog.create(image.getName(), image.getImgurl()).show(getSupportFragmentManager(),"");
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}



	private void initData() {
		SignetCoreApi.useCoreFunc(new EnterpriseSealTotalCallBack(this, msspID) {
			@Override
			public void onEnterpriseSealTotal(EnterpriseSealTotalInfo enterpriseSealTotalInfo) {
				// Only this error code counts as success; any other shows the SDK's error message
				// instead of images.
				if (enterpriseSealTotalInfo.getErrCode().equals("0x00000000")) {
					EnterpriseResultInfo enterpriseResultInfo = enterpriseSealTotalInfo.getEnterPriseResultInfo();
					adapter.setData(enterpriseResultInfo.getValue());
				} else {
					showToast(enterpriseSealTotalInfo.getErrMsg());
				}
			}
		});
		// Logged when the request starts, before its callback runs.
		CloudSignLog.log("查询企业完整签章信息");
	}

}
