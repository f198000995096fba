/*
 * Runs one HTTP or HTTPS request per call on a new background thread and reports the outcome
 * through a NetworkListener. The public execute methods only choose how parameters are serialized:
 * URL-encoded pairs, a JSON object, a raw string or raw bytes. They all funnel into execute, which
 * checks the URL, builds the parameter string, appends it to the URL for GET, and lets
 * getConnection configure the connection and write any POST body. The body is read as UTF-8 and
 * delivered as a JSONObject when it parses, otherwise as a String, while failures become a
 * NetworkError whose message comes from getErrorString.
 */
package com.zalvovan.pushnotification.network;

import com.zalvovan.pushnotification.util.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkExecutor {
    /**
     * Tells the listener whether the success object is a JSONObject or a String.
     */
    enum ResponseType {
        JSON_OBJECT, STRING
    }

    enum Method {
        GET, POST
    }

    /**
     * Selects how execute turns urlParams or the string body into the single parameter string used
     * as query or body.
     */
    enum ParamType {
        KEY_VALUE, JSON, STRING
    }

    /**
     * Each execute call ends in one of these; a bad URL is reported on the caller's thread,
     * everything else on the worker thread.
     */
    interface NetworkListener {
        void onError(final String errorMessage, NetworkError error);
        void onSuccess(final Object response, ResponseType type);
    }

    /**
     * Sends bodyParam as the POST body, or as the query string of a GET.
     */
    public void executeString(final String url, final Map<String, String> headerParams, final String bodyParam, final Method method, final NetworkListener listener) {
        execute(url, headerParams, null, bodyParam, null, ParamType.STRING, method, listener);
    }

    /**
     * The JSON text becomes the body for POST or, as it stands, the query string for GET.
     */
    public void executeJson(final String url, final Map<String, String> headerParams, final Map<String, Object> urlParams, final Method method, final NetworkListener listener) {
        execute(url, headerParams, urlParams, null, null, ParamType.JSON, method, listener);
    }

    public void executeKeyValue(final String url, final Map<String, String> headerParams, final Map<String, Object> urlParams, final Method method, final NetworkListener listener) {
        execute(url, headerParams, urlParams, null, null, ParamType.KEY_VALUE, method, listener);
    }
    /**
     * With a null string and null map, urlParam stays empty, so getConnection writes these bytes
     * for POST; for GET the bytes are not sent.
     */
    public void executeByteArray(final String url, final Map<String, String> headerParams, final byte[] bodyParam, final Method method, final NetworkListener listener) {
        execute(url, headerParams, null, null, bodyParam, ParamType.STRING, method, listener);
    }

    private void execute(final String url, final Map<String, String> headerParams, final Map<String, Object> urlParams, final String bodyStringParam, final byte[] bodyByteArrayParam, final ParamType urlParamsType, final Method method, final NetworkListener listener) {
        if (url.isEmpty() || !(url.contains("http://") || url.contains("https://"))) {
            DLog.d("Request URL : " + url);
            listener.onError("", NetworkError.URL_IS_WRONG);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String requestURL = url;

                    // Starts as an empty string so the log line below has a value on error paths;
                    // result holds the parsed JSON when parsing succeeds.
                    Object response = "";
                    Object result = null;
                    int responseCode = -1;
                    NetworkError networkError = NetworkError.NO_ERROR;
                    String errorMessage = "";
                    String urlParam = "";
                    HttpURLConnection conn = null;
                    InputStreamReader in = null;
                    BufferedReader reader = null;
                    ResponseType responseType = ResponseType.JSON_OBJECT;

                    try {
                        // When neither a map nor a string body is given, urlParam stays empty,
                        // which later means no query string and no string body.
                        if (urlParams != null || bodyStringParam != null) {
                            switch (urlParamsType) {
                                case KEY_VALUE:
                                    urlParam = getUrlParamKeyValue(urlParams);
                                    break;
                                case JSON:
                                    urlParam = getUrlParamJsonObject(urlParams);
                                    break;
                                case STRING:
                                    urlParam = bodyStringParam;
                                    break;
                            }
                        }
                        // Only the byte body's length is logged, never its contents.
                        StringBuilder requestOptions = new StringBuilder();
                        requestOptions.append("NETWORK EXECUTE ----------\nrequestURL : ");
                        requestOptions.append(requestURL);
                        requestOptions.append("\nparams : ");
                        requestOptions.append(urlParam);
                        if (bodyByteArrayParam != null) {
                            requestOptions.append("\nbyteArrayParamLength : ");
                            requestOptions.append(bodyByteArrayParam.length);
                        }
                        if (headerParams != null) {
                            requestOptions.append("\nheaders : ");
                            requestOptions.append(headerParams);
                        }
                        requestOptions.append("\nmethod : ");
                        requestOptions.append(method.name());
                        requestOptions.append("\n----------");
                        DLog.d(requestOptions.toString());

                        // For GET the parameters go on the query string.
                        if (method == Method.GET && !urlParam.isEmpty()) {
                            requestURL += "?" + urlParam;
                        }

                        conn = getConnection(requestURL, headerParams, urlParam, bodyByteArrayParam, method);

                        // getConnection returns null when configuring the request threw; I/O
                        // failures while opening or writing it reach the catches below.
                        if (conn == null) {
                            errorMessage = "Connection is NUll";
                            networkError = NetworkError.UNSUPPORTED_EXCEPTION;
                        } else {
                            // For error statuses (400 and up) getInputStream throws, so such
                            // responses end in the generic catch below rather than in onSuccess.
                            responseCode = conn.getResponseCode();

                            in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                            reader = new BufferedReader(in);
                            String readLine;
                            StringBuilder responseStringBuilder = new StringBuilder();
                            // Lines are rejoined with "\n" between them and no trailing newline.
                            while ((readLine = reader.readLine()) != null) {
                                if (responseStringBuilder.length() > 0) {
                                    responseStringBuilder.append("\n");
                                }
                                responseStringBuilder.append(readLine);
                            }

                            response = responseStringBuilder.toString();
                            // An empty body or a JSON array also fails here and is delivered as a
                            // STRING.
                            try {
                                result = new JSONObject((String) response);
                            } catch (JSONException e) {
                                responseType = ResponseType.STRING;
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        errorMessage = getErrorString(conn, e);
                        networkError = NetworkError.SOCKET_TIMEOUT;
                    } catch (ConnectException e) {
                        errorMessage = getErrorString(conn, e);
                        networkError = NetworkError.NETWORK_CONNECTION_EXCEPTION;
                    } catch (Exception exception){
                        errorMessage = getErrorString(conn, exception);
                        networkError = NetworkError.UNSUPPORTED_EXCEPTION;
                    } finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The raw string is swapped for the JSONObject only when parsing succeeded.
                    if (responseType == ResponseType.JSON_OBJECT) {
                        if (result != null) {
                            response = result;
                        }
                    }

                    DLog.d("responseCode : " + responseCode + " | response : " + response);
                    // On error the listener receives the first line of the server's error body,
                    // which may be empty.
                    if (networkError == NetworkError.NO_ERROR) {
                        listener.onSuccess(response, responseType);
                    } else {
                        DLog.e(networkError.name() + " | " + networkError.errorMessage());
                        listener.onError(errorMessage, networkError);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Returns the first line of the server's error body, or "" when there is no connection or no
     * error stream, since a null stream makes the reader constructor throw and that is caught
     * here. It also logs the URL, status and that line.
     */
    private String getErrorString(HttpURLConnection conn, Exception exception) {
        int responseCode = -1;
        String requestURL = "";
        String responseLine = "";
        if (conn != null) {
            try {
                requestURL = conn.getURL().toString();
                responseCode = conn.getResponseCode();
                BufferedReader outBuffer = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
                try {
                    responseLine = outBuffer.readLine();
                } finally {
                    outBuffer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuilder logString = new StringBuilder();
            logString.append(requestURL);
            logString.append(" | responseCode : ");
            logString.append(responseCode);
            logString.append(" | ");
            logString.append(responseLine);
            DLog.e(logString.toString());
        }
        exception.printStackTrace();

        return responseLine;
    }

    /**
     * Opens and configures the connection and, for POST, writes the body, which sends the request.
     * An IOException (including a malformed URL) is rethrown after disconnecting so execute can
     * classify it; any other exception yields null.
     */
    private HttpURLConnection getConnection(final String requestURL, final Map<String, String> headerParams, final String urlParam, final byte[] bodyByteArrayParam, final Method method) throws IOException {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(requestURL);
            if (requestURL.startsWith("https://")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            if (conn != null) {
                if (method == Method.POST) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                }
                conn.setRequestMethod(method.name());
                // Ten seconds each for connecting and reading; exceeding either raises
                // SocketTimeoutException, which execute maps to SOCKET_TIMEOUT.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                conn.setAllowUserInteraction(true);

                // Headers must be set before getOutputStream connects, because request properties
                // cannot be changed once connected.
                if (headerParams != null) {
                    for (String key : headerParams.keySet()) {
                        String value = headerParams.get(key);
                        conn.setRequestProperty(key, value);
                    }
                }

                if (method == Method.POST) {
                    OutputStream outputStream = conn.getOutputStream();
                    // A non-empty string body takes priority over the byte array, so at most one
                    // of them is written.
                    if (!urlParam.isEmpty()) {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        writer.write(urlParam);
                        writer.close();
                    } else if (bodyByteArrayParam != null) {
                        DataOutputStream dos = new DataOutputStream(outputStream);
                        dos.write(bodyByteArrayParam);
                        dos.close();
                    }

                    outputStream.flush();
                    outputStream.close();
                }
            }
            return conn;
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order, URL-encoded, and yields "" for a null or
     * empty map.
     */
    private String getUrlParamKeyValue(Map<String, Object> param) throws UnsupportedEncodingException {
        StringBuilder resultStringBuilder = new StringBuilder();

        if (param != null) {
            for (String key : param.keySet()) {
                if (resultStringBuilder.length() > 0) {
                    resultStringBuilder.append('&');
                }
                // String.valueOf turns a null value into "null"; example: {"a b": 1} becomes
                // "a+b=1".
                resultStringBuilder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8"));
            }
        }

        return resultStringBuilder.toString();
    }

    /**
     * A null map gives "", an empty map gives "{}". A key whose put throws is skipped while the
     * rest are kept, and a null value leaves its key out.
     */
    private String getUrlParamJsonObject(Map<String, Object> param) {
        String urlParam = "";

        if (param != null) {
            JSONObject json = new JSONObject();
            for (String key : param.keySet()) {
                try {
                    json.put(key, param.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            urlParam = json.toString();
        }

        return urlParam;
    }

}
