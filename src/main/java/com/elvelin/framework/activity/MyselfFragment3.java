/*
 * Builds the seller's personal page and the cloud-signature entry point behind it. onCreateView
 * inflates the layout, registers a receiver for two app broadcasts and wires the click targets.
 * The first time the fragment becomes visible it loads the seller's basic info and the data-state
 * flag from the server. Clicks open profile, address, password, settings and order screens, and
 * the sign entry runs a permission check, a status query and then verification or login through
 * CloudSignCommonwork and SignetCoreApi, with cloudSignCallback receiving each step. IsData, set
 * from the data-state response, decides whether the myself_bczl click does anything.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.enums.FindBackType;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.base.FragmentTask;
import com.elvelin.framework.base.LoadingCallback;
import com.elvelin.framework.cloud_sign.ActiveCloudSignInfoActivity;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.cloud_sign.ManageCloudSignActivity;
import com.elvelin.framework.cloud_sign.CloudSignLog;
import com.elvelin.framework.common.ApiConfig;
import com.elvelin.framework.myself.activity.MySelfModifyPasswordActivity;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.userinfo.activity.SelectUserActivity;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.elvelin.framework.util.OptionUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceUtils;
import com.elvelin.framework.util.ErrorReporter;
import com.elvelin.framework.util.UserInfoStore;
import com.shifeng.los.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyselfFragment3 extends SuperFragment
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private String tag = this.getClass().getSimpleName();

	LinearLayout linear_myself_revenue, linear_myself_subsidies, linear_myself_red, llyt_address, llyt_sign, llyt_password;

	private View llyt_myself_user;

	private TextView mMyself_name;
	private View mMyself_setting;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ImageView uHederphoto;
	/**
	 * Holds Data.IsData from the GetDataState response. It is empty until a "0000" response has
	 * been parsed, and only the value "0" lets the myself_bczl click proceed.
	 */
	private String IsData = "";

	/**
	 * Reacts to the two actions registered in onCreateView: ACTION_RESGIN_CLOSE re-reads only the
	 * data-state flag, and ACTION_REFRESH reloads the user info through onRefresh. A null intent
	 * is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.shifeng.los.ACTION_RESGIN_CLOSE")) {
					getDataState();
				} else if (intent.getAction().equals("com.shifeng.los.ACTION_REFRESH")) {
					onRefresh();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dt_activity_myself_sh_3, container, false);

		// Registration goes through the host activity, so it has to be paired with the
		// unregisterReceiver call in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.shifeng.los.ACTION_RESGIN_CLOSE");
		filter.addAction("com.shifeng.los.ACTION_REFRESH");
		getActivity().registerReceiver(receiver, filter);

		// initView must run first because initEvent attaches listeners to the views it looks up;
		// reversing them would dereference null fields.
		initView(view);
		initEvent();

		return view;
	}

	/**
	 * Set on the first visible pass so the initial load runs once; later reloads come only from
	 * swipe-to-refresh or the broadcasts.
	 */
	private boolean loaded_data;

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// The progress dialog shown here is hidden by getDataState's response handler, not by
		// getUserData.
		if(menuVisible&&!loaded_data){
			loaded_data = true;
			showProgressDialog(R.string.loading);
			getUserData();
			getDataState();
		}
	}

	private void initEvent() {
		mMyself_setting.setOnClickListener(this);
		uHederphoto.setOnClickListener(this);
		llyt_myself_user.setOnClickListener(this);
		uHederphoto.setOnClickListener(this);
		llyt_sign.setOnClickListener(this);
		llyt_password.setOnClickListener(this);
	}

	private void initView(View view) {
		// The option button has its own listener, so it is not part of the onClick switch.
		view.findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionUtils.showOptions(getActivity());
			}
		});

		mSwipeRefreshWidget = view.findViewById(R.id.myself_swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1), ContextCompat.getColor(getActivity(), R.color.color2),
				ContextCompat.getColor(getActivity(), R.color.color3), ContextCompat.getColor(getActivity(), R.color.color4));
		mSwipeRefreshWidget.setOnRefreshListener(this);

		uHederphoto = view.findViewById(R.id.usericon);
		mMyself_setting = view.findViewById(R.id.myself_setting);
		mMyself_name = view.findViewById(R.id.myself_name);
		llyt_myself_user = view.findViewById(R.id.llyt_myself_user);
		llyt_sign = view.findViewById(R.id.llyt_sign);
		llyt_password = view.findViewById(R.id.llyt_password);
		// These seven views are only given the shared listener; the fragment keeps no references
		// to them.
		for (int id : new int[]{R.id.llyt_address, R.id.lly_my_orderdfk, R.id.lly_my_orderdfh, R.id.lly_my_orderdsh, R.id.lly_my_orderygb, R.id.llyt_myself_order, R.id.myself_bczl}) {
			view.findViewById(id).setOnClickListener(this);
		}
	}


	/**
	 * All four order shortcuts open OrderManagementFragmentActivity and differ only in the
	 * orderNum extra. For example, lly_my_orderdsh passes 3, while llyt_myself_order passes no
	 * extra at all.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llyt_myself_user:
			case R.id.usericon:
				// The profile row and the avatar lead to the same screen, started with request
				// code 2.
				startActivityForResult(new Intent(getActivity(), MyUserActivity.class), 2);
				break;
			case R.id.llyt_sign:
				onCloudSignClick();
				break;
			case R.id.llyt_address:{
				startActivity(new Intent(getActivity(), AddressActivity.class));
				break;
			}
			case R.id.llyt_password:
				startActivity(new Intent(getContext(), MySelfModifyPasswordActivity.class));
				break;
			case R.id.lly_my_orderdfk: {
				Intent intent = new Intent();
				intent.putExtra("orderNum", 1);
				intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.lly_my_orderdfh: {
				Intent intent = new Intent();
				intent.putExtra("orderNum", 2);
				intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.lly_my_orderdsh: {
				Intent intent = new Intent();
				intent.putExtra("orderNum", 3);
				intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.llyt_myself_order: {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.lly_my_orderygb: {
				Intent intent = new Intent();
				intent.putExtra("orderNum", 4);
				intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.myself_bczl:
				// Nothing happens until getDataState has stored a value. With "0", SubmitType is
				// set to "1" in preferences before SelectUserActivity opens; any other value makes
				// the tap a no-op.
				if (!TextUtils.isEmpty(IsData)) {
					if (IsData.equals("0")) {
						PreferenceUtils.getInstance().put("SubmitType", "1");
						Intent intent = new Intent(getActivity(), SelectUserActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.myself_setting:
				startActivity(new Intent(getActivity(), MySetActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Permissions are checked before anything else, and the status query only runs inside the
	 * FragmentTask. The host activity is cast to SuperActivity for the loading callback, so this
	 * path requires such a host.
	 */
	private void onCloudSignClick() {
		CloudSignCommonwork.runWithPhoneAndCameraPermission(getContext(), new FragmentTask<MyselfFragment3>(this) {
			@Override
			protected void runTask() {
				CloudSignLog.queryCloudSignStatus(new LoadingCallback<Integer>((SuperActivity) MyselfFragment3.this.getActivity(), MyselfFragment3.this.getString(R.string.loading)) {
					@Override
					protected void onResult(Integer state) {
						// The status maps to four outcomes: -1 means no permission, 0 starts
						// activation, 1 continues to verification and login, and any other value
						// is treated as a failed query.
						if (state == -1) {
							showMessage("抱歉，您暂时没有使用云签章的权限，请联系管理员");
						} else if (state == 0) {
							// The slave phone is the stored login account, or an empty string if
							// none is saved.
							String account = PreferenceUtils.getInstance().getPreferences().getString("Account_Login", "");
							MyselfFragment3.this.startActivity(new Intent(MyselfFragment3.this.getContext(), ActiveCloudSignInfoActivity.class)
									.putExtra("isSlave", true)
									.putExtra("slavePhone", account)
									.putExtra("isInSlaveProcess", true));
						} else if (state == 1) {
							MyselfFragment3.this.goCloudSign();
						} else {
							showMessage("状态获取失败");
						}
					}
				});
			}
		});
	}

	/**
	 * Only the user info is reloaded here, not the data state. The spinner is stopped right after
	 * the asynchronous request is sent, without waiting for its reply.
	 */
	@Override
	public void onRefresh() {
		getUserData();
		mSwipeRefreshWidget.setRefreshing(false);
	}

	/**
	 * Fetches the seller's basic info. The name label is updated and the entity stored in
	 * UserInfoStore only when the body is non-empty, parses into SellerBasicInfoResponse and
	 * carries Code "0000". Any parse or request exception is printed and swallowed, leaving the
	 * screen unchanged.
	 */
	private void getUserData() {
		try {
			AsyncHttpSingletonUtils.request("", ApiConfig.SELLER_BASIC_INFO_ACTION, ApiConfig.SELLER_BASIC_INFO_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				private void handleResponse(String content) throws JSONException, UnsupportedEncodingException {
					if (!TextUtils.isEmpty(content)) {
						SellerBasicInfoService.SellerBasicInfoResponse resp = JsonUtils.fromJson(content, SellerBasicInfoService.SellerBasicInfoResponse.class);
						if (resp != null && !TextUtils.isEmpty(resp.Code) && resp.Code.equals("0000")) {
							UserEntity userEntity = resp.Data;
							UserInfoStore.save(userEntity);
							mMyself_name.setText(userEntity.Name);
						}
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the data-state flag, which later gates the myself_bczl click.
	 */
	private void getDataState() {
		try {
			AsyncHttpSingletonUtils.request("", "GetDataState", ApiConfig.DATA_STATE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String content, Throwable error) {
					try {
						handleResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				private void handleResponse(String str) {
					// The dialog and refresh spinner are cleared before parsing, so they stop even
					// when the body is null or malformed.
					hideProgressDialog();
					mSwipeRefreshWidget.setRefreshing(false);
					if (str != null) {
						JSONObject json;
						try {
							json = new JSONObject(str);
							String Code = json.getString("Code");
							String Message = json.getString("Message");
							if (Code.equals("0000")) {
								// getString on Data yields its text whether the server sends an
								// object or a JSON string, and that text is then parsed again. A
								// missing Data or IsData key throws and leaves the previous IsData
								// in place.
								json = new JSONObject(json.getString("Data"));
								IsData = json.getString("IsData");
							} else {
								// A non-"0000" reply shows the server's own Message rather than a
								// fixed text.
								showToast(Message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(R.string.dataerr);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the status is 1; CloudSignCommonwork drives verification and reports back
	 * through cloudSignCallback.
	 */
	private void goCloudSign() {
		CloudSignCommonwork.verifyUser(false, cloudSignCallback);
	}

	/**
	 * Reached after a successful find-back; the recovered msspId is logged in, which leads to
	 * cloudSignCallback.onLogin.
	 */
	public void onFoundBackUser(String msspId) {
		CloudSignCommonwork.login(msspId, cloudSignCallback);
	}

	/**
	 * Shared by verifyUser and login, so every step of the cloud-sign flow lands in these methods.
	 */
	CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
		@Override
		public void onLogin(String msspID, String token) {
			// The SDK login runs only when the host is a TabActivity; otherwise the call does
			// nothing and nothing is logged.
			if (getActivity() instanceof TabActivity) {
				SignetCoreApi.useCoreFunc(new LoginCallBack(MyselfFragment3.this.getContext(), msspID, token) {
					@Override
					public void onLoginResult(LoginResult mLoginResult) {
						// Success is recognised only by this error code, compared ignoring case;
						// any other code shows a toast and reports the SDK message.
						if (mLoginResult.getErrCode().equalsIgnoreCase("0x00000000")) {
							// The account comes from CloudSignCommonwork.userAccount, not from the
							// msspID passed in.
							MyselfFragment3.this.startActivity(new Intent(MyselfFragment3.this.getContext(), ManageCloudSignActivity.class)
									.putExtra("msspID", CloudSignCommonwork.userAccount).putExtra("isSlave", true));
						} else {
							MyselfFragment3.this.showToast("云签章登录失败");
							ErrorReporter.report(mLoginResult.getErrMsg());
						}
					}
				});
				CloudSignLog.log("登录认证");
			}
		}

		@Override
		public HashMap<String, String> getUserList() {
			CloudSignLog.log("获取本地用户列表");
			return SignetToolApi.getUserList(getContext()).getUserListMap();
		}

		@Override
		public void findbackEnterpriseBySignet() {
			// Lets the SDK collect the enterprise details itself; on success the flow continues
			// through onFoundBackUser.
			if (getActivity() instanceof TabActivity) {
				SignetCoreApi.useCoreFunc(new FindBackUserCallBack(MyselfFragment3.this.getContext(), FindBackType.FINDBACK_ENTERPRISE) {
					@Override
					public void onFindBackResult(FindBackUserResult mFindBackUserResult) {
						if (mFindBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) {
							MyselfFragment3.this.onFoundBackUser(mFindBackUserResult.getMsspID());
						} else {
							ErrorReporter.report(mFindBackUserResult.getErrMsg());
						}
					}
				});
				CloudSignLog.log("填写信息下证");
			}
		}

		@Override
		public SuperActivity getSuperActivity() {
			return (SuperActivity) getActivity();
		}

		@Override
		public void findbackEnterprise(String legalpersonName, String idCard, String businLicense) {
			if (getActivity() instanceof TabActivity) {
				SignetCoreApi.useCoreFunc(new FindBackUserCallBack(MyselfFragment3.this.getContext(), legalpersonName, idCard, businLicense) {
					@Override
					public void onFindBackResult(FindBackUserResult mFindBackUserResult) {
						if (mFindBackUserResult.getErrCode().equalsIgnoreCase("0x00000000")) {
							MyselfFragment3.this.onFoundBackUser(mFindBackUserResult.getMsspID());
						} else {
							ErrorReporter.report(mFindBackUserResult.getErrMsg());
						}
					}
				});
				CloudSignLog.log("企业信息下证");
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreateView registered on the same activity before the
		// fragment is torn down.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
