/*
 * Menu screen for cloud-sign tasks, built from one of two layouts chosen by the isSlave extra.
 * Both layouts are expected to offer close and a signature image tab that forwards msspID. The QR
 * sign and authorization tabs are wired only when the chosen layout contains them. QR signing
 * hands msspID to the Signet SDK and toasts its result.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;

import com.elvelin.framework.base.SuperActivity;
import com.shifeng.los.R;

public class ManageCloudSignActivity extends SuperActivity {

    public static final String IS_SLAVE = "isSlave";
    boolean isSlave;
    /**
     * Comes from the msspID extra and can be null, for example when PasswordDialog opens this
     * screen without extras.
     */
    private String msspID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        isSlave = getIntent().getBooleanExtra(IS_SLAVE,false);
        setContentView(isSlave ? R.layout.manage_cloud_sign_slave : R.layout.manage_cloud_sign);
        msspID = getIntent().getStringExtra("msspID");
        initView();
    }

    private void initView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.signImageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CloudSignImageActivity.class).putExtra("msspID",msspID));
            }
        });
        View qrSignTab = findViewById(R.id.qrSignTab);
        // These null checks let a layout leave out the tab without this setup failing.
        if (qrSignTab != null) {
            qrSignTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an msspID the SDK is never called; the user only gets a toast.
                    if(TextUtils.isEmpty(msspID)){
                        showToast("抱歉，没有msspID，无法签名");
                    } else {
                        SignetCoreApi.useCoreFunc(new SignDataCallBack(ManageCloudSignActivity.this,msspID) {
                            @Override
                            public void onSignDataResult(SignDataResult signDataResult) {
                                // Success is judged by matching the error code against the SDK's
                                // success literal, ignoring case.
                                if(signDataResult.getErrCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("二维码签名成功");
                                } else {
                                    showToast(signDataResult.getErrMsg());
                                }
                            }
                        });
                        // Logged as soon as the SDK call is made, independent of the signing
                        // result.
                        CloudSignLog.log("扫描二维码签名");
                    }
                }
            });
        }
        View authTab = findViewById(R.id.authTab);
        if (authTab != null) {
            authTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), CloudSignAuthManageActivity.class));
                }
            });
        }
    }
}
