/*
 * Gated debug logging: each level method returns at once unless useLog is set, turns a null
 * message into an empty one, then sends the text to android.util.Log in chunks of at most 3000
 * characters, with the calling class, method and line added to the last chunk. The api helpers
 * write call, return and callback banners at info level.
 */
package com.zalvovan.googleplay.internal;

import java.util.ArrayList;

// API나 Exception 등의 상태 값을 로그로 출력할 수 있는 클래스
public class Log {

  /**
   * Off by default, and every output path checks this flag first.
   */
  public static boolean useLog = false;

  private static final String TAG = "GooglePlayBilling";

  private interface Action {
    void doAction(String line);
  }
  
  public static void v(final String tag, String msg) {
    if (!useLog) return;
    // Without this, a null message would throw when makeFullLogMessage calls length().
    if (msg == null) msg = "";
    
    makeFullLogMessage(msg, new Action() {
        @Override
        public void doAction(String line) {
          android.util.Log.v(tag, line);
        }
    });
  }
  
  public static void d(final String tag, String msg) {
    if (!useLog) return;
    if (msg == null) msg = "";
    
    makeFullLogMessage(msg, new Action() {
        @Override
        public void doAction(String line) {
          android.util.Log.d(tag, line);
        }
    });
  }
  
  public static void i(final String tag, String msg) {
    if (!useLog) return;
    if (msg == null) msg = "";
    
    makeFullLogMessage(msg, new Action() {
        @Override
        public void doAction(String line) {
          android.util.Log.i(tag, line);
        }
    });
  }
  
  public static void w(final String tag, String msg) {
    if (!useLog) return;
    if (msg == null) msg = "";
    
    makeFullLogMessage(msg, new Action() {
        @Override
        public void doAction(String line) {
          android.util.Log.w(tag, line);
        }
    });
  }
  
  public static void e(final String tag, String msg) {
    if (!useLog) return;
    if (msg == null) msg = "";
    
    makeFullLogMessage(msg, new Action() {
        @Override
        public void doAction(String line) {
          android.util.Log.e(tag, line);
        }
    });
  }
  
  public static void apiCalled(String api, String param) {
    i(TAG, "[API] ===  " + api + "  called " + "===");
    // i() already checks useLog, so testing it here as well only skips building the request string
    // when logging is off.
    if (useLog && null != param) i(TAG, "request: " + param);
  }
  
  public static void apiCalled(String api) {
    apiCalled(api, null);
  }
  
  public static void apiReturn(String api, String result) {
    i(TAG, "[API] ===  " + api + "  return " + "===");
    // Unlike the other helpers, a null result is still printed, as "result: null".
    if (useLog) i(TAG, "result: " + result);
  }
  
  public static void apiReturn(String api) {
    apiReturn(api, null);
  }

  public static void apiCallback(String api, String param) {
    i(TAG, "[API] ===  " + api + "  callback " + "===");
    if (useLog && null != param) i(TAG, "response: " + param);
  }
  
  public static void apiCallback(String api) {
    apiCallback(api, null);
  }
  
  // 긴 메시지는 3000자 단위로 나누어 출력
  private static void makeFullLogMessage(String msg, Action action) {
    final int len = msg.length();
    final int max = 3000;
    // A message of up to exactly 3000 characters goes out as one line with the caller suffix.
    if (len <= max) {
      action.doAction(msg + getClassApiInfo());
      return;
    }
    
    ArrayList<String> lines = new ArrayList<String>();
    int startIndex = 0;
    int endIndex = max;
    
    // Example: 7000 characters gives chunks 0-3000, 3000-6000 and 6000-7000; the last chunk is
    // added once endIndex passes the length.
    while (endIndex < msg.length())  {
      lines.add(msg.substring(startIndex, endIndex));
      startIndex = endIndex;
      endIndex += max;
      
      // Adds the remainder once the next end reaches the length, so a 6000-character message ends
      // with chunk 3000-6000 and the loop then exits.
      if (endIndex >= msg.length()) {
          lines.add(msg.substring(startIndex));
      }
    }
    
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      if (i == lines.size() - 1) {
          // Only the last chunk carries the caller suffix.
          line = line + getClassApiInfo();
      }
      
      action.doAction(line);
    }
  }
    
  private static String getClassApiInfo() {
    StackTraceElement[] ste = new Throwable().fillInStackTrace().getStackTrace();
    // Frame 0 is this method, 1 is makeFullLogMessage and 2 is the level method, so frame 3 is its
    // caller; for the api helpers that frame is the Log helper itself.
    if (ste.length < 4) return " [Unknown]";
    String className = ste[3].getClassName();
    String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
    
    String apiInfo = simpleClassName + "." + ste[3].getMethodName() + "() : " + ste[3].getLineNumber();
    return " [" + apiInfo + "]";
  }
}
