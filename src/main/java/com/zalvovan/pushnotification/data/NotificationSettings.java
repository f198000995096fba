/*
 * Holds per-channel notification options and turns them into platform values. The importance
 * string maps to both a channel importance and a pre-channel priority, and color strings become
 * color ints. The channel name and description are chosen from language-keyed maps using the
 * language from CPPNativeShredPref's common log data. toJsonObject and toString serialize the same
 * fields.
 */
package com.zalvovan.pushnotification.data;

import static com.zalvovan.pushnotification.constant.Constants.IMPORTANCE_DEFAULT;
import static com.zalvovan.pushnotification.constant.Constants.IMPORTANCE_HIGH;
import static com.zalvovan.pushnotification.constant.Constants.IMPORTANCE_LOW;
import static com.zalvovan.pushnotification.constant.Constants.IMPORTANCE_MIN;

import android.app.NotificationManager;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.zalvovan.pushnotification.constant.Constants;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings {
	public String channelId = "";
	public HashMap<String, String> channelNameMap = new HashMap<>();
	public HashMap<String, String> channelDescriptionMap = new HashMap<>();
	public String defaultLanguage = "en";
	public boolean showBadge = true;
	public String importance = IMPORTANCE_HIGH;
	public String notificationIconColor = "";
	public String groupNotificationIconColor = "";

	/**
	 * Unknown or misspelled importance strings fall back to IMPORTANCE_HIGH, matching
	 * getPriority's fallback to PRIORITY_MAX.
	 */
	public int getImportance() {
		if (importance.equalsIgnoreCase(IMPORTANCE_HIGH)) {
			return NotificationManager.IMPORTANCE_HIGH;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_DEFAULT)) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_LOW)) {
			return NotificationManager.IMPORTANCE_LOW;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_MIN)) {
			return NotificationManager.IMPORTANCE_MIN;
		} else {
			return NotificationManager.IMPORTANCE_HIGH;
		}
	}

	/**
	 * Mirrors getImportance for the notification priority, so high maps to PRIORITY_MAX rather
	 * than PRIORITY_HIGH.
	 */
	public int getPriority() {
		if (importance.equalsIgnoreCase(IMPORTANCE_HIGH)) {
			return NotificationCompat.PRIORITY_MAX;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_DEFAULT)) {
			return NotificationCompat.PRIORITY_DEFAULT;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_LOW)) {
			return NotificationCompat.PRIORITY_LOW;
		} else if (importance.equalsIgnoreCase(IMPORTANCE_MIN)) {
			return NotificationCompat.PRIORITY_MIN;
		} else {
			return NotificationCompat.PRIORITY_MAX;
		}
	}

	/**
	 * With localization on, tries the device language, then defaultLanguage, then en, then any
	 * value not equal to default. For example, {en:Alerts, fr:Alertes} with device language de and
	 * defaultLanguage fr gives Alertes. Without localization only the default key is read, and
	 * Channel is the last fallback.
	 */
	public String getChannelNameByDeviceLanguage() {
		String channelName = null;

		if (getUseLocalizationInLocalChannelName()) {
			// 다국어 지원 채널 이름
			CommonLogData logData = CPPNativeShredPref.getInstance().getCommonLogData();
			String deviceLanguage = logData.getLanguage();
			channelName = channelNameMap.get(deviceLanguage);

			if (channelName == null) {
				channelName = channelNameMap.get(defaultLanguage);
			}

			if (channelName == null) {
				channelName = channelNameMap.get(Locale.ENGLISH.getLanguage());
			}

			// The map does not define its iteration order, so when several values remain, which
			// one is chosen is not fixed.
			if (channelName == null) {
				Collection<String> names =	channelNameMap.values();
				for (String name:names) {
					if (name.equals(Constants.DEFAULT_CHANNEL_ID)) {
						continue;
					}
					channelName = name;
					break;
				}
			}
		} else {
			channelName = channelNameMap.get(Constants.DEFAULT_CHANNEL_ID);
		}

		if (channelName == null) {
			channelName = Constants.DEFAULT_CHANNEL_NAME;
		}

		return channelName;
	}

	/**
	 * Resolves the same way as the channel name but from channelDescriptionMap, ending with an
	 * empty string instead of a default text.
	 */
	public String getChannelDescriptionByDeviceLanguage() {
		String channelDescription = null;

		if (getUseLocalizationInLocalChannelDescription()) {
			// 다국어 지원 채널 설명
			CommonLogData logData = CPPNativeShredPref.getInstance().getCommonLogData();
			String deviceLanguage = logData.getLanguage();
			channelDescription = channelDescriptionMap.get(deviceLanguage);

			if (channelDescription == null) {
				channelDescription = channelDescriptionMap.get(defaultLanguage);
			}

			if (channelDescription == null) {
				channelDescription = channelDescriptionMap.get(Locale.ENGLISH.getLanguage());
			}

			if (channelDescription == null) {
				Collection<String> descriptions =	channelDescriptionMap.values();
				for (String description:descriptions) {
					if (description.equals(Constants.DEFAULT_CHANNEL_ID)) {
						continue;
					}
					channelDescription = description;
					break;
				}
			}
		} else {
			channelDescription = channelDescriptionMap.get(Constants.DEFAULT_CHANNEL_ID);
		}

		if (channelDescription == null) {
			channelDescription = "";
		}

		return channelDescription;
	}

	public int getNotificationIconColor() {
		return getColorInt(notificationIconColor);
	}

	public int getGroupNotificationIconColor() {
		return getColorInt(groupNotificationIconColor);
	}

	/**
	 * Returns a JSON string despite the name, with both maps copied entry by entry into nested
	 * objects. If a put throws, the string holds only the fields added before it.
	 */
	public String toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject channelNames = new JSONObject();
			for (Map.Entry<String, String> entry : channelNameMap.entrySet()) {
				channelNames.put(entry.getKey(), entry.getValue());
			}
			JSONObject channelDescription = new JSONObject();
			for (Map.Entry<String, String> entry : channelDescriptionMap.entrySet()) {
				channelDescription.put(entry.getKey(), entry.getValue());
			}
			jsonObject.put("channelId", channelId);
			jsonObject.put("channelNameMap", channelNames);
			jsonObject.put("channelDescriptionMap", channelDescription);
			jsonObject.put("defaultLanguage", defaultLanguage);
			jsonObject.put("showBadge", showBadge);
			jsonObject.put("importance", importance);
			jsonObject.put("notificationIconColor", notificationIconColor);
			jsonObject.put("groupNotificationIconColor", groupNotificationIconColor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name. Empty or unparseable
	 * input returns 0, the ARGB value of fully transparent black.
	 */
	private int getColorInt(String color) {
		if (!color.isEmpty()) {
			try {
				return Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}

		return 0;
	}

	/**
	 * Localized lookup applies when there are more than two entries, or any entries without a
	 * default key. {default:A} and {default:A, en:B} give false; {default:A, en:B, ko:C} and
	 * {en:B} give true.
	 */
	private boolean getUseLocalizationInLocalChannelName() {
		return channelNameMap.size() > 2 || (!channelNameMap.isEmpty() && !channelNameMap.containsKey(Constants.DEFAULT_CHANNEL_ID));
	}

	private boolean getUseLocalizationInLocalChannelDescription() {
		return channelDescriptionMap.size() > 2 || (!channelDescriptionMap.isEmpty() && !channelDescriptionMap.containsKey(Constants.DEFAULT_CHANNEL_ID));
	}

	@Override
	public String toString() {
		return "NotificationSettings{" +
			   "channelId='" + channelId + '\'' +
			   ", channelNameMap=" + channelNameMap +
			   ", channelDescriptionMap=" + channelDescriptionMap +
			   ", defaultLanguage='" + defaultLanguage + '\'' +
			   ", showBadge=" + showBadge +
			   ", importance='" + importance + '\'' +
			   ", notificationIconColor='" + notificationIconColor + '\'' +
			   ", groupNotificationIconColor='" + groupNotificationIconColor + '\'' +
			   '}';
	}
}
