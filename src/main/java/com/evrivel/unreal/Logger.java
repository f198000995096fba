package com.evrivel.unreal;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag, with the sub-tag in front of each message.
 */
public class Logger {
    private final String tag;
    private final String subTag;

    public Logger(String inTag, String inSubTag) {
        this.tag = inTag;
        this.subTag = inSubTag;
    }

    /**
     * Every message goes under the one tag; the bracketed sub-tag is what tells callers apart
     * within it.
     */
    public void debug(String message) {
        Log.d(this.tag, "[" + this.subTag + "] " + message);
    }

    public void error(String message) {
        Log.e(this.tag, "[" + this.subTag + "] " + message);
    }
}
