/*
 * Shared string keys and defaults. LocalNotificationManager writes the KEY_ values into
 * WorkManager input Data, and LocalNotificationWorker reads them back with the same constants.
 * NotificationSettings uses the channel defaults and importance names. Renaming a key changes both
 * sides together, but work queued under the old key will read that value as missing.
 */
package com.zalvovan.pushnotification.constant;

public class Constants {
	/**
	 * Appended to the package name to build the click intent action; for example, package
	 * com.example.game gives com.example.game.push.action.CLICK.
	 */
	public static final String SUFFIX_PUSH_ACTION_CLICK = ".push.action.CLICK";
	public static final String KEY_PUSH_INTENT_CLICK_LOG = "pushClickLog";
	/**
	 * Extra name under which the worker puts a non-empty executeUrl on the launcher intent.
	 */
	public static final String KEY_PUSH_INTENT_EXECUTE_URL = "pushExecuteUrl";

	public static final String KEY_CONTENT_TITLE = "title";
	public static final String KEY_CONTENT_TEXT = "alert";
	public static final String KEY_URL = "url";
	public static final String KEY_CUSTOM_CHANNEL_ID = "channelId";

	public static final String KEY_EXECUTE_URL = "executeUrl";
	public static final String KEY_EXTRAS_KEYS = "extraKeys";
	public static final String KEY_EXTRAS_PREFIX = "extras_";

	public static final String KEY_NOTIFICATION_ID = "notificationId";
	public static final String KEY_GROUP_ID = "groupId"; // Local Notification Group 기능
	public static final String KEY_GROUP_KEY = "groupKey"; // Local Notificaiton Group 기능
	public static final String KEY_BIG_CONTENT_TITLE = "big-title";
	public static final String KEY_BIG_CONTENT_TEXT = "big-alert";
	public static final String KEY_BIG_PICTURE_URL = "bigPictureUrl";
	public static final String KEY_LARGE_ICON_URL = "large-icon";
	public static final String KEY_REMOTE_TYPE = "type";

	public static final String KEY_CHARACTER_TITLE = "characterTitle";
	public static final String KEY_CHARACTER_MSG = "characterMSG";
	public static final String KEY_CHARACTER_BIG_TITLE = "characterBigTitle";
	public static final String KEY_CHARACTER_BIG_MSG = "characterBigMSG";

	/**
	 * Also a map key in NotificationSettings that marks the non-localized channel name or
	 * description. Map values equal to it are skipped when an arbitrary fallback is picked.
	 */
	public static final String DEFAULT_CHANNEL_ID = "default";
	public static final String DEFAULT_CHANNEL_NAME = "Channel";

	// Local Notification Channel Importance
	public static final String IMPORTANCE_HIGH = "high";
	/**
	 * NotificationSettings matches these importance names case-insensitively and treats any other
	 * value as high.
	 */
	public static final String IMPORTANCE_DEFAULT = "default";
	public static final String IMPORTANCE_LOW = "low";
	public static final String IMPORTANCE_MIN = "min";
}
