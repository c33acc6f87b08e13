/*
 * Shows a PDF through PdfActivity and adds a sign action that walks the user through the
 * cloud-sign flow. A tap checks phone and camera permission and queries the account's cloud-sign
 * status. Depending on the status it refuses, starts activation in ActiveCloudSignInfoActivity, or
 * verifies the user through CloudSignCommonwork, and a successful activation re-enters that same
 * verify step. CloudSignCommonwork then drives the shared cloudSignCallback, whose Signet SDK
 * find-back results loop back into CloudSignCommonwork.login. A successful login submits the order
 * as signed or denied, broadcasts that the order finished and closes the screen.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.view.View;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;

import com.elvelin.framework.base.FragmentTask;
import com.elvelin.framework.base.LoadingCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.PreferenceUtils;
import com.shifeng.los.R;

import java.util.HashMap;

public class CloudSignPdfActivity extends PdfActivity {

    /**
     * Intent extra key read in initView; its value picks which of the three constants below
     * decides the action taken after login.
     */
    public static final String SIGN_TYPE = "signType";
    public static final int SIGN_TYPE_LOGISTICS = 1;
    public static final int SIGN_TYPE_DOC = 2;
    public static final int SIGN_TYPE_DENY_LOGISTICS = 3;

    /**
     * Read once in initView and set to SIGN_TYPE_LOGISTICS when the extra is absent; onLoginResult
     * compares against it to choose the order action.
     */
    int signType;

    /**
     * Request code for the activation screen, matched in onActivityResult so that only a completed
     * activation continues into sign().
     */
    public static final int REQ_ACTIVE = 1;

    @Override
    protected int getContentResId() {
        // Swaps in a layout that must hold everything PdfActivity.initView looks up, plus the
        // R.id.action button.
        return R.layout.pdf_view_cloud_sign;
    }

    @Override
    protected void initView() {
        // super.initView binds close, title and the image gestures first; this layer only adds
        // signType and the action button.
        super.initView();
        signType = getIntent().getIntExtra(SIGN_TYPE, SIGN_TYPE_LOGISTICS);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStateAndSignOrRegister();
            }
        });
    }

    /**
     * This runs behind CloudSignCommonwork.runWithPhoneAndCameraPermission, which decides whether the state query
     * happens at all.
     */
    private void checkStateAndSignOrRegister() {
        CloudSignCommonwork.runWithPhoneAndCameraPermission(this, new FragmentTask<CloudSignPdfActivity>(this) {
            @Override
            protected void runTask() {
                CloudSignLog.queryCloudSignStatus(new LoadingCallback<Integer>(CloudSignPdfActivity.this, getString(R.string.loading)) {
                    @Override
                    protected void onResult(Integer state) {
                        // Status -1 means no permission, 0 routes to activation and 1 signs at
                        // once; any other value shows a generic failure message.
                        if (state == -1) {
                            showMessage("抱歉，您暂时没有使用云签章的权限，请联系管理员");
                        } else if (state == 0) { // msspID未激活
                            // The account saved under Account_Login is sent as the slave phone, or
                            // an empty string when none is stored; the outcome returns to
                            // onActivityResult under REQ_ACTIVE.
                            String account = PreferenceUtils.getInstance().getPreferences().getString("Account_Login", "");
                            startActivityForResult(new Intent(getActivity(), ActiveCloudSignInfoActivity.class).
                                    putExtra("isSlave", true).
                                    putExtra("slavePhone", account).
                                    putExtra("isInSlaveProcess", true).
                                    putExtra("notLoginAfterRegister", true), REQ_ACTIVE);
                        } else if (state == 1) {
                            sign();
                        } else {
                            showMessage("状态获取失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled activations and other request codes are ignored, so the user must tap the
        // action again to retry.
        if (requestCode == REQ_ACTIVE && resultCode == RESULT_OK) {
            sign();
        }
    }

    private void sign() {
        // From here CloudSignCommonwork takes over and reports back only through
        // cloudSignCallback; the meaning of the false flag is defined there.
        CloudSignCommonwork.verifyUser(false, cloudSignCallback);
    }

    /**
     * This one instance goes back into CloudSignCommonwork.login on every path, so each step of the flow
     * reports to the same callbacks.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public void findbackEnterpriseBySignet() {
            // Enterprise find-back through the SDK's own entry screen. When the result's error
            // code matches the success literal, ignoring case, the returned msspID is fed back
            // into login. Any other code toasts the SDK message and ends the flow.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(CloudSignPdfActivity.this,FindBackType.FINDBACK_ENTERPRISE) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    if (findBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) {
                        //找回成功
                        CloudSignCommonwork.login(findBackUserResult.getMsspID(),cloudSignCallback);
                    } else {
                        //找回失败.
                        showToast(findBackUserResult.getErrMsg());
                    }
                }
            });
            // Logged right after useCoreFunc returns, so the entry does not depend on whether
            // find-back later succeeds.
            CloudSignLog.log("填写信息下证");
        }

        @Override
        public void findbackEnterprise(String legalpersonName, String idCard, String businLicense) {
            // Same as the variant above, except that the legal person's name, ID card and business
            // licence supplied by CloudSignCommonwork go to the SDK instead of its entry screen.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(CloudSignPdfActivity.this,legalpersonName, idCard, businLicense) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    if (findBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) {
                        //找回成功
                        CloudSignCommonwork.login(findBackUserResult.getMsspID(),cloudSignCallback);
                    } else {
                        //找回失败.
                        showToast(findBackUserResult.getErrMsg());
                    }
                }
            });
            CloudSignLog.log("企业信息下证");
        }

        @Override
        public HashMap<String, String> getUserList() {
            CloudSignLog.log("获取本地用户列表");
            // Map of locally stored Signet users, read again with this activity as context each
            // time CloudSignCommonwork asks.
            return SignetToolApi.getUserList(CloudSignPdfActivity.this).getUserListMap();
        }

        @Override
        public SuperActivity getSuperActivity() {
            return CloudSignPdfActivity.this;
        }

        @Override
        public void onLogin(String msspID, String token) {
            SignetCoreApi.useCoreFunc(new LoginCallBack(CloudSignPdfActivity.this, msspID, token) {

                @Override
                public void onLoginResult(LoginResult loginResult) {
                    if (loginResult.getErrCode().equalsIgnoreCase("0x00000000")) {
                        // Only the logistics and deny-logistics types submit the order here: 1
                        // marks it signed and -1 denied, using the orderNo extra from the
                        // launching intent.
                        if (signType == SIGN_TYPE_LOGISTICS || signType == SIGN_TYPE_DENY_LOGISTICS) {
                            CloudSignLog.signOrder(getIntent().getStringExtra("orderNo"), signType == SIGN_TYPE_LOGISTICS ? 1 : -1, new LoadingCallback<Boolean>(CloudSignPdfActivity.this,getString(R.string.loading)) {
                                @Override
                                public void onResult(Boolean signed) {
                                    // The broadcast and finish happen whatever Boolean comes back,
                                    // telling listeners for this action that the order is done.
                                    getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_ORDER_FINISH"));
                                    finishActivity();
                                }
                            });
                        }
                    } else {
                        // A failed login shows the SDK's message and leaves the screen open.
                        showToast(loginResult.getErrMsg());
                    }
                }
            });

            CloudSignLog.log("登录认证");
        }
    };
}
