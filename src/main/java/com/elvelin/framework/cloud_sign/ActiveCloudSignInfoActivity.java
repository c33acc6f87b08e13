/*
 * Collects identity details and both ID-card photos for cloud-sign activation, application or
 * authorization of a slave user, then drives the server and SDK steps that follow. A submit press
 * validates the form and chains callbacks: user info upload, card image upload, then either finish
 * early or run a liveness check and upload the face image. The face result decides between
 * registering a certificate with an invite code or logging in with an existing msspID, and either
 * path can end in ManageCloudSignActivity. The msspID field and the imageItems array are shared
 * across these asynchronous steps and are saved with the instance state.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bluemoon.cardocr.lib.CaptureActivity;
import cn.com.bluemoon.cardocr.lib.common.CardType;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.RegisterType;

import com.elvelin.framework.base.ProgressCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes2;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthTypesRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRes;
import com.elvelin.framework.cloud_sign.Bean.UploadImageBean;
import com.elvelin.framework.cloud_sign.Bean.UserApplicationInfo;
import com.elvelin.framework.common.AGlideImageLoader;
import com.elvelin.framework.common.CommonHelper;
import com.elvelin.framework.util.ErrorReporter;
import com.elvelin.framework.web.WebViewActivity;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.CropImageView;
import com.shifeng.los.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActiveCloudSignInfoActivity extends SuperActivity {
    /**
     * Intent extra keys read once in onCreate; absent boolean extras default to false, so a plain
     * launch takes the owner activation flow.
     */
    public static final String IS_APPLY = "isApply";
    public static final String IS_SLAVE = "isSlave";
    public static final String IS_IN_SLAVE_PROCESS = "isInSlaveProcess";
    public static final String NOT_LOGIN_AFTER_REGISTER = "notLoginAfterRegister";
    public static final String SLAVE_PHONE = "slavePhone";

    /**
     * These codes double as indexes into imageItems and, plus one, as the photo style sent to the
     * server: front is style 1, back is style 2.
     */
    private static final int REQUEST_CODE_CARD_POS = 0;
    private static final int REQUEST_CODE_CARD_NEG = 1;
    private static final int REQUEST_CODE_FACE = 2;

    /**
     * Mode flags copied from the launch intent; initView, the submit handler and the upload
     * callbacks all branch on them, so they must be set before initView runs.
     */
    boolean isApply;
    boolean isSlave;
    boolean isInSlaveProcess;
    boolean notLoginAfterRegister;
    String slavePhone;
    EditText phone;
    TextView protocal;
    View protocalLayout;
    CheckBox cb;
    TextView action;
    /**
     * Certificate user id filled by the face result or by registration, then read by the login
     * calls; it is kept in the saved state because those steps are asynchronous.
     */
    String msspID;
    TextView type;
    View type_tab;
    EditText name;
    EditText id;
    ImageView image;
    ImageView image2;
    /**
     * Slot 0 holds the front photo and slot 1 the back; a non-null slot is what
     * isCardImageComplete counts as taken, whether it came from the camera or from server data.
     */
    UploadImageBean[] imageItems = new UploadImageBean[]{null, null, null};
    /**
     * Cached auth type list; stays null until the first fetch succeeds, which is how
     * selectAuthType knows to fetch.
     */
    List<CloudSignAuthTypesRes.AuthType> authTypes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.active_cloud_sign_id_card);

        CommonHelper.init(this);

        // The three views are wired in a fixed order: initView needs the flags, and initUserInfo
        // fills views that initView has already looked up.
        isApply = getIntent().getBooleanExtra(IS_APPLY, false);
        isSlave = getIntent().getBooleanExtra(IS_SLAVE, false);
        isInSlaveProcess = getIntent().getBooleanExtra(IS_IN_SLAVE_PROCESS, false);
        notLoginAfterRegister = getIntent().getBooleanExtra(NOT_LOGIN_AFTER_REGISTER, false);
        slavePhone = getIntent().getStringExtra(SLAVE_PHONE);

        initView();
        initImageSelector();
        initUserInfo();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        // Apply takes priority over slave when both flags are set.
        title.setText(isApply ? "申请云签章" : (isSlave ? "授权管理" : "激活云签章"));

        name = findViewById(R.id.name);
        id = findViewById(R.id.id);
        phone = findViewById(R.id.phone);

        type_tab = findViewById(R.id.type_tab);
        type = findViewById(R.id.type);
        type_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAuthType();
            }
        });
        if (isSlave) {
            type_tab.setVisibility(View.VISIBLE);
        } else {
            type_tab.setVisibility(View.GONE);
        }

        image = findViewById(R.id.image);
        image2 = findViewById(R.id.image2);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_CODE_CARD_POS);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_CODE_CARD_NEG);
            }
        });

        protocalLayout = findViewById(R.id.protocalLayout);
        if (isSlave) {
            protocalLayout.setVisibility(View.GONE);
        } else {
            protocalLayout.setVisibility(View.VISIBLE);
        }
        cb = findViewById(R.id.cb);
        // For a slave the agreement row is hidden, so the box is pre-checked to let the agreement
        // check in the submit handler pass.
        cb.setChecked(isSlave);
        protocal = findViewById(R.id.protocal);
        protocal.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        protocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", "http://mvip.example/WeiXin_h5/authuse.html"));
            }
        });

        action = findViewById(R.id.action);
        // A slave opened with a known phone cannot change it, and its submit button stays hidden
        // until initUserInfo reads the auth state; inside the slave process every input is also
        // locked.
        if (isSlave && !TextUtils.isEmpty(slavePhone)) {
            action.setVisibility(View.GONE);
            phone.setEnabled(false);
            if (isInSlaveProcess) {
                name.setEnabled(false);
                id.setEnabled(false);
                type_tab.setEnabled(false);
                image.setEnabled(false);
                image2.setEnabled(false);
            }
        } else {
            phone.setEnabled(true);
            action.setVisibility(View.VISIBLE);
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApplicationInfo info = getUserApplicationInfo();
                boolean isInfoComplete = isInfoComplete(info);
                boolean isCardImageComplete = isCardImageComplete();
                boolean isProtocalChecked = cb.isChecked();
                // Checks run in order, so only the first failing rule is reported: text fields,
                // then both photos, then the agreement.
                if (!isInfoComplete) {
                    showToast("请填写完整信息");
                } else if (!isCardImageComplete) {
                    showToast("请拍照完整证件照片");
                } else if (!isProtocalChecked) {
                    showToast("需同意" + getString(R.string.cloud_sign_active_protocal) + "才能继续");
                } else {
                    // Inside the slave process the info and photos already exist on the server, so
                    // submission goes straight to the liveness check.
                    if (!isInSlaveProcess) {
                        uploadUserInfo(info);
                    } else {
                        goFaceIdentity();
                    }
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goFaceIdentity() {
        // The liveness check hands back a base64 image, which is passed on to uploadUserFaceImage
        // for the face submission.
        CloudSignCommonwork.checkLiveness(new ProgressCallback<String>(this, null) {
            protected void onResult(String base64ImgData) {
                uploadFaceImage(base64ImgData);
            }

            protected void uploadFaceImage(String base64ImgData) {
                uploadUserFaceImage(base64ImgData);
            }
        });
    }

    private void selectAuthType() {
        // On a cache miss the list is fetched once and the dialog opens from onResult; if the
        // fetch fails authTypes stays null and the next tap fetches again.
        if (!selectAuthTypeByLocalData()) {
            CloudSignLog.fetchAuthTypes(new ProgressCallback<List<CloudSignAuthTypesRes.AuthType>>(this, getString(R.string.loading)) {
                @Override
                public void onResult(List<CloudSignAuthTypesRes.AuthType> item) {
                    authTypes = item;
                    selectAuthTypeByLocalData();
                }
            });
        }
    }

    private boolean selectAuthTypeByLocalData() {
        if (authTypes != null) {
            ArrayList<ListDialog.APair> list = new ArrayList<ListDialog.APair>();
            for (CloudSignAuthTypesRes.AuthType type : authTypes) {
                list.add(new ListDialog.APair(type.Type, type.TypeName));
            }
            ListDialog listDialog = ListDialog.create("选择授权类型", list, new ListDialog.AListener() {
                @Override
                public void onItemClick(ListDialog.APair item) {
                    type.setText(item.second.toString());
                    // The view resource ids are reused as tag keys, storing the type code and
                    // display name on the label so getUserApplicationInfo can read them back.
                    type.setTag(R.id.id, item.first);
                    type.setTag(R.id.name, item.second);
                }
            });
            listDialog.show(getSupportFragmentManager(), "");
        }
        return authTypes != null;
    }

    private void pickImage(int requestCode) {
        // Photos go to the camera folder on external storage when an SD card is present, otherwise
        // to the app's external cache directory.
        File takePhotoDir = Utils.existSDCard() ? new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/") : getExternalCacheDir();
        // The request code picks the card side and comes back in onActivityResult, where it
        // selects the imageItems slot.
        CaptureActivity.startAction(this, requestCode == REQUEST_CODE_CARD_POS ? CardType.TYPE_ID_CARD_FRONT : CardType.TYPE_ID_CARD_BACK, takePhotoDir.getAbsolutePath(), requestCode);
    }

    /**
     * The image picker is a shared singleton, so these settings apply to every later user of the
     * same instance.
     */
    private void initImageSelector() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new AGlideImageLoader());
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setSaveRectangle(false);
    }

    private void initUserInfo() {
        // Owners load their own saved data; slaves load data only when a phone is known, and a
        // slave without one starts with an empty form.
        if (!isSlave) {
            CloudSignLog.fetchActiveInfo(new ProgressCallback<CloudSignActiveInfoRes.Data>(this, null) {
                @Override
                public void onResult(CloudSignActiveInfoRes.Data item) {
                    fillUserInfo(item.infodata);
                    fillUserImage(item.picdata);
                }
            });
        } else if (!TextUtils.isEmpty(slavePhone)) {
            CloudSignLog.fetchSlaveInfo(slavePhone, new ProgressCallback<CloudSignActiveInfoRes2.Data>(this, null) {
                @Override
                public void onResult(CloudSignActiveInfoRes2.Data item) {
                    fillUserInfo(item.authdata);
                    fillUserImage2(item.picdata);
                    int state = item.authdata == null ? 0 : item.authdata.State;
                    // A slave whose auth state is 0, or who has no auth data yet, may still submit.
                    // Any other state hides the button unless this is the slave process.
                    action.setVisibility(state == 0 || isInSlaveProcess ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void fillUserInfo(CloudSignActiveInfoRes.Info userinfo) {
        if (userinfo != null) {
            // Each field is filled only while empty, so text the user typed before the response
            // arrived is not overwritten.
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setText(userinfo.AUTHNAME);
            }
            if (TextUtils.isEmpty(id.getText().toString())) {
                id.setText(userinfo.AUTHCART);
            }
            if (TextUtils.isEmpty(phone.getText().toString())) {
                phone.setText(userinfo.AUTHPHONE);
            }
        }
    }

    private void fillUserInfo(CloudSignActiveInfoRes2.Info userinfo) {
        if (userinfo != null) {
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setText(userinfo.AuthName);
            }
            if (TextUtils.isEmpty(id.getText().toString())) {
                id.setText(userinfo.AuthCart);
            }
            if (TextUtils.isEmpty(phone.getText().toString())) {
                phone.setText(userinfo.AuthPhone);
            }
            // The type label and both tags are set together so a server-supplied type passes the
            // slave check in isInfoComplete without opening the dialog.
            if (TextUtils.isEmpty(type.getText().toString())) {
                type.setText(userinfo.TypeName);
                type.setTag(R.id.id, userinfo.Type);
                type.setTag(R.id.name, userinfo.TypeName);
            }
        }
    }

    private void fillUserImage(List<String> picdata) {
        if (picdata != null) {
            if (picdata.size() > 0) {
                // Server photos get a bean with no local path; the slot counts as complete, and
                // onRestoreInstanceState skips it when redrawing.
                imageItems[0] = new UploadImageBean(2, REQUEST_CODE_CARD_POS + 1);
                updateCardView(picdata.get(0), false, image);
            }
            if (picdata.size() > 1) {
                imageItems[1] = new UploadImageBean(2, REQUEST_CODE_CARD_NEG + 1);
                updateCardView(picdata.get(1), false, image2);
            }
        }
    }

    private void fillUserImage2(List<CloudSignActiveInfoRes2.PicInfo> picdata) {
        if (picdata != null) {
            for (CloudSignActiveInfoRes2.PicInfo picInfo : picdata) {
                // Entries are matched by style rather than list position, so style 1 fills the
                // front slot, style 2 the back, and other styles are ignored.
                if (picInfo.style == REQUEST_CODE_CARD_POS + 1) {
                    imageItems[0] = new UploadImageBean(0, picInfo.style);
                    updateCardView(picInfo.imgurl, false, image);
                } else if (picInfo.style == REQUEST_CODE_CARD_NEG + 1) {
                    imageItems[1] = new UploadImageBean(0, picInfo.style);
                    updateCardView(picInfo.imgurl, false, image2);
                }
            }
        }
    }

    private UserApplicationInfo getUserApplicationInfo() {
        UserApplicationInfo info = new UserApplicationInfo();
        info.name = name.getText().toString();
        info.id = id.getText().toString();
        info.phone = phone.getText().toString();
        // Both values come from the tags set by the type dialog or fillUserInfo; with no type
        // chosen they are null and only a slave form fails on that.
        info.type = (String) type.getTag(R.id.id);
        info.typeName = (String) type.getTag(R.id.name);
        info.isSlave = isSlave;
        return info;
    }

    private static boolean isInfoComplete(UserApplicationInfo info) {
        // Name, id and phone are always required; type and type name are required only when the
        // form is for a slave.
        return !TextUtils.isEmpty(info.name)
                && !TextUtils.isEmpty(info.id)
                && !TextUtils.isEmpty(info.phone)
                && (!info.isSlave
                || (!TextUtils.isEmpty(info.type)
                && !TextUtils.isEmpty(info.typeName))
        );
    }

    private boolean isCardImageComplete() {
        return imageItems[0] != null
                && imageItems[1] != null;
    }

    private void uploadUserInfo(final UserApplicationInfo info) {
        // The first argument is true for owners and false for slaves, the same pattern used by
        // every CloudSignLog submit call here.
        CloudSignLog.submitUserInfo(!isSlave, info, new ProgressCallback<Object>(this, "正在提交信息") {
            @Override
            protected void onRun() {
                uploadUserCardImage(info.phone);
            }
        });
    }

    private void uploadUserCardImage(final String phone) {
        // Slave photo beans carry the submitted phone, set just before the upload.
        if (isSlave) {
            if (imageItems[0] != null) {
                imageItems[0].phone = phone;
            }
            if (imageItems[1] != null) {
                imageItems[1].phone = phone;
            }
        }
        // Only the first two slots are sent, front then back.
        CloudSignLog.submitCardImages(!isSlave, new UploadImageBean[]{imageItems[0], imageItems[1]}, new ProgressCallback<Object>(this, "正在提交证件照片") {
            @Override
            protected void onRun() {
                // Applying ends at a success text page, an authorizing owner returns RESULT_OK to
                // its caller, and activation or the slave process continues to the face check.
                if (isApply) {
                    startActivity(new Intent(getApplicationContext(), CloudSignTextActivity.class).putExtra("data", getString(R.string.cloud_sign_apply_success)));
                    this.dismiss();
                } else if (isSlave && !isInSlaveProcess) {
                    setResult(RESULT_OK);
                    this.dismiss();
                } else {
//                    此时需要提交一个人脸图像才能获取到返回的信息
                    goFaceIdentity();
                }
            }
        });
    }

    private void uploadUserFaceImage(String base64StrImage) {
        // The constant 2 is sent unchanged in every face submission from this activity.
        CloudSignLog.submitFaceImage(!isSlave, base64StrImage, 2, new ProgressCallback<CloudSignFaceResData>(this, "正在提交照片") {
            @Override
            protected void onResult(CloudSignFaceResData item) {
                if (item.result) {
                    // An activating result must carry an invite code to register a certificate; an
                    // activated result already has an msspID and goes to login; any other state
                    // only closes the progress.
                    if (item.isActivating()) {
                        if (TextUtils.isEmpty(item.regist)) {
                            showMessage("获取邀请码失败");
                        } else {
                            SignetCoreApi.useCoreFunc(new RegisterCallBack(ActiveCloudSignInfoActivity.this, item.regist, RegisterType.COORDINATE) {
                                @Override
                                public void onRegisterResult(RegisterResult registerResult) {
                                    onRegRes(registerResult);
                                }
                            });
                            CloudSignLog.log("邀请码下证");
                        }
                    } else if (item.isActivated()) {
                        // The field is set before routing because the callback's find-back
                        // handlers read this field, not a parameter.
                        msspID = item.msspid;
                        loginCloudSignWithoutCert();
                    } else {
                        this.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The capture screen returns the saved photo path under the "data" extra; cancelled
            // captures leave the slots unchanged.
            String path = data.getStringExtra("data");

            onGotImage(requestCode, path);
        }
    }

    private void onGotImage(int requestCode, String path) {
        // The bean's first argument is 0 for a slave and 2 otherwise, matching the values
        // fillUserImage2 and fillUserImage use for server photos.
        imageItems[requestCode] = new UploadImageBean(isSlave ? 0 : 2, requestCode + 1, path);
        if (requestCode == REQUEST_CODE_CARD_POS || requestCode == REQUEST_CODE_CARD_NEG) {
            ImageView imageView = requestCode == REQUEST_CODE_CARD_POS ? image : image2;
            if (imageView != null) {
                updateCardView(imageItems[requestCode].path, true, imageView);
            }
        }
    }

    private void updateCardView(String path, boolean isLocal, ImageView imageView) {
        // Local photos load from a File and server photos from their URL string; skipping the
        // memory cache means each call decodes again instead of reusing an in-memory copy.
        Glide.with(this)
                .load(isLocal ? new File(path) : path)
                .placeholder(R.drawable.icon_addpic_unfocused)
                .skipMemoryCache(true)
                .into(imageView);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo beans and msspID are saved because they live only in fields, not in any view
        // state.
        outState.putParcelableArray("data", imageItems);
        outState.putString("msspID", msspID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable[] tmp = savedInstanceState.getParcelableArray("data");
        // a restored bundle yields a plain Parcelable[], so copy into the typed array
        imageItems = tmp == null ? null : Arrays.copyOf(tmp, tmp.length, UploadImageBean[].class);
        // The null checks cover a bundle saved without the "data" array and photos already on the
        // server, which have no local path and are loaded again by initUserInfo.
        if (imageItems != null && imageItems[0] != null && imageItems[0].path != null) {
            updateCardView(imageItems[0].path, true, image);
        }
        if (imageItems != null && imageItems[1] != null && imageItems[1].path != null) {
            updateCardView(imageItems[1].path, true, image2);
        }
        msspID = savedInstanceState.getString("msspID");
    }

    public void onLoginRes(LoginResult loginResult) {
        // Only an error code equal to this literal opens the manage screen with the msspID and
        // slave flag; any other code shows its message.
        if (loginResult.getErrCode().equalsIgnoreCase("0x00000000")) {
            startActivity(new Intent(getApplicationContext(), ManageCloudSignActivity.class)
                    .putExtra("msspID", msspID)
                    .putExtra("isSlave", isSlave));
        } else {
            showToast(loginResult.getErrMsg());
        }
        // The activity finishes either way, so a failed login returns to the previous screen.
        finish();
    }

    public void onRegRes(RegisterResult registerResult) {
        // A successful registration stores the new msspID before saving the activation status,
        // because loginCloudSign reads that field.
        if (registerResult.getErrCode().equalsIgnoreCase("0x00000000")) {  //注册成功
            msspID = registerResult.getMsspID();
            // If the server does not confirm the saved status, the user sees the not-saved text
            // page instead of logging in.
            CloudSignLog.saveActivationStatus(!isSlave, new ProgressCallback<CloudSignRes.CloudSignResData>(this, "正在保存用户激活状态") {
                @Override
                public void onResult(CloudSignRes.CloudSignResData item) {
                    if (item.result) {
                        showMessage("激活成功");
                        // Callers that set notLoginAfterRegister get RESULT_OK and do their own
                        // login.
                        if (notLoginAfterRegister) {
                            setResult(RESULT_OK);
                            dismiss();
                        } else {
                            loginCloudSign();
                        }
                    } else {
                        startActivity(new Intent(getApplicationContext(), CloudSignTextActivity.class).putExtra("data", getString(R.string.cloud_sign_not_save_activation)));
                        dismiss();
                    }
                }
            });
        } else {
            showToast(registerResult.getErrMsg());
        }
    }

    private void loginCloudSign() {
        // A fresh login token is requested from the server, then passed with the stored msspID to
        // the SDK login.
        CloudSignLog.requestLoginToken(new ProgressCallback<String>(this, getString(R.string.loading)) {
            @Override
            public void onResult(String item) {
                loginWithToken(item);
            }

            public void loginWithToken(String item) {
                SignetCoreApi.useCoreFunc(new LoginCallBack(ActiveCloudSignInfoActivity.this, msspID, item) {
                    @Override
                    public void onLoginResult(LoginResult loginResult) {
                        onLoginRes(loginResult);
                    }
                });
                CloudSignLog.log("登录认证");
            }
        });
    }

    private void loginCloudSignWithoutCert() {
        // Routing is delegated to CloudSignCommonwork, which calls back into cloudSignCallback
        // below for the user list, login or certificate find-back.
        CloudSignCommonwork.routeByUserList(msspID, cloudSignCallback, true);
    }

    /**
     * This field supplies the SDK-facing steps for CloudSignCommonwork; every handler that gets a
     * result ends in onLoginRes or in finishing the activity.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public void onLogin(String msspID, String token) {
            SignetCoreApi.useCoreFunc(new LoginCallBack(ActiveCloudSignInfoActivity.this, msspID, token) {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    onLoginRes(loginResult);
                }
            });
            CloudSignLog.log("登录认证");
        }

        @Override
        public HashMap<String, String> getUserList() {
            CloudSignLog.log("获取本地用户列表");
            // Returns the SDK's locally stored users as a map.
            return SignetToolApi.getUserList(ActiveCloudSignInfoActivity.this).getUserListMap();
        }

        @Override
        public void findbackEnterpriseBySignet() {
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(ActiveCloudSignInfoActivity.this, FindBackType.FINDBACK_ENTERPRISE) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    if (findBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) { //证书找回成功
                        // After a certificate is found again, login restarts through
                        // CloudSignCommonwork with the same callback.
                        CloudSignCommonwork.login(ActiveCloudSignInfoActivity.this.msspID, cloudSignCallback);
                    } else {
                        ErrorReporter.report(findBackUserResult.getErrMsg());
                        finish();
                    }
                }
            });
            CloudSignLog.log("填写信息下证");
        }

        @Override
        public SuperActivity getSuperActivity() {
            return ActiveCloudSignInfoActivity.this;
        }

        @Override
        public void findbackEnterprise(String legalpersonName, String idCard, String businLicense) {
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(ActiveCloudSignInfoActivity.this, legalpersonName, idCard, businLicense) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {
                    if (findBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) {//证书找回成功
                        // The three values only go to the find-back call. The follow-up login
                        // still uses the activity's msspID field.
                        CloudSignCommonwork.login(ActiveCloudSignInfoActivity.this.msspID, cloudSignCallback);
                    } else {
                        ErrorReporter.report(findBackUserResult.getErrMsg());
                        finish();
                    }
                }
            });
            CloudSignLog.log("企业信息下证");
        }
    };
}
