/*
 * Runs when a scheduled local notification's delay ends. If the app is in the foreground and
 * CPPNativeShredPref does not allow foreground local pushes, it shows nothing. Otherwise it
 * rebuilds a NotificationPayload from the work input written by LocalNotificationManager and
 * attaches a click PendingIntent that relaunches the launcher activity with the configured extras.
 * It then hands the payload to NotificationController.
 */
package com.zalvovan.pushnotification.local;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalvovan.pushnotification.constant.Constants;
import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationWorker extends Worker {
	private static final String TAG = "LocalNotificationWorker";
	public LocalNotificationWorker(@NotNull Context context, @NotNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Reports success on both the skipped and shown paths, so WorkManager does not retry. A
	 * notification suppressed in the foreground is dropped, not delayed.
	 */
	@NotNull
	@Override
	public Result doWork() {
		boolean isForegroundNotification = NotificationUtils.isAppForeground(getApplicationContext());
		boolean isAllowForegroundLocalPush = CPPNativeShredPref.getInstance().isAllowForegroundLocalPush();

		if (isForegroundNotification && !isAllowForegroundLocalPush) { // 게임이 foregrund 상태라면 표시하지 않는다.
			Log.d(TAG, "Foreground local notification is NOT allowed");
			return Result.success();
		}

		Data data = getInputData();
		NotificationPayload notificationPayload = makePayloadFromInputData(getApplicationContext(), data);
		DLog.d("doWork - notificationPayload: " + notificationPayload);

		NotificationController notificationController = new NotificationController();
		notificationController.showNotification(getApplicationContext(), notificationPayload);

		return Result.success();
	}

	/**
	 * Reads the keys LocalNotificationManager writes; a missing notificationId becomes 0 and a
	 * missing group id becomes the local base. Bitmaps, remoteType and the character fields keep
	 * their defaults.
	 */
	private NotificationPayload makePayloadFromInputData(final Context context, Data inputData) {
		String executeUrl = Utils.optString(inputData.getString(Constants.KEY_EXECUTE_URL));
		// Kept below 100000000 so the int cast cannot overflow; for example, 1700000123456 ms
		// gives 123456. All click intents share one action, so the request code is what keeps
		// PendingIntent.getActivity from matching another notification's intent. Two workers in
		// the same millisecond, or exactly 100000000 ms apart, still collide.
		int requestCode = (int) (System.currentTimeMillis() % 100_000_000);
		String extrasKeysJson = Utils.optString(inputData.getString(Constants.KEY_EXTRAS_KEYS));
		NotificationPayload notificationPayload = new NotificationPayload();
		notificationPayload.notificationId = inputData.getInt(Constants.KEY_NOTIFICATION_ID, 0);
		notificationPayload.notificationGroupId = inputData.getInt(Constants.KEY_GROUP_ID, NotificationPayload.DEFAULT_LOCAL_GROUP_ID);
		notificationPayload.notificationGroupKey = Utils.optString(inputData.getString(Constants.KEY_GROUP_KEY), NotificationPayload.DEFAULT_LOCAL_GROUP_KEY);

		notificationPayload.contentTitle = Utils.optString(inputData.getString(Constants.KEY_CONTENT_TITLE), Utils.getApplicationLabel(context));
		notificationPayload.contentText = Utils.optString(inputData.getString(Constants.KEY_CONTENT_TEXT));
		notificationPayload.largeIconUrl = Utils.optString(inputData.getString(Constants.KEY_LARGE_ICON_URL));
		notificationPayload.bigContentTitle = Utils.optString(inputData.getString(Constants.KEY_BIG_CONTENT_TITLE));
		notificationPayload.bigContentText = Utils.optString(inputData.getString(Constants.KEY_BIG_CONTENT_TEXT));
		notificationPayload.bigPictureUrl = Utils.optString(inputData.getString(Constants.KEY_BIG_PICTURE_URL));

		notificationPayload.clickIntent = getNotificationClickIntent(context, executeUrl, requestCode, extrasKeysJson);
		notificationPayload.pushSendType = NotificationPayload.SendType.TYPE_LOCAL_PUSH;

		// Custom Channel
		notificationPayload.customChannelId = Utils.optString(inputData.getString(Constants.KEY_CUSTOM_CHANNEL_ID));

		return notificationPayload;
	}

	/**
	 * Returns null when the package has no launcher activity, leaving the payload without a click
	 * action.
	 */
	private PendingIntent getNotificationClickIntent(final Context context, String executeUrl, int requestCode, String extrasKeysJson) {
		// 단말의 런처 액티비티를 호출하도록 Intent 생성
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		if (intent != null) {
			// NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP
			// reuses the launcher activity when it is already on top instead of stacking a copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// extras로 전달될 데이터가 있는 경우
			if (!extrasKeysJson.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(extrasKeysJson);
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();

						// Each value is stored as a string extra via optString, so numbers or
						// nested objects arrive as text.
						intent.putExtra(key, jsonObject.optString(key));
					}
				} catch (JSONException e) {
					// Malformed extras JSON adds no extras, but the intent is still returned with
					// executeUrl and the action.
					e.printStackTrace();
				}
			}

			// Notification 클릭 시 동작이 필요한 executeUrl
			if(!executeUrl.isEmpty()) {
				intent.putExtra(Constants.KEY_PUSH_INTENT_EXECUTE_URL, executeUrl);
			}

			// Click Intent에 Action 명을 정의
			String clickActionName = context.getPackageName() + Constants.SUFFIX_PUSH_ACTION_CLICK;
			// A fixed action per package lets the launched activity tell a notification click from
			// a normal launch.
			intent.setAction(clickActionName);

			return PendingIntent.getActivity(context, requestCode, intent, NotificationUtils.getUpdateCurrentFlag());
		} else {
			return null;
		}
	}
}
