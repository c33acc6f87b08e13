/*
 * Static helpers for the cloud-signing flow: user check, login, face verification, enterprise
 * lookup, and opening PDFs. verifyUser gets a user id, then routeByUserList either logs in, when
 * the id is in the callback's user list, or fetches enterprise info. fetchEnterpriseInfo queries
 * that info directly or first runs faceVerify. faceVerify chains the SDK liveness check into a
 * face-verify request. Results pass through LoadingTask callbacks, several of which forward
 * onSuccess to onResult. The PDF helpers ask for storage permission and cache each file under the
 * app cache dir, keyed by URL. They download the file when it is missing, then open it according
 * to openFlag.
 */
package com.elvelin.framework.cloud_sign;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.callback.LiveCheckCallBack;

import com.elvelin.framework.base.FragmentTask;
import com.elvelin.framework.base.LoadingTask;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetEpInfoRes;
import com.elvelin.framework.util.AmountFormatter;
import com.elvelin.framework.util.ErrorReporter;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.shifeng.los.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class CloudSignCommonwork {
	/**
	 * The caller supplies the activity that hosts the loading tasks, the known user ids, and the
	 * handlers that receive login and enterprise-recovery results.
	 */
	public interface CloudSignCallback {
		SuperActivity getSuperActivity();

		HashMap<String, String> getUserList();

		void onLogin(String msspID, String token);

		void findbackEnterprise(String legalpersonName, String idCard, String businLicense);

		void findbackEnterpriseBySignet();
	}


	/**
	 * Overwritten by every login call, so the last msspID logged in wins across all screens.
	 */
	public static String userAccount;

	public static void login(final String msspID,final CloudSignCallback callback) {
		// Set before the token request, so userAccount changes even if the request fails.
		userAccount = msspID;
		// onSuccess forwards to onResult, so the callback receives both the msspID and the token.
		CloudSignLog.requestLoginToken(new LoadingTask<String>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
			@Override
			protected void onSuccess(String token) {
				this.onResult(token);
			}

			@Override
			protected void onResult(String token) {
				callback.onLogin(msspID, token);
			}
		});
	}

	public static void verifyUser(final boolean isCheckFace, final CloudSignCallback callback) {
		// The flag passed to queryUserId is always false here.
		boolean isFirstCheckUser = false;
		CloudSignLog.queryUserId(isFirstCheckUser, new LoadingTask<String>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
			@Override
			protected void onSuccess(String response) {
				this.onResult(response);
			}

			@Override
			protected void onResult(String userId) {
				routeByUserList(userId, callback, isCheckFace);
			}
		});
	}

	public static void routeByUserList(String userId, CloudSignCallback callback, boolean isCheckFace) {
		// An empty or null userId ends the flow with no callback. A null or empty list, or an id
		// not among its keys, leads to the enterprise lookup. Example: list {"u1": …} with id "u1"
		// logs in, while id "u2" fetches enterprise info.
		if (!TextUtils.isEmpty(userId)) {
			HashMap<String, String> userList = callback.getUserList();
			if (userList == null || userList.size() == 0) {
				fetchEnterpriseInfo(callback, isCheckFace);
			} else if (!userList.containsKey(userId)) {
				fetchEnterpriseInfo(callback, isCheckFace);
			} else {
				login(userId, callback);
			}
		}
	}


	public static void checkLiveness(final LoadingTask<String> task) {
		// Without an activity the SDK check cannot start, so the task is left with neither result
		// nor error.
		if (task.getActivity() == null) {
			return;
		}
		SignetCoreApi.useCoreFunc(new LiveCheckCallBack(task.getActivity(), 3) {
			@Override
			public void onLiveCheckResult(LiveCheckResult liveCheckResult) {
				// Only this error code counts as success. A success carrying an empty face image
				// delivers nothing to the task.
				if ("0x00000000".equals(liveCheckResult.getErrCode())) {
					String base64ImgFace = liveCheckResult.getBestFace();
					if (!TextUtils.isEmpty(base64ImgFace)) {
						task.deliverResult(base64ImgFace);
					}
				} else {
					task.deliverError(liveCheckResult.getErrMsg());
				}
			}
		});
		// Logged as soon as the check starts, before any result arrives.
		CloudSignLog.log("活体检测");
	}

	public static void runWithPhoneAndCameraPermission(Context context, final FragmentTask task) {
		// The task runs only when both phone-state and camera are granted; otherwise the denied
		// permissions are reported.
		Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA).build(), new AcpListener() {
			@Override
			public void onGranted() {
				task.run();
			}

			@Override
			public void onDenied(List<String> list) {
				ErrorReporter.report("应用需要" + list.toString() + "权限才能使用云签章");
			}
		});
	}

	private static void fetchEnterpriseInfo(final CloudSignCallback callback, final boolean isCheckFace) {
		// true skips face verification and queries enterprise info straight away; false runs
		// faceVerify first and queries only when its result is true.
		if (isCheckFace) {
			CloudSignLog.queryEnterpriseInfo(new LoadingTask<CloudSignGetEpInfoRes.Data>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
				@Override
				protected void onSuccess(CloudSignGetEpInfoRes.Data data) {
					callback.findbackEnterprise(data.name, data.idCardNumber, data.enterpriseorg);
				}
			});
		} else {
			faceVerify(new LoadingTask<CloudSignFaceResData>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
				@Override
				protected void onSuccess(CloudSignFaceResData response) {
					// A false result ends the flow silently.
					if (response.result) {
						CloudSignLog.queryEnterpriseInfo(new LoadingTask<CloudSignGetEpInfoRes.Data>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
							@Override
							protected void onSuccess(CloudSignGetEpInfoRes.Data data) {
								callback.findbackEnterprise(data.name, data.idCardNumber, data.enterpriseorg);
							}
						});
					}
				}
			});
		}
	}


	public static void faceVerify(final LoadingTask<CloudSignFaceResData> task) {
		// No loading message is given for the liveness step; the outer task carries the request
		// that follows.
		checkLiveness(new LoadingTask<String>(task.getActivity(), null) {
			@Override
			protected void onSuccess(String res) {
				this.onResult(res);
			}

			@Override
			protected void onResult(String base64ImgFace) {
				// The base64 face from the liveness check goes to the verify request, whose
				// response goes to the caller's task.
				CloudSignLog.requestFaceVerify(base64ImgFace, 2, task);
			}
		});
	}

	public static void openPdf(SuperActivity activity, String url) {
		// A null orderNo later selects PdfActivity rather than CloudSignPdfActivity.
		openPdfWithPermission(activity, url, null, 0);
	}

	public static void openPdfWithPermission(final SuperActivity activity, final String url, final String orderNo, final int orderType) {
		Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
			@Override
			public void onGranted() {
				// Choice clicks remember the selected index; the confirm button (negative "which") starts the download
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					// Starts at 0 to match the item checked by default. The chosen index becomes
					// openFlag: 0 opens in-app, 1 shows the path, 2 uses an external app.
					int selected = 0;
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which >= 0){
							selected = which;
						}else{
							downloadPdf(activity, url, selected, orderNo, orderType, new PdfDownloadCallback(activity));
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("选择打开方式")
						.setSingleChoiceItems(new String[]{"直接打开(无盖章)", "显示PDF路径", "第三方软件打开(盖章)"},0,listener)
						.setPositiveButton(R.string.confirm, listener)
						.setNegativeButton(R.string.cancel,null);
				builder.show();
			}

			@Override
			public void onDenied(List<String> list) {
				ErrorReporter.report("应用需要" + list.toString() + "权限才能使用签收功能");
			}
		});
	}

	/**
	 * The same as downloadPdf, but only after write-storage permission is granted.
	 */
	public static void downloadAndOpenPdf(final Activity activity, final String url, final int openFlag, final String orderNo, final int orderType, final FileDownloadCallback callback) {
		Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
			@Override
			public void onGranted() {
				downloadPdf(activity, url, openFlag, orderNo, orderType, callback);
			}

			@Override
			public void onDenied(List<String> list) {
				ErrorReporter.report("应用需要" + list.toString() + "权限才能使用此功能");
			}
		});
	}

	public static void downloadPdf(final Activity activity, final String url, final int openFlag, final String orderNo, final int orderType, final FileDownloadCallback callback) {
		// The download finishes asynchronously. The weak reference keeps it from holding the
		// activity, and opening is skipped if the activity is gone by then.
		final WeakReference<Activity> wrActivity = new WeakReference<>(activity);
		try {
			// The file name comes from the URL, so the same URL always maps to the same cached
			// file. A second request for it opens the cached copy without downloading again.
			String fileName = AmountFormatter.format(url);
			final File file = new File(activity.getCacheDir(), fileName + ".pdf");
			if (file.exists()) {
				// On a cache hit the callback gets no events at all.
				openPdfFile(wrActivity.get(), file, openFlag, orderNo, orderType);
			} else {
				downloadFile(url, file, new FileDownloadCallback() {
					@Override
					public void onStart() {
						if(callback != null) callback.onStart();
					}

					@Override
					public void onProgress(int progress, long networkSpeed) {
						if(callback != null) callback.onProgress(progress, networkSpeed);
					}

					@Override
					public void onFailure() {
						if(callback != null) callback.onFailure();
					}

					@Override
					public void onDone() {
						// The caller hears onDone before the file is opened.
						if(callback != null) callback.onDone();
						if(wrActivity.get() != null) {
							openPdfFile(wrActivity.get(), file, openFlag, orderNo, orderType);
						}
					}
				});
			}
		} catch (Exception e) {
			// Errors from naming or opening the file are printed and swallowed; the callback is
			// not told.
			e.printStackTrace();
		}
	}

	// openFlag: 0 or 10 opens the in-app viewer (10 also finishes the caller), 1 shows the file path, otherwise an external app
	private static void openPdfFile(Activity activity, File file, int openFlag, String orderNo, int orderType) {
		if (openFlag == 0 || openFlag ==10) {

			// The in-app viewer gets the file path, a fixed title, orderNo and signType. orderNo
			// decides which viewer activity starts.
			activity.startActivity(new Intent(activity, orderNo == null ? PdfActivity.class : CloudSignPdfActivity.class).putExtra("data", file.getAbsolutePath())
					.putExtra("title", "授权函件").putExtra("orderNo", orderNo).putExtra("signType",orderType));
			if(openFlag == 10){
				activity.finish();
			}
		} else if(openFlag == 1) {
			new AlertDialog.Builder(activity).setTitle("授权函件PDF路径")
					.setMessage(file.getAbsolutePath())
					.setPositiveButton(R.string.confirm, null)
					.show();
		}else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// FileProvider.getUriForFile throws IllegalArgumentException when no provider with
			// this authority (package name + ".fileprovider") covers the file.
			String authority = activity.getPackageName() + ".fileprovider";
			Uri uri=FileProvider.getUriForFile(activity, authority, file);
			intent.setDataAndType(uri, "application/pdf");
			// MATCH_ALL counts every handler. None means an error report, one means it launches
			// directly, and more means a chooser.
			List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
			if (resInfo == null || resInfo.size() == 0) {
				ErrorReporter.report("没有找到可以阅读PDF的APP");
				return;
			}
			if (resInfo.size() == 1) {
				activity.startActivity(intent);
			} else {
				intent = Intent.createChooser(intent, "选择阅读PDF的APP");
				activity.startActivity(intent);
			}
		}
	}

	static void downloadFile(String url, File file, FileDownloadCallback fileCallback) {
		// All downloads here go through okhttpfinal's HttpRequest, which reports progress to
		// fileCallback.
		HttpRequest.download(url, file, fileCallback);
	}
}
