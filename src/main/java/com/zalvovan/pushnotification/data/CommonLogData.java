/*
 * Parses a JSON log string into game code, PID and language code fields and derives a bare
 * language code from them. NotificationSettings uses that code to pick a localized channel name.
 */
package com.zalvovan.pushnotification.data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLogData {

	public String gameCode = ""; // 게임 코드
	public String pid = ""; // 서비스 계정 PID
	public String languageCD = ""; // 서비스 계정 언어 코드
	public JSONObject commonLogJsonObj = null;
	public String logUrl = "";

	/**
	 * Null or empty input yields an empty JSON object. Malformed JSON leaves commonLogJsonObj null
	 * and all three fields as empty strings.
	 */
	public CommonLogData(String logJsonStr, String logUrl) {
		this.logUrl = logUrl;

		if (null != logJsonStr && !logJsonStr.isEmpty()) {
			try {
				commonLogJsonObj = new JSONObject(logJsonStr);
				gameCode = commonLogJsonObj.optString("I_GameCode");
				pid = commonLogJsonObj.optString("I_PID");
				languageCD = commonLogJsonObj.optString("I_LanguageCD");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			commonLogJsonObj = new JSONObject();
		}
	}

	/**
	 * Returns the part before the first - or _, so ko-KR gives ko and en_US gives en. A plain
	 * two-letter code is returned as is, and anything else, such as empty or eng, falls back to
	 * the device locale's language.
	 */
	public String getLanguage() {
		if (!languageCD.isEmpty()) {
			if (languageCD.contains("-")) {
				String[] codes = languageCD.split("-");
				if (codes.length > 0){
					return codes[0];
				}
			} else if (languageCD.contains("_")) {
				String[] codes = languageCD.split("_");
				if (codes.length > 0){
					return codes[0];
				}
			} else if (languageCD.length() == 2) {
				return languageCD;
			}
		}

		return Locale.getDefault().getLanguage();
	}
}
