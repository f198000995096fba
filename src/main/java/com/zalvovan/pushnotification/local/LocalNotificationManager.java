package com.zalvovan.pushnotification.local;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalvovan.pushnotification.constant.Constants;
import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.util.DLog;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 로컬 푸시 예약을 관리하는 클래스
 */
public class LocalNotificationManager {

	/**
	 * Work is tracked three ways: the common tag for cancel-all, a unique work name per
	 * notificationId for single cancels, and a tag per caller groupId.
	 */
	private static final String TAG = "LocalPushNotification";
	private static final String TAG_MAIN_WORK = "CPP-Local-Notification"; // 공통 태그
	private static final String TAG_PREFIX_WORK = "CPP-Local-"; // 푸시별 태그 (notificationId가 붙는다)
	private static final String TAG_PREFIX_GROUP = "CPP-Local-Group-"; // 예약한 그룹별 태그 (groupId가 붙는다)

	/**
	 * Negative error codes let them share the return value with positive notification ids.
	 */
	static final int ERR_SECONDS = -1;
	static final int ERR_GROUP_ID = -2;
	static final int ERR_CONTENT = -4;

	private static LocalNotificationManager INSTANCE;

	private LocalNotificationManager() {
	}

	public static synchronized LocalNotificationManager getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new LocalNotificationManager();
		}
		return INSTANCE;
	}

	/**
	 * 로컬 푸시를 예약한다.
	 *
	 * @param content                 내용
	 * @param title                   타이틀
	 * @param groupId                 예약 묶음 id
	 * @param seconds                 푸시 전송 지연 시간
	 * @param executeUrl              푸시 클릭 시 전달되는 데이터
	 * @param bigPicturePushImageUrl  푸시 이미지 url
	 * @param extrasKeys              푸시 클릭 시 Intent extras로 전달되는 JSON (String)
	 * @param largeIconImageUrl       small icon 대신 보일 large icon url
	 * @param bigText                 펼침형 본문 텍스트 내용
	 * @param bigTitle                펼침형 알림 본문 타이틀 내용
	 * @param customChannelId         커스텀 채널을 사용하는 경우 지정할 채널 아이디
	 * @param context                 context
	 * @return                        결과 값 (notificationId, error code)
	 */
	public int setLocalNotification(@NotNull String content, @NotNull String title,
								@IntRange(from = 0) int groupId, int seconds, @NotNull String executeUrl,
								@NotNull String bigPicturePushImageUrl, @NotNull String extrasKeys, @NotNull String largeIconImageUrl,
								@NotNull String bigText, @NotNull String bigTitle, @NotNull String customChannelId, @NotNull final Context context) {
		// Returns the new notificationId on success, or an ERR_ code when validation fails. Checks
		// run in this order: seconds, then groupId, then content.

		DLog.d("Call setLocalNotification ----------" + "\n" +
				"message: " + content + "\n" +
				"title: " + title + "\n" +
				"groupId: " + groupId + "\n" +
				"delaySeconds: " + seconds + "\n" +
				"executeUrl: " + executeUrl + "\n" +
				"attachmentUrl: " + bigPicturePushImageUrl + "\n" +
				"extra: " + extrasKeys + "\n" +
				"largeIconUrl: " + largeIconImageUrl + "\n" +
				"bigContentText: " + bigText + "\n" +
				"bigContentTitle: " + bigTitle + "\n" +
				"customChannelId: " + customChannelId + "\n" +
				"----------");

		// delay
		if (seconds <= 0) {
			Log.d(TAG, "seconds must be greater than 0");
			return ERR_SECONDS;
		}

		// 해당 알림의 groupId
		if (groupId < 0) {
			Log.d(TAG, "groupId must be equal to or greater than 0");
			return ERR_GROUP_ID;
		}

		// content
		if (content.isEmpty()) {
			Log.d(TAG, "payload.content is empty");
			return ERR_CONTENT;
		}

		// The group key and group id below use the offset id, but the work tag uses the raw caller
		// groupId.
		int notificationId = NotificationUtils.getNotificationId(context.getApplicationContext());
		int notificationGroupId = NotificationPayload.DEFAULT_LOCAL_GROUP_ID + groupId;

		Data workData = new Data.Builder()
								.putInt(Constants.KEY_NOTIFICATION_ID, notificationId)
								.putInt(Constants.KEY_GROUP_ID, notificationGroupId)
				.putString(Constants.KEY_GROUP_KEY, TAG_PREFIX_WORK + notificationGroupId)
								.putString(Constants.KEY_CONTENT_TITLE, title)
								.putString(Constants.KEY_CONTENT_TEXT, content)
								.putString(Constants.KEY_LARGE_ICON_URL, largeIconImageUrl)
								.putString(Constants.KEY_BIG_CONTENT_TITLE, bigTitle)
								.putString(Constants.KEY_BIG_CONTENT_TEXT, bigText)
								.putString(Constants.KEY_BIG_PICTURE_URL, bigPicturePushImageUrl)
								.putString(Constants.KEY_EXECUTE_URL, executeUrl)
								.putString(Constants.KEY_EXTRAS_KEYS, extrasKeys)
								.putString(Constants.KEY_CUSTOM_CHANNEL_ID, customChannelId)
								.build();

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
											 .setInputData(workData)
											 .setInitialDelay(seconds, TimeUnit.SECONDS) // 정한 초 이후 동작한다.
											 .addTag(TAG_MAIN_WORK)
											 .addTag(TAG_PREFIX_GROUP + groupId) // work 에 group id 지정
											 .build();

		// notificationId 로 UNIQUE 하게 예약 관리
		WorkManager workManager = WorkManager.getInstance(context);
		// With APPEND, a second request under the same notificationId runs after the first instead
		// of replacing it.
		workManager.enqueueUniqueWork(TAG_PREFIX_WORK + notificationId, ExistingWorkPolicy.APPEND, request);

		DLog.d("LocalNotification scheduled - notificationId: " + notificationId);
		return notificationId;
	}

	/**
	 * 로컬 푸시을 취소한다
	 *
	 * @param context       context
	 * @param notificationID 로컬 푸시 ID
	 * @return              취소 요청 여부
	 */
	public boolean cancelLocalNotification(@NotNull final Context context, int notificationID) {
		DLog.d("cancelNotification - notificationID: " + notificationID);

		// Ids of zero or less are rejected without calling WorkManager.
		if (notificationID <= 0) {
			Log.d(TAG, "notificationID must be greater than 0.");
			return false;
		}

		WorkManager workManager = WorkManager.getInstance(context);
		// Returns true once cancellation is requested, even if no such work exists.
		workManager.cancelUniqueWork(TAG_PREFIX_WORK + notificationID);
		// Note: 이미 예약된 WorkRequest가 없는 경우 에러가 발생하지는 않는다.

		return true;
	}

	/**
	 * 로컬 푸시를 모두 취소한다.
	 *
	 * @param context context
	 */
	public void cancelAllLocalNotifications(@NotNull final Context context) {
		WorkManager workManager = WorkManager.getInstance(context);
		// Cancels only work tagged TAG_MAIN_WORK; notifications that are already shown are not
		// removed.
		workManager.cancelAllWorkByTag(TAG_MAIN_WORK);
	}
}
