/*
 * Logs errors under the fixed tag fastaccess, which the tests filter on.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

public class LogUtil {

    public static void e(String msg) {
        Log.e("fastaccess", msg);
    }
}
