/*
 * Routes animation warnings to Log.w, every message under one fixed tag.
 */
package animation.utils;

import android.util.Log;

/**
 * Logging for the animation code.
 */
public class Logger {

    public static final String TAG = "Animation";

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }
}
