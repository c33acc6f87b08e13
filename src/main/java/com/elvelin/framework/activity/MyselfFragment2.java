/*
 * Builds a seller's personal page as a fragment. On first becoming visible, and again on
 * pull-to-refresh, it fires several independent asynchronous requests whose handlers fill the
 * finance figures, order-count badges, seller name, data state and cloud-sign tile. One shared
 * progress dialog is shown before the batch, and the first handler that hides it closes it for
 * all. Taps route to other screens, and the cloud-sign tile runs a chain: server permission flag,
 * runtime permissions, client state query, then activation, an activability check, or a signing
 * login through CloudSignCommonwork with one callback object that the find-back flow also uses. A
 * broadcast receiver registered in onCreateView and removed in onDestroy reloads the data state.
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
import com.elvelin.framework.cloud_sign.ActiveCloudSignInfoActivity;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.cloud_sign.CloudSignTextActivity;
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
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceUtils;
import com.elvelin.framework.util.AmountFormatter;
import com.elvelin.framework.util.ErrorReporter;
import com.elvelin.framework.util.UserInfoStore;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.shifeng.los.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh and click listener, so one onRefresh and one onClick serve every
 * widget wired below.
 */
@SuppressLint("ResourceAsColor")
public class MyselfFragment2 extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private String tag = getClass().getSimpleName();
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private View mMyself_setting;
	// 头像上TextView
	private TextView mMyself_name;
	// 应收款
	private TextView mYShow;
	// 红包
	private TextView mRed;
	// 优惠券
	private TextView mCouPon;
	// 佣金
	private TextView mYongjin;
	private View llyt_myself_user;
	LinearLayout linear_myself_subsidies, linear_myself_revenue, linear_myself_red, llyt_sign;
	private LinearLayout lly_my_orderdfk, lly_my_orderdfh, lly_my_orderdsh, lly_my_orderygb;
	View llyt_myself_order;
	private TextView daifukuan_num, daifahuo_num, daishouhuo_num;
	private ImageView icon1;
	private TextView icon_tv1;
	LinearLayout llyt_address;
	LinearLayout llyt_password;
	private ImageView uHederphoto;// 头像

	/**
	 * Filled from the GetDataState response; the myself_bczl entry only opens when this equals
	 * "0", so while it is still empty (not yet loaded, or the request failed) that tap does
	 * nothing.
	 */
	private String IsData = "";

	/**
	 * Guards the first load in setMenuVisibility so that repeated visibility changes do not resend
	 * the whole batch of requests.
	 */
	private boolean loaded_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dt_activity_myself_sh_2, container, false);

		// The receiver is registered on the host activity and unregistered in onDestroy; this
		// action string must match the one checked in receiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.shifeng.los.ACTION_RESGIN_CLOSE");
		getActivity().registerReceiver(receiver, filter);
		// initView must run before initEvent, because initEvent dereferences the views that
		// initView looks up and would throw a NullPointerException otherwise.
		initView(contentView);
		initEvent();
		return contentView;
	}

	/**
	 * Used as a lazy loader: data is fetched the first time the fragment is shown as the visible
	 * page, not when its view is created.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			if (!loaded_data) {
				loaded_data = true;

				// Shown once for the whole batch; each handler that calls hideProgressDialog may
				// close it, so it disappears when the first of them answers.
				showProgressDialog(R.string.loading);
				getRedTask();
				getMainData();
				getUserData();
				// Only sent on first load and from the broadcast receiver; onRefresh does not
				// repeat it.
				getDataState();
				checkYqzClientServPermission();
			}
		}
	}

	/**
	 * Every target shares onClick, which dispatches on the view id; myself_bczl is wired directly
	 * in initView instead.
	 */
	private void initEvent() {
		mMyself_setting.setOnClickListener(this);
		linear_myself_subsidies.setOnClickListener(this);
		linear_myself_revenue.setOnClickListener(this);
		linear_myself_red.setOnClickListener(this);
		uHederphoto.setOnClickListener(this);
		llyt_myself_user.setOnClickListener(this);
		uHederphoto.setOnClickListener(this);
		llyt_sign.setOnClickListener(this);
		llyt_address.setOnClickListener(this);
		llyt_password.setOnClickListener(this);

		lly_my_orderdfk.setOnClickListener(this);
		lly_my_orderdfh.setOnClickListener(this);
		lly_my_orderdsh.setOnClickListener(this);
		lly_my_orderygb.setOnClickListener(this);
		llyt_myself_order.setOnClickListener(this);
	}

	private void initView(View contentView) {
		mSwipeRefreshWidget = contentView.findViewById(R.id.myself_swipe_refresh_widget);
		// The refresh spinner cycles through these four colours while a refresh is in progress.
		mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1),
				ContextCompat.getColor(getActivity(), R.color.color2),
				ContextCompat.getColor(getActivity(), R.color.color3),
				ContextCompat.getColor(getActivity(), R.color.color4));

		mSwipeRefreshWidget.setOnRefreshListener(this);
		icon1 = contentView.findViewById(R.id.icon);
		icon_tv1 = contentView.findViewById(R.id.textView1);
		uHederphoto = contentView.findViewById(R.id.usericon);
		mMyself_setting = contentView.findViewById(R.id.myself_setting);
		mMyself_name = contentView.findViewById(R.id.myself_name);
		mYShow = contentView.findViewById(R.id.yingshou);
		mRed = contentView.findViewById(R.id.redbak);
		mYongjin = contentView.findViewById(R.id.yongjin);
		mCouPon = contentView.findViewById(R.id.coupon);

		llyt_myself_user = contentView.findViewById(R.id.llyt_myself_user);

		linear_myself_subsidies = contentView.findViewById(R.id.linear_myself_subsidies);

		linear_myself_revenue = contentView.findViewById(R.id.linear_myself_revenue);

		linear_myself_red = contentView.findViewById(R.id.linear_myself_red);
		// 订单
		lly_my_orderdfk = contentView.findViewById(R.id.lly_my_orderdfk);
		lly_my_orderdfh = contentView.findViewById(R.id.lly_my_orderdfh);
		lly_my_orderdsh = contentView.findViewById(R.id.lly_my_orderdsh);
		lly_my_orderygb = contentView.findViewById(R.id.lly_my_orderygb);
		llyt_myself_order = contentView.findViewById(R.id.llyt_myself_order);
		contentView.findViewById(R.id.myself_bczl).setOnClickListener(this);

		llyt_sign = contentView.findViewById(R.id.llyt_sign);
		llyt_address = contentView.findViewById(R.id.llyt_address);
		llyt_password = contentView.findViewById(R.id.llyt_password);

		daifukuan_num = contentView.findViewById(R.id.daifukuan_num);
		daifahuo_num = contentView.findViewById(R.id.daifahuo_num);
		daishouhuo_num = contentView.findViewById(R.id.daishouhuo_num);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Before opening the user picker it writes SubmitType "1" to preferences, so the next
		// screen can read that value.
		case R.id.myself_bczl: // 本店自理
			if (!TextUtils.isEmpty(IsData) && IsData.equals("0")) {
				PreferenceUtils.getInstance().put("SubmitType", "1");
				intent = new Intent(getActivity(), SelectUserActivity.class);
				startActivity(intent);
			}
			break;
		// 头像
		case R.id.llyt_myself_user:
		// Tapping the row or the avatar both open the user screen with request code 2.
		case R.id.usericon:
			intent = new Intent(getActivity(), MyUserActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.llyt_sign:
			// hasCloudSignServPerm stays false until checkYqzClientServPermission gets a "0000"
			// reply with a true Data value, so before then a tap on the tile is ignored.
			if (hasCloudSignServPerm) {
				// The state check is wrapped in a task and only runs after the runtime permissions
				// are granted.
				checkCloudSignSysPerm(new FragmentTask<MyselfFragment2>(this) {
					@Override
					protected void runTask() {
						checkYqzClientState();
					}
				});
			}
			break;
		case R.id.llyt_address:
			startActivity(new Intent(getActivity(), AddressActivity.class));
			break;
		case R.id.llyt_password:
			startActivity(new Intent(getContext(), MySelfModifyPasswordActivity.class));
			break;
		case R.id.lly_my_orderdfk:
			intent = new Intent();
		// orderNum picks the starting tab of the order screen: 1, 2, 3 and 4 for the four badge
		// rows; the whole-order row below sends no extra.
		intent.putExtra("orderNum", 1);
			intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.lly_my_orderdfh:
			intent = new Intent();
			intent.putExtra("orderNum", 2);
			intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.lly_my_orderdsh:
			intent = new Intent();
			intent.putExtra("orderNum", 3);
			intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.llyt_myself_order:
			intent = new Intent();
			intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.lly_my_orderygb:
			intent = new Intent();
			intent.putExtra("orderNum", 4);
			intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.myself_setting:// 设置
			intent = new Intent(getActivity(), MySetActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for phone-state and camera permissions in one request; the task runs only when both are
	 * granted.
	 */
	private void checkCloudSignSysPerm(final FragmentTask<MyselfFragment2> task) {
		Acp.getInstance(getContext())
				.request(new AcpOptions.Builder()
						.setPermissions("android.permission.READ_PHONE_STATE", "android.permission.CAMERA").build(),
						new AcpListener() {
							@Override
							public void onGranted() {
								task.run();
							}

							@Override
							public void onDenied(List<String> permissions) {
								// The toast lists the denied permission names, so the user sees
								// which ones are still missing.
								showToast("应用需要" + permissions.toString() + "权限才能使用云签章");
							}
						});
    }

	@Override
	public void onRefresh() {
		getRedTask();
		getMainData();
		getUserData();
		checkYqzClientServPermission();
	}

	// GetOrderNum
	private void getMainData() {
		try {
			// Sends the GetOrderNum action to the seller URL; the handler below turns the three
			// counts into badges.
			AsyncHttpSingletonUtils.request("", "GetOrderNum", ApiConfig.SELLER_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyOrderNums(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyOrderNums(String response) throws JSONException {
							// The dialog is hidden before the null check so that it also closes
							// when the request failed.
							hideProgressDialog();
							if (response == null) {
								showToast(R.string.dataerr);
								return;
							}
							// A missing key or malformed body throws JSONException, which the
							// catch in onResponse only prints, so any badges not yet set keep
							// their old values.
							JSONObject jsonObject = new JSONObject(response);
							String StatusCode = jsonObject.getString("Code");
							if (StatusCode.equals("0000")) {
								JSONObject jsondata = new JSONObject(jsonObject.getString("Data"));
								// Badge rule: 0 hides the badge, 99 or more shows "99+", anything
								// else shows the server string. For example "5" shows 5, "99" and
								// "120" both show 99+; a non-numeric value throws
								// NumberFormatException and stops the remaining badges.
								int PayNum = Integer.valueOf(jsondata.getString("PayNum"));
								if (PayNum == 0) {
									daifukuan_num.setVisibility(View.GONE);
								} else if (PayNum >= 99) {
									daifukuan_num.setVisibility(View.VISIBLE);
									daifukuan_num.setText("99+");
								} else {
									daifukuan_num.setVisibility(View.VISIBLE);
									daifukuan_num.setText(jsondata.getString("PayNum"));
								}
								int SendNum = Integer.valueOf(jsondata.getString("SendNum"));
								if (SendNum == 0) {
									daifahuo_num.setVisibility(View.GONE);
								} else if (SendNum >= 99) {
									daifahuo_num.setVisibility(View.VISIBLE);
									daifahuo_num.setText("99+");
								} else {
									daifahuo_num.setVisibility(View.VISIBLE);
									daifahuo_num.setText(jsondata.getString("SendNum"));
								}

								int ShippedNum = Integer.valueOf(jsondata.getString("ShippedNum"));
								if (ShippedNum == 0) {
									daishouhuo_num.setVisibility(View.GONE);
								} else if (ShippedNum >= 99) {
									daishouhuo_num.setVisibility(View.VISIBLE);
									daishouhuo_num.setText("99+");
								} else {
									daishouhuo_num.setVisibility(View.VISIBLE);
									daishouhuo_num.setText(jsondata.getString("ShippedNum"));
								}
							} else {
								// Any code other than "0000" shows the server message and leaves
								// every badge unchanged.
								showToast(jsonObject.getString("Message"));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getUserData() {
		try {
			AsyncHttpSingletonUtils.request("", ApiConfig.SELLER_BASIC_INFO_ACTION, ApiConfig.SELLER_BASIC_INFO_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyUserInfo(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyUserInfo(String response)
								throws JSONException, UnsupportedEncodingException {
							// Unlike the other handlers, this one neither hides the progress
							// dialog nor shows an error: empty responses and non-"0000" codes
							// return silently.
							if (TextUtils.isEmpty(response)) {
								return;
							}

							SellerBasicInfoService.SellerBasicInfoResponse result = JsonUtils.fromJson(response,
									SellerBasicInfoService.SellerBasicInfoResponse.class);

							if (result == null || TextUtils.isEmpty(result.Code)
									|| !result.Code.equals("0000")) {
								return;
							}
							UserEntity userEntity = result.Data;
							// The user is stored before the name is shown, so other screens
							// reading UserInfoStore see the same data as this page.
							UserInfoStore.save(userEntity);
							mMyself_name.setText(userEntity.Name);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRedTask() {
		try {
			AsyncHttpSingletonUtils.request("", "GetFinance", ApiConfig.SELLER_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyFinance(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyFinance(String response) {
							// Both the dialog and the refresh spinner are stopped before checking
							// the response, so a failed refresh does not spin forever.
							hideProgressDialog();
							mSwipeRefreshWidget.setRefreshing(false);
							if (response == null) {
								showToast(R.string.dataerr);
								return;
							}
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String StatusCode = jsonObject.getString("Code");
								String Message = jsonObject.getString("Message");
								if (StatusCode.equals("0000")) {
									JSONObject jsondata = new JSONObject(jsonObject.getString("Data"));
									// Summoney and Credit are formatted by AmountFormatter with 2
									// as the precision and prefixed with the yuan sign, while
									// Discount and Coupon are shown as the server sent them.
									mYShow.setText("￥" + AmountFormatter.format(jsondata.getString("Summoney"), 2));
									mRed.setText("￥" + AmountFormatter.format(jsondata.getString("Credit"), 2));
									mYongjin.setText(jsondata.getString("Discount"));
									mCouPon.setText(jsondata.getString("Coupon"));
								} else {
									showToast(Message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	private void getDataState() {
		try {
			AsyncHttpSingletonUtils.request("", "GetDataState", ApiConfig.DATA_STATE_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyDataState(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyDataState(String response) {
							hideProgressDialog();
							mSwipeRefreshWidget.setRefreshing(false);
							if (response == null) {
								showToast(R.string.dataerr);
								return;
							}
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String StatusCode = jsonObject.getString("Code");
								String Message = jsonObject.getString("Message");
								if (StatusCode.equals("0000")) {
									JSONObject jsondata = new JSONObject(jsonObject.getString("Data"));
									// Only the IsData field is kept; it gates the myself_bczl tap
									// in onClick.
									IsData = jsondata.getString("IsData");
								} else {
									showToast(Message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the data state whenever the matching broadcast arrives, so IsData stays current
	 * after another screen changes it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.shifeng.los.ACTION_RESGIN_CLOSE")) {
				getDataState();
			}
		}
	};

	private void checkYqzClientServPermission() {
		try {
			// Shows its own dialog because it also runs from onRefresh, where no dialog was shown
			// first.
			showProgressDialog(R.string.loading);

			AsyncHttpSingletonUtils.request("", "IsYqz_Client_White", ApiConfig.YQZ_CLIENT_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyClientPermission(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyClientPermission(String response) {
							hideProgressDialog();
							if (TextUtils.isEmpty(response)) {
								showToast(R.string.dataerr);
								return;
							}

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String code = jsonObject.getString("Code");
								String msg = jsonObject.getString("Message");
								if ("0000".equals(code)) {
									// optBoolean yields false when Data is missing or not a
									// boolean, which leaves the tile disabled.
									hasCloudSignServPerm = jsonObject.optBoolean("Data");
									// The tile's icon and label reflect the flag; the disabled
									// label adds a second line of text.
									if(hasCloudSignServPerm){
										icon1.setImageResource(R.drawable.yun);
										icon_tv1.setText("云签章");
									}else {
										icon1.setImageResource(R.drawable.yunn);
										icon_tv1.setText("云签章\n敬请期待");
									}
								} else {
									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the client's cloud-sign state and branches on the integer in Data to
	 * pick the next step.
	 */
	private void checkYqzClientState() {
		try {
			showProgressDialog(R.string.loading);

			AsyncHttpSingletonUtils.request("", "Yqz_ClientUseState", ApiConfig.YQZ_CLIENT_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyClientState(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyClientState(String response) {
							hideProgressDialog();
							if (TextUtils.isEmpty(response)) {
								showToast(R.string.dataerr);
								return;
							}

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String code = jsonObject.getString("Code");
								String msg = jsonObject.getString("Message");
								if ("0000".equals(code)) {
									// A missing or non-integer Data becomes -1, which falls
									// through to the failure toast, as any value other than 0, 1
									// or 2 does.
									int clientState = jsonObject.optInt("Data", -1);
									if (clientState == 0) {
										// code 0.无客户注册或者激活
										startActivity(new Intent(getActivity(), ActiveCloudSignInfoActivity.class).putExtra(ActiveCloudSignInfoActivity.IS_APPLY, true));
									} else if (clientState == 1) {
										// code 1，注册未激活
										checkYqzClientActivable();
									} else if (clientState==2){
										// code 2，注册且激活
										if (getContext() != null) {
											// The context is checked because the response may
											// arrive after the fragment has been detached, when
											// getContext returns null.
											goCloudSign();
										}
									}else {
										showToast("状态获取失败");
									}
								} else {
									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goCloudSign() {
		// Passes false and the shared callback to CloudSignCommonwork, which then has this
		// fragment's callback for the signing flow.
		CloudSignCommonwork.verifyUser(false, cloudSignCallback);
	}

	/**
	 * The same instance is handed to verifyUser and to login in onFoundBackUser, so every
	 * cloud-sign step reports back through these methods.
	 */
	CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
		@Override
		public void onLogin(String msspID, String token) {
			// Nothing happens unless the host activity is a TabActivity, which also means no log
			// line is written.
			if (getActivity() instanceof TabActivity) {
				SignetCoreApi.useCoreFunc(new LoginCallBack(getContext(), msspID, token) {
					@Override
					public void onLoginResult(LoginResult result) {
						// The error code is compared case-insensitively with the all-zero code
						// that the signet API returns on success.
						if (result.getErrCode().equalsIgnoreCase("0x00000000")) {
							// The manage screen receives CloudSignCommonwork.userAccount as
							// msspID, not the msspID parameter of onLogin, together with isSlave
							// set to true.
							MyselfFragment2.this.startActivity(new Intent(MyselfFragment2.this.getContext(), ManageCloudSignActivity.class)
									.putExtra("msspID", CloudSignCommonwork.userAccount)
									.putExtra("isSlave",true));
						} else {
							MyselfFragment2.this.showToast("云签章登录失败");
							ErrorReporter.report(result.getErrMsg());
						}
					}
				});
				// Logged right after the login call is started, before its result arrives and
				// whatever it turns out to be.
				CloudSignLog.log("登录认证");
			}
		}

		@Override
		public HashMap<String, String> getUserList() {
			CloudSignLog.log("获取本地用户列表");
			// Returns the user list the signet tool API reads for the current context.
			return SignetToolApi.getUserList(getContext()).getUserListMap();
		}

		@Override
		public void findbackEnterpriseBySignet() {
			// As in onLogin, the find-back only starts when the host is a TabActivity.
			if (getActivity() instanceof TabActivity) {
				SignetCoreApi.useCoreFunc(
						new FindBackUserCallBack(getContext(), FindBackType.FINDBACK_ENTERPRISE) {
							@Override
							public void onFindBackResult(FindBackUserResult result) {
								if (result.getErrCode().equalsIgnoreCase("0x00000000")) {
									// A successful find-back feeds its msspID into
									// onFoundBackUser, which starts login with the same callback
									// and so leads back to onLogin.
									MyselfFragment2.this.onFoundBackUser(result.getMsspID());
								} else {
									ErrorReporter.report(result.getErrMsg());
								}
							}
						});
				CloudSignLog.log("填写信息下证");
			}
		}

		@Override
		public SuperActivity getSuperActivity() {
			// The cast throws ClassCastException if the host activity is not a SuperActivity.
			return (SuperActivity) getActivity();
		}

		@Override
		public void findbackEnterprise(String legalpersonName, String idCard, String businLicense) {
			if (getActivity() instanceof TabActivity) {
				// Same flow as findbackEnterpriseBySignet, but the enterprise is identified by
				// legal person name, ID card and business licence passed in by the caller.
				SignetCoreApi.useCoreFunc(
						new FindBackUserCallBack(getContext(), legalpersonName, idCard, businLicense) {
							@Override
							public void onFindBackResult(FindBackUserResult result) {
								if (result.getErrCode().equalsIgnoreCase("0x00000000")) {
									MyselfFragment2.this.onFoundBackUser(result.getMsspID());
								} else {
									ErrorReporter.report(result.getErrMsg());
								}
							}
						});
				CloudSignLog.log("企业信息下证");
			}
		}
	};

	/**
	 * Reached only for clientState 1. The server's boolean Data decides between the activation
	 * page and a text page that explains why activation is unavailable.
	 */
	private void checkYqzClientActivable() {
		try {
			showProgressDialog(R.string.loading);

			AsyncHttpSingletonUtils.request("", "Yqz_ClientCanJH", ApiConfig.YQZ_CLIENT_URL,
					new AsyncHttpSingletonUtils.OnResponseListener() {
						@Override
						public void onResponse(int statusCode, String response, Throwable error) {
							try {
								applyActivable(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void applyActivable(String response) {
							hideProgressDialog();
							if (TextUtils.isEmpty(response)) {
								showToast(R.string.dataerr);
								return;
							}

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String code = jsonObject.getString("Code");
								String msg = jsonObject.getString("Message");
								if ("0000".equals(code)) {

									// A missing Data counts as false, so the not-activable text
									// page opens.
									if (jsonObject.optBoolean("Data")) {
										// 可激活：进入云签章激活页面
										startActivity(new Intent(getActivity(), ActiveCloudSignInfoActivity.class));
									} else {
										// CloudSignTextActivity receives the explanation text as
										// its data extra.
										startActivity(new Intent(getActivity(), CloudSignTextActivity.class)
												.putExtra("data", getString(R.string.cloud_sign_not_activable)));
									}
								} else {
									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public entry point for the find-back callbacks; it starts a cloud-sign login for the
	 * recovered msspId.
	 */
	public void onFoundBackUser(String msspId) {
		CloudSignCommonwork.login(msspId, cloudSignCallback);
	}

	/**
	 * Package-private and false by default; it is set only in applyClientPermission and read in
	 * onClick.
	 */
	boolean hasCloudSignServPerm;

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreateView; it is done before super.onDestroy while
        // getActivity still returns the host.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
