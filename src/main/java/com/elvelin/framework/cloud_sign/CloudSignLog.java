/*
 * Each cloud-sign backend action is one static call. The call builds a params map, serialises it
 * to JSON and posts it with the action name through AsyncHttpSingletonUtils. The answer must be a
 * JSON object whose Code is "0000"; otherwise its Message goes to the task as an error. When Code
 * is "0000", Data is read into the call's type and delivered. The task's start() runs before the
 * request, so its loading dialog stays up until deliverResult or deliverError takes it down.
 */
package com.elvelin.framework.cloud_sign;

import android.util.Base64;
import android.util.Log;

import com.elvelin.framework.base.LoadingTask;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignActiveInfoRes2;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthTypesRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetEpInfoRes;
import com.elvelin.framework.cloud_sign.Bean.CloudSignRes;
import com.elvelin.framework.cloud_sign.Bean.UploadImageBean;
import com.elvelin.framework.cloud_sign.Bean.UserApplicationInfo;
import com.elvelin.framework.common.ApiConfig;
import com.elvelin.framework.common.CommonHelper;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.shifeng.los.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud-sign module's backend calls, and its event log. Each call posts its action to the
 * cloud-sign URL and hands the answer's Data, or the server's Message, to the task it was given.
 */
public class CloudSignLog {
	private static final String TAG = "CloudSignLog";

	public static void log(String event) {
		Log.i(TAG, event);
	}

	public static void agreeProtocol(LoadingTask<Boolean> task) {
		post("AgreeProtocol", null, Boolean.class, task);
	}

	/** -1: no permission, 0: not activated, 1: activated. */
	public static void queryCloudSignStatus(LoadingTask<Integer> task) {
		post("GetCloudSignState", null, Integer.class, task);
	}

	public static void signOrder(String orderNo, int state, LoadingTask<Boolean> task) {
		post("SignOrder", params("orderNo", orderNo, "state", state), Boolean.class, task);
	}

	public static void requestLoginToken(LoadingTask<String> task) {
		post("GetLoginToken", null, String.class, task);
	}

	public static void queryUserId(boolean isFirst, LoadingTask<String> task) {
		post("GetUserId", params("isFirst", isFirst), String.class, task);
	}

	public static void queryEnterpriseInfo(LoadingTask<CloudSignGetEpInfoRes.Data> task) {
		post("GetEnterpriseInfo", null, CloudSignGetEpInfoRes.Data.class, task);
	}

	public static void requestFaceVerify(String image, int type, LoadingTask<CloudSignFaceResData> task) {
		post("FaceVerify", params("image", image, "type", type), CloudSignFaceResData.class, task);
	}

	public static void fetchAuthTypes(LoadingTask<List<CloudSignAuthTypesRes.AuthType>> task) {
		// A TypeToken keeps the list's element type, which List.class would lose, so Gson builds
		// AuthType objects rather than maps.
		post("GetAuthTypes", null, new TypeToken<List<CloudSignAuthTypesRes.AuthType>>() {}.getType(), task);
	}

	public static void fetchActiveInfo(LoadingTask<CloudSignActiveInfoRes.Data> task) {
		post("GetActiveInfo", null, CloudSignActiveInfoRes.Data.class, task);
	}

	public static void fetchSlaveInfo(String phone, LoadingTask<CloudSignActiveInfoRes2.Data> task) {
		post("GetSlaveInfo", params("phone", phone), CloudSignActiveInfoRes2.Data.class, task);
	}

	public static void submitUserInfo(boolean isMaster, UserApplicationInfo info, LoadingTask<Object> task) {
		post("SubmitUserInfo", params("isMaster", isMaster, "name", info.name, "id", info.id, "phone", info.phone,
				"type", info.type, "typeName", info.typeName), Object.class, task);
	}

	/** Uploads the photos taken here; one without a local path is already on the server. */
	public static void submitCardImages(boolean isMaster, UploadImageBean[] images, LoadingTask<Object> task) {
		List<Map<String, Object>> list = new ArrayList<>();
		try {
			for (UploadImageBean image : images) {
				String data = image.path == null ? null
						: Base64.encodeToString(Files.readAllBytes(new File(image.path).toPath()), Base64.NO_WRAP);
				list.add(params("style", image.style, "phone", image.phone, "data", data));
			}
		} catch (IOException e) {
			// An unreadable file fails the whole submission before task.start(), so no request is
			// made and no dialog is shown.
			task.deliverError("读取证件照片失败");
			return;
		}
		post("SubmitCardImages", params("isMaster", isMaster, "images", list), Object.class, task);
	}

	public static void submitFaceImage(boolean isMaster, String image, int type, LoadingTask<CloudSignFaceResData> task) {
		post("SubmitFaceImage", params("isMaster", isMaster, "image", image, "type", type), CloudSignFaceResData.class, task);
	}

	public static void saveActivationStatus(boolean isMaster, LoadingTask<CloudSignRes.CloudSignResData> task) {
		post("SaveActivationStatus", params("isMaster", isMaster), CloudSignRes.CloudSignResData.class, task);
	}

	public static void fetchAuthList(LoadingTask<List<CloudSignAuthListRes.Auth>> task) {
		post("GetAuthList", null, new TypeToken<List<CloudSignAuthListRes.Auth>>() {}.getType(), task);
	}

	public static void removeAuth(String phone, LoadingTask<Boolean> task) {
		post("RemoveAuth", params("phone", phone), Boolean.class, task);
	}

	/**
	 * Takes alternating keys and values: ("phone", p) gives {phone=p}. An odd count throws at the
	 * last key, a non-String key throws ClassCastException, and a repeated key keeps its later
	 * value.
	 */
	private static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static <T> void post(final String action, Map<String, Object> params, final Type type, final LoadingTask<T> task) {
		task.start();
		// Null params send an empty params string instead of serialised JSON.
		AsyncHttpSingletonUtils.request(params == null ? "" : JsonUtils.toJson(params), action, ApiConfig.CLOUD_SIGN_URL,
				new AsyncHttpSingletonUtils.OnResponseListener() {
					@Override
					public void onResponse(int statusCode, String response, Throwable error) {
						T data;
						try {
							JsonObject json = JsonParser.parseString(response).getAsJsonObject();
							// A Code or Message missing from the object makes get return null, and
							// the call then throws into the catch.
							if (!"0000".equals(json.get("Code").getAsString())) {
								task.deliverError(json.get("Message").getAsString());
								return;
							}
							// Data is written back to text and parsed into the target type. A
							// missing Data becomes the text "null", which Gson turns into a null
							// result that is delivered as a success.
							data = JsonUtils.fromJson(String.valueOf(json.get("Data")), type);
						} catch (RuntimeException e) {
							log(action + " failed: " + e);
							task.deliverError(CommonHelper.getContext().getString(R.string.dataerr));
							return;
						}
						// Delivery sits outside the try, so an exception from the task's own
						// onResult is not reported as dataerr.
						task.deliverResult(data);
					}
				});
	}
}
