/*
 * Mutable holder for everything needed to show one notification. LocalNotificationWorker fills it
 * from scheduled work input and passes it to NotificationController. Text fields start as empty
 * strings rather than null, while bitmaps and intents start null.
 */
package com.zalvovan.pushnotification.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationPayload {
	public enum SendType {
		TYPE_LOCAL_PUSH, TYPE_REMOTE_PUSH
	}

	/**
	 * Base ids for notification groups. A local group is 300000000 plus the caller's groupId, so
	 * groupId 5 gives 300000005.
	 */
	public static final int DEFAULT_REMOTE_GROUP_ID = 200000;
	public static final String DEFAULT_REMOTE_GROUP_KEY = "Default";
	public static final int DEFAULT_LOCAL_GROUP_ID = 300000000;
	public static final String DEFAULT_LOCAL_GROUP_KEY = "Local";

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_ANIMATION = 2;
	public static final int TYPE_MOVIE = 3;
	public static final int TYPE_EXPANDED = 10; // 펼침형 알림

	// Remote Notification + Local Notification
	public int notificationId;
	/**
	 * These default to the remote group, and local work overrides both the id and the key.
	 */
	public int notificationGroupId = DEFAULT_REMOTE_GROUP_ID;
	public String notificationGroupKey = DEFAULT_REMOTE_GROUP_KEY;
	public String contentTitle = "";
	public String contentText = "";
	public String largeIconUrl = "";
	public String bigContentTitle = "";
	public String bigContentText = "";
	public String bigPictureUrl = "";
	public Bitmap largeIconBitmap;
	public Bitmap bigPictureBitmap;

	public int remoteType = TYPE_DEFAULT;
	public String characterTitle = "";
	public String characterMessage = "";
	public String characterBigTitle = "";
	public String characterBigMessage = "";

	/**
	 * Null when the package has no launcher activity.
	 */
	public PendingIntent clickIntent;
	public PendingIntent dismissIntent;
	public String customChannelId = "";
  
	public SendType pushSendType = SendType.TYPE_REMOTE_PUSH;
}
