/*
 * Process-wide singleton that uploads already gzip-compressed log bytes: gzipLogUpload labels them
 * with octet-stream and gzip headers, posts them through a fresh NetworkExecutor, and reduces the
 * executor's outcome to a boolean for the caller.
 */
package com.zalvovan.pushnotification.network;

import com.zalvovan.pushnotification.util.DLog;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager {
    private final String KEY_CONTENT_TYPE = "Content-Type";

    private static NetworkManager INSTANCE = null;

    private NetworkManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static NetworkManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkManager();
        }
        return INSTANCE;
    }

    public interface GzipLogUploadListener {
        void onCompleted(boolean success);
    }

    /**
     * The bytes are sent as given, not compressed here. The callback runs on the executor's worker
     * thread, or at once on the caller's thread when the URI fails the URL check. Any error,
     * including an HTTP error status, reports false, and the response body is ignored.
     */
    public void gzipLogUpload(final String uri, final byte[] bytes, final GzipLogUploadListener listener) {
        DLog.d("gzipLogUpload");

        Map<String, String> headerParam = new HashMap<>();
        headerParam.put(KEY_CONTENT_TYPE, "application/octet-stream");
        headerParam.put("Content-Encoding", "gzip");
        headerParam.put("Charset", "UTF-8");

        NetworkExecutor executor = new NetworkExecutor();
        executor.executeByteArray(uri, headerParam, bytes, NetworkExecutor.Method.POST,
                new NetworkExecutor.NetworkListener() {
                    @Override
                    public void onSuccess(Object response, NetworkExecutor.ResponseType type) {
                        DLog.d("gzipLogUpload success");
                        listener.onCompleted(true);
                    }

                    @Override
                    public void onError(String errorMessage, NetworkError error) {
                        DLog.d("gzipLogUpload error : " + error.errorCode() + " / " + error.errorMessage());
                        listener.onCompleted(false);
                    }
                });
    }

}
