/*
 * Builds analytics log rows for push notification events and uploads them together as one
 * gzip-compressed request. sendLog reads the stored common log settings and turns each event type
 * into a row with makeSingleLogData. makeGzipLog then wraps all rows in one envelope, encodeToGZip
 * compresses it, and the bytes go to the network manager. Nothing is sent when the list is empty
 * or when the stored game code or log URL is empty. Each row is built from a copy of the stored
 * common JSON, so the stored object is not changed here.
 */
package com.zalvovan.pushnotification.log;

import com.zalvovan.pushnotification.data.CommonLogData;
import com.zalvovan.pushnotification.network.NetworkManager;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Push log sender
 */
public class PushLogSender 
{
    /**
     * Event type strings that callers put in the list passed to sendLog; each one becomes the
     * eventType field of one row, and sendLog does not check values against this set.
     */
    public static final String EVENT_TYPE_RECEIVED     = "RECEIVED";
    public static final String EVENT_TYPE_RECEIVED_RUN = "RECEIVED_RUN";
    public static final String EVENT_TYPE_CLICK        = "CLICK";
    public static final String EVENT_TYPE_DISMISS      = "DISMISS";
    public static final String EVENT_TYPE_PUSH_OFF     = "PUSH_OFF";

    /**
     * Written into every row as I_LogId and I_LogDetailId, while the envelope built in makeGzipLog
     * carries 0 for both.
     */
    private final int LOG_ID = 401;
    private final int LOG_DETAIL_ID = 1;

    /**
     * The log list is sent as a single or multiple rows.<br>
     * If the game code and log url internally set are empty, not send.
     *
     * @param logList   The eventType list of {@link PushLogSender}
     * @param gameCode  The gameCode of push operation {@link PushLog#opGameCode}
     * @param trId      The transactionId from server {@link PushLog#trId}
     * @param pushId    The pushId from server {@link PushLog#pushId}
     */
    public void sendLog(ArrayList<String> logList, String gameCode, String trId, String pushId)
    {
        if(logList.isEmpty())
        {
            return;
        }

        CommonLogData commonLogData = CPPNativeShredPref.getInstance().getCommonLogData();

        // This check runs before any row is built, so a missing setting drops the whole batch
        // rather than some of its rows.
        if(commonLogData.gameCode.isEmpty() || commonLogData.logUrl.isEmpty())
        {
            DLog.d("Did not send log because the game code or log url is empty : " + logList+" / "+commonLogData.gameCode +" / "+commonLogData.logUrl);
            return;
        }

        // Rows keep the list's order and its duplicates: a list of CLICK, CLICK yields two rows,
        // each with its own I_LogKey.
        JSONArray logArray = new JSONArray();

        Iterator<String> logIterator = logList.iterator();
        while(logIterator.hasNext())
        {
            String eventType = logIterator.next();
            DLog.d("Send log : " + eventType);
            JSONObject sLog = makeSingleLogData(eventType, commonLogData, gameCode, trId, pushId);
            logArray.put(sLog);
        }
        // logList is non-empty here, so the array holds at least one row and a null body can only
        // come from compression failing.
        byte[] body = makeGzipLog(commonLogData.pid,logArray);

        if(body != null)
            NetworkManager.getInstance().gzipLogUpload(commonLogData.logUrl, body, new NetworkManager.GzipLogUploadListener()
            {
                // The callback only logs the outcome; this method does not retry or store a failed
                // upload.
                @Override
                public void onCompleted(boolean isSuccess)
                {
                    DLog.d("Sending log to server is success? : " + isSuccess);
                }
            });
        else
            DLog.w("Making gzip log is fail");
    }

    private JSONObject makeSingleLogData(String eventType, CommonLogData commonLogData, String gameCode, String trId, String pushId)
    {
        JSONObject logData = new JSONObject();

        try
        {
            // Re-parsing the common JSON text gives a fresh object, so the fields added below land
            // in this row only.
            logData = new JSONObject(commonLogData.commonLogJsonObj.toString());

            long   currentTimeMillis = System.currentTimeMillis();
            String utcTime = Utils.convertTime(currentTimeMillis, "yyyy-MM-dd HH:mm:ss.SSS", Locale.US, false);

            // An empty gameCode argument falls back to the stored game code, so passing "" uses
            // the stored one.
            JSONObject logDesJsonObj = new JSONObject()
                    .put("GameCode", gameCode.isEmpty() ? commonLogData.gameCode : gameCode)
                    .put("serviceGroupCode","Push")
                    .put("serviceCode","PushKit")
                    .put("eventType", eventType)
                    .put("instanceId",trId);

            // pushId becomes an integer value field only when it parses: "123" gives value 123,
            // while "12a" or a number outside the int range leaves value out.
            if(pushId!= null && !pushId.isEmpty())
            {
                try
                {
                    logDesJsonObj.put("value", Integer.parseInt(pushId));
                }
                catch (NumberFormatException ignore)
                {
                }
            }

            // I_Now and both millisecond fields come from a single clock reading, so they agree
            // within a row.
            logData.put("I_GameCode","netmarbles")
                    .put("I_PCSeq","0")
                    .put("I_Now", utcTime)
                    .put("I_NMTimestamp", currentTimeMillis)
                    .put("I_LogKey", Utils.getRandomUUID())
                    .put("I_NMEventTime", currentTimeMillis)
                    .put("I_LogId", LOG_ID)
                    .put("I_LogDetailId", LOG_DETAIL_ID)
                    .put("I_LogDes", logDesJsonObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // On a JSON failure the row becomes an empty object, which sendLog still adds to the
            // batch.
            return new JSONObject();
        }

        return logData; 
    }
    
    private byte[] makeGzipLog(String pid, JSONArray logDataArray)
    {
        String logBody = "";
        
        // An empty array yields null instead of an envelope with no rows.
        if(logDataArray.length() > 0)
        {
            JSONObject logBodyObj = new JSONObject();

            // If any step here throws, the envelope is still sent with whatever fields were put
            // before the failure.
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);

                String requestTime = sdf.format(Calendar.getInstance().getTime());
                logBodyObj.put("I_RequestTime", requestTime)
                        .put("I_LogId", 0)
                        .put("I_LogDetailId", 0)
                        .put("I_PCSeq", 0)
                        .put("I_PID", pid)
                        .put("I_GameCode", "netmarbles")
                        .put("I_ConnectIP", "0")
                        .put("I_LogDes", logDataArray);

                // The local-time string is read back in the zone it was written in, which gives
                // the request's epoch millis.
                SimpleDateFormat requestTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
                requestTimeParser.setTimeZone(sdf.getTimeZone());
                Date utcRequestTime = requestTimeParser.parse(requestTime);
                logBodyObj.put("I_NMRequestTime", utcRequestTime.getTime());
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The uploaded text is the literal prefix body= followed by the envelope JSON.
            logBody = "body=" + logBodyObj;
        }
        else
        {
            DLog.e("logDataArray length is 0");
            return null;
        }

        DLog.d("logBody : " + logBody);
        return encodeToGZip(logBody);
    }

    /**
     * Returns the gzip bytes of the UTF-8 encoded text, or null when writing fails.
     */
    private byte[] encodeToGZip(String logContent)
    {
        GZIPOutputStream gzipout = null;
        ByteArrayOutputStream outputStream = null;

        try
        {
            outputStream = new ByteArrayOutputStream();
            gzipout = new GZIPOutputStream(outputStream);
            gzipout.write(logContent.getBytes(StandardCharsets.UTF_8));
            // finish writes the remaining compressed data and the gzip trailer; reading the buffer
            // before it would give incomplete output.
            gzipout.finish();
            return outputStream.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Close errors are ignored because the result has already been taken from the buffer
            // or the failure already printed.
            try
            {
                if (gzipout != null)
                    gzipout.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (Exception e1)
            {

            }
        }

        return null;
    }
}
