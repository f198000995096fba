/*
 * Loads notification channel settings from two sources, a bundled XML resource (local) and a JSON
 * response stored in NotificationSharedPref (remote), and keeps them in one process-wide instance.
 * loadCustomSettings drives everything. It parses the XML once and reparses the remote JSON only
 * when the stored text has changed. It then compares the combined channel ids with the set saved
 * on an earlier run, records ids that have disappeared, and saves the new set. Callers then look
 * up settings by send type and channel id, read the default icon colours, or ask whether both
 * sources supplied channels; until loadCustomSettings has run, the lists are empty and the default
 * settings are null.
 */
package com.zalvovan.pushnotification.notification;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NotificationCustomSettings {
    /**
     * Looked up with the "xml" resource type, so the resource is
     * res/xml/custom_notification_settings.xml in the host app's package.
     */
    private static String XML_FILE_NAME = "custom_notification_settings";
    private static NotificationCustomSettings instance = null;
    /**
     * Ids that were saved on an earlier run but are absent from the current settings; this class
     * only appends to it, and the getter hands out this same list rather than a copy.
     */
    private ArrayList<String> removedChannelIdList = new ArrayList<>();
    private ArrayList<NotificationSettings> localNotificationSettingsList = new ArrayList<>();
    private ArrayList<NotificationSettings> remoteNotificationSettingsList = new ArrayList<>();
    private NotificationSettings defaultNotificationSettings = null;
    /**
     * Set once the XML has been read or found to be absent; while true, getLocalSettings returns
     * at once.
     */
    private boolean isLocalSettingsLoaded = false;
    private boolean isRemoteSettingsLoaded = false;
    /**
     * Raw remote text that was last parsed, compared with the stored response so that an unchanged
     * response is not parsed again.
     */
    private String remoteSettingStr = "";

    private NotificationCustomSettings() {}

    /**
     * Synchronized so concurrent first calls cannot create two instances with separate lists.
     */
    public static synchronized NotificationCustomSettings getInstance() {
        if(instance == null)
            instance = new NotificationCustomSettings();
        return instance;
    }

    /**
     * Local settings must be read before remote ones, because the removed-channel check below
     * needs both lists filled.
     */
    public void loadCustomSettings(Context context) {
        getLocalSettings(context);
        getRemoteSettings();

        ArrayList<NotificationSettings> settingsList = getAllNotificationSettings();
        // The comparison runs only while no removed ids are recorded, so once any removal is
        // found, later calls neither compare nor save again; it is also skipped when no channels
        // exist, so an empty result never overwrites the saved id set.
        if(isRemoteSettingsLoaded && isLocalSettingsLoaded && !settingsList.isEmpty() && removedChannelIdList.isEmpty()) {
            HashSet<String> channelIdList = new HashSet<>();
            for(NotificationSettings settings : settingsList) {
                channelIdList.add(settings.channelId);
            }
            checkRemovedChannel(channelIdList);
        }

        DLog.i("isRemoteSettingsLoaded : " + isRemoteSettingsLoaded + "/ size : " + remoteNotificationSettingsList.size());
        for(int i = 0; i < remoteNotificationSettingsList.size(); i++) {
            DLog.i("remoteNotificationSettingsList[" + i + "] : " + remoteNotificationSettingsList.get(i).toJsonObject());
        }
        DLog.i("isLocalSettingsLoaded : " + isLocalSettingsLoaded + "/ size : " + localNotificationSettingsList.size());
        for(int i = 0; i < localNotificationSettingsList.size(); i++) {
            DLog.i("localNotificationSettingsList[" + i + "] : " + localNotificationSettingsList.get(i).toJsonObject());
        }
    }

    public ArrayList<String> getRemovedChannelIdList() {
        return removedChannelIdList;
    }

    /**
     * TYPE_LOCAL_PUSH searches the XML list and every other type searches the remote list; the
     * first entry with an equal id wins, and null means no match.
     */
    public NotificationSettings getNotificationSettingsFromChannelId(NotificationPayload.SendType type, String channelId) {
        ArrayList<NotificationSettings> tempList = null;
        if(type == NotificationPayload.SendType.TYPE_LOCAL_PUSH)
            tempList = localNotificationSettingsList;
        else
            tempList = remoteNotificationSettingsList;

        for(NotificationSettings settings : tempList) {
            if(settings.channelId.equals(channelId)) {
                return settings;
            }
        }
        return null;
    }

    public NotificationSettings getDefaultNotificationSettings() {
        return defaultNotificationSettings;
    }

    /**
     * Builds a fresh list on each call, local entries first and then remote ones; an id present in
     * both sources appears twice.
     */
    public ArrayList<NotificationSettings> getAllNotificationSettings() {
        ArrayList<NotificationSettings> totalSettingsList = new ArrayList<>();
        totalSettingsList.addAll(localNotificationSettingsList);
        totalSettingsList.addAll(remoteNotificationSettingsList);

        return totalSettingsList;
    }

    /**
     * Both lists only ever receive entries with a non-empty channelId, so each loop in effect
     * checks that its list is non-empty; the result is true only when both sources are loaded and
     * each supplied at least one channel.
     */
    public boolean useOnlyCustomChannels() {
        if(isRemoteSettingsLoaded && isLocalSettingsLoaded) {
            boolean hasCustomLocalChannel = false;
            boolean hasCustomRemoteChannel = false;

            if(!localNotificationSettingsList.isEmpty()) {
                for(NotificationSettings settings : localNotificationSettingsList) {
                    if(!settings.channelId.isEmpty()) {
                        hasCustomLocalChannel = true;
                        break;
                    }
                }
            }

            if(!remoteNotificationSettingsList.isEmpty()) {
                for(NotificationSettings settings : remoteNotificationSettingsList) {
                    if(!settings.channelId.isEmpty()) {
                        hasCustomRemoteChannel = true;
                        break;
                    }
                }
            }

            return (hasCustomLocalChannel && hasCustomRemoteChannel);
        }
        return false;
    }

    private void getRemoteSettings() {
        String remoteSettingsResponse = NotificationSharedPref.getInstance().loadRemoteSettingResponse();
        DLog.d("remoteSettingsResponse: " + remoteSettingsResponse);

        // Skips parsing when this exact response was already handled on an earlier call.
        if(isRemoteSettingsLoaded && remoteSettingStr.equals(remoteSettingsResponse))
            return;

        // An empty response leaves the remote list as it is, but the flag and remoteSettingStr
        // below are still updated.
        if(!remoteSettingsResponse.isEmpty()) {
            int errorCode = 0;
            int errorMessage = 0;
            String gameCode = "";
            String channelType = "";
            JSONArray channelList = null;
            String channelDefaultLocale = "";
            String channelDefaultLanguage = "";

            // Cleared before parsing, so if parsing throws part way, the list keeps only the
            // channels read before the exception.
            remoteNotificationSettingsList.clear();

            try {
                JSONObject jsonObject = new JSONObject(remoteSettingsResponse);
                errorCode = jsonObject.optInt("errorCode");
                errorMessage = jsonObject.optInt("errorMessage");

                JSONObject resultData = jsonObject.optJSONObject("resultData");
                if(resultData != null){
                    gameCode = resultData.optString("gameCode");
                    channelType = resultData.optString("channelType");
                    channelList = resultData.optJSONArray("channelList");
                    channelDefaultLocale = resultData.optString("channelDefaultLocale");

                    // Turns "en_US" into "en"; an empty locale yields "default", which the check
                    // further down treats as "no default language".
                    channelDefaultLanguage = getLanguageFromLocaleStr(channelDefaultLocale);

                    DLog.d("---- CustomRemoteChannels ----");
                    DLog.d("errorCode: " + errorCode);
                    DLog.d("errorMessage: " + errorMessage);
                    DLog.d("gameCode: " + gameCode);
                    DLog.d("channelType: " + channelType);
                    DLog.d("channelDefaultLocale: " + channelDefaultLocale);

                    if(channelList != null) {
                        for(int i = 0; i < channelList.length(); i++) {
                            // Each element of channelList is itself an array that holds one entry
                            // per locale for a single channel.
                            JSONArray array = channelList.optJSONArray(i);

                            NotificationSettings settings = new NotificationSettings();

                            for(int j = 0; j < array.length(); j++) {
                                try {
                                    JSONObject tempObject = array.getJSONObject(j);
                                    int seq = tempObject.optInt("seq");
                                    String id = tempObject.optString("id");
                                    String name = tempObject.optString("name");
                                    String description = tempObject.optString("description");
                                    String notificationIconColor = tempObject.optString("notificationIconColor");
                                    String locale = tempObject.optString("locale");
                                    String language = getLanguageFromLocaleStr(locale);

                                    // The first id and the first non-empty icon colour win; for
                                    // entries {id "news", locale "en_US", name "News"} and {id
                                    // "news", locale "ko_KR"}, channelId is "news" and
                                    // channelNameMap gets the keys "en" and "ko".
                                    if(settings.channelId.isEmpty())
                                        settings.channelId = id;
                                    // A later entry with the same language overwrites the name and
                                    // description stored for that language.
                                    settings.channelNameMap.put(language, name);
                                    settings.channelDescriptionMap.put(language, description);
                                    if(settings.notificationIconColor.isEmpty())
                                        settings.notificationIconColor = notificationIconColor;

                                    DLog.d("---- ChannelInfo ----");
                                    DLog.d("seq: " + seq);
                                    DLog.d("id: " + id);
                                    DLog.d("name: " + name);
                                    DLog.d("description: " + description);
                                    DLog.d("notificationIconColor: " + notificationIconColor);
                                    DLog.d("locale: " + locale);
                                    DLog.d("language: " + language);
                                    DLog.d("---------------------");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // When the response has no default locale, the language is "default"
                            // and the NotificationSettings default is kept.
                            if(!channelDefaultLanguage.equals("default"))
                                settings.defaultLanguage = channelDefaultLanguage;
                            // Channels whose entries gave no id are dropped.
                            if(!settings.channelId.isEmpty())
                                remoteNotificationSettingsList.add(settings);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Marked as loaded even when the response is empty or fails to parse, so the same text is
        // not parsed again.
        isRemoteSettingsLoaded = true;
        remoteSettingStr = remoteSettingsResponse;
    }

    /**
     * Fills settings from a flat JSON object whose channelNameMap and channelDescriptionMap fields
     * are nested JSON objects stored as strings.
     */
    private NotificationSettings getNotificationSettingsFromJsonObject(JSONObject jsonObject) {
        NotificationSettings settings = null;

        try {
            settings = new NotificationSettings();

            settings.channelId = jsonObject.optString("channelId");
            settings.defaultLanguage = jsonObject.optString("defaultLanguage");
            settings.showBadge = jsonObject.optBoolean("showBadge");
            settings.importance = jsonObject.optString("importance");
            settings.notificationIconColor = jsonObject.optString("notificationIconColor");
            settings.groupNotificationIconColor = jsonObject.optString("groupNotificationIconColor");

            HashMap<String, String> channelNameMap = new HashMap<>();
            // When the field is missing, optString gives an empty string, new JSONObject then
            // throws, and the catch below returns the settings with only the scalar fields set.
            String channelNameMapStr = jsonObject.optString("channelNameMap");
            JSONObject channelNameObject = new JSONObject(channelNameMapStr);
            Iterator<String> nameKeys = channelNameObject.keys();
            while(nameKeys.hasNext()) {
                String key = nameKeys.next();
                channelNameMap.put(key, channelNameObject.getString(key));
            }
            settings.channelNameMap = channelNameMap;

            HashMap<String, String> channelDescriptionMap = new HashMap<>();
            String channelDescriptionMapStr = jsonObject.optString("channelDescriptionMap");
            JSONObject channelDescriptionObject = new JSONObject(channelDescriptionMapStr);
            Iterator<String> descriptionKeys = channelDescriptionObject.keys();
            while(descriptionKeys.hasNext()) {
                String key = descriptionKeys.next();
                channelDescriptionMap.put(key, channelDescriptionObject.getString(key));
            }
            settings.channelDescriptionMap = channelDescriptionMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return settings;
    }

    /**
     * Synchronized so two threads cannot parse the resource at the same time and add the same
     * entries twice.
     */
    private synchronized void getLocalSettings(Context context) {
        DLog.d("getLocalSettings : " + isLocalSettingsLoaded);
        if(isLocalSettingsLoaded)
            return;

        // getIdentifier returns 0 when the app ships no such resource.
        int xmlResId = context.getResources().getIdentifier(XML_FILE_NAME, "xml", context.getPackageName());
        if(xmlResId <= 0) {
            DLog.e("res/xml/custom_notification_settings.xml file is not found.");
            // A missing file counts as loaded, so the lookup is not repeated on later loads.
            isLocalSettingsLoaded = true;
            return;
        }

        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = context.getResources().getXml(xmlResId);
            int eventType = xmlResourceParser.getEventType();

            // Pull parser loop; only START_TAG events are examined, and every event advances
            // through next() at the bottom.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                int attrCount = 0;

                if(eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlResourceParser.getName();
                    // Attribute names are matched case-insensitively; unknown attributes are
                    // ignored.
                    if(tagName.equalsIgnoreCase("localNotification")) {
                        NotificationSettings settings = new NotificationSettings();

                        for(int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                            String attrName = xmlResourceParser.getAttributeName(i);
                            String attrValue = xmlResourceParser.getAttributeValue(i);

                            if(attrName.equalsIgnoreCase("channelId")) {
                                settings.channelId = attrValue;
                            } else if(attrName.equalsIgnoreCase("channelName")) {
                                settings.channelNameMap.put("default", attrValue);
                            } else if(attrName.equalsIgnoreCase("channelDescription")) {
                                settings.channelDescriptionMap.put("default", attrValue);
                            } else if(attrName.toLowerCase().contains("channelName-".toLowerCase())) {
                                String locale = attrName.replaceFirst("(?i)channelName-", "");
                                settings.channelNameMap.put(locale, attrValue);
                            } else if(attrName.toLowerCase().contains("channelDescription-".toLowerCase())) {
                                String locale = attrName.replaceFirst("(?i)channelDescription-", "");
                                settings.channelDescriptionMap.put(locale, attrValue);
                            } else if(attrName.equalsIgnoreCase("defaultLanguage")) {
                                settings.defaultLanguage = attrValue;
                            } else if(attrName.equalsIgnoreCase("showBadge")) {
                                // Only the value "false" (any case) changes showBadge; any other
                                // value keeps the NotificationSettings default.
                                if(attrValue.equalsIgnoreCase("false"))
                                    settings.showBadge = false;
                            } else if(attrName.equalsIgnoreCase("importance")) {
                                settings.importance = attrValue;
                            } else if(attrName.equalsIgnoreCase("notificationIconColor")) {
                                settings.notificationIconColor = attrValue;
                            } else if(attrName.equalsIgnoreCase("groupNotificationIconColor")) {
                                settings.groupNotificationIconColor = attrValue;
                            }
                        }
                        // A localNotification tag without a channelId is dropped.
                        if(!settings.channelId.isEmpty())
                            localNotificationSettingsList.add(settings);
                    }else if(tagName.equalsIgnoreCase("defaultNotification")) {
                        // The default settings are created only when the tag has attributes, and
                        // only the two icon colours are read; a later defaultNotification tag with
                        // attributes replaces an earlier one.
                        attrCount = xmlResourceParser.getAttributeCount();
                        if(attrCount > 0) {
                            defaultNotificationSettings = new NotificationSettings();

                            for(int i = 0; i < attrCount; i++) {
                                String attrName = xmlResourceParser.getAttributeName(i);
                                String attrValue = xmlResourceParser.getAttributeValue(i);

                                if(attrName.equalsIgnoreCase("notificationIconColor")) {
                                    defaultNotificationSettings.notificationIconColor = attrValue;
                                } else if(attrName.equalsIgnoreCase("groupNotificationIconColor")) {
                                    defaultNotificationSettings.groupNotificationIconColor = attrValue;
                                }
                            }
                        }
                    }
                }
                eventType = xmlResourceParser.next();
            }
            // Set only after the whole document is read, so an exception leaves the flag false and
            // the next load parses the resource again.
            isLocalSettingsLoaded = true;
        } catch (Exception e) {
            DLog.e("custom_notification_settings.xml file parsing fail.");
            e.printStackTrace();
        } finally {
            // The parser is closed on both the success and the failure path.
            if(xmlResourceParser != null)
                xmlResourceParser.close();
        }
    }

    /**
     * Any saved id that is not in channelIdList is recorded as removed; the current ids are then
     * saved as the new baseline, so the next run compares against this run's ids.
     */
    private void checkRemovedChannel(HashSet<String> channelIdList) {
        Set<String> localStoredCustomChannelIdList = NotificationSharedPref.getInstance().loadCustomChannelIdList();

        if(!localStoredCustomChannelIdList.isEmpty()) {
            Iterator<String> iterator = localStoredCustomChannelIdList.iterator();
            while(iterator.hasNext()) {
                String channelId = iterator.next();
                if(!channelIdList.contains(channelId)) {
                    removedChannelIdList.add(channelId);
                }
            }
        }
        NotificationSharedPref.getInstance().saveCustomChannelIdList(channelIdList);
    }

    /**
     * Keeps only the part before the first underscore, in lower case: "pt_BR" gives "pt", "KO"
     * gives "ko", and "" gives "default".
     */
    private String getLanguageFromLocaleStr(String locale) {
        String language = "default";
        if(!locale.isEmpty())
            language = locale.split("_")[0].toLowerCase();
        return language;
    }
}
