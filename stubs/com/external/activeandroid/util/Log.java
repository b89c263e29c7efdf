// Stand-in for the app's bundled ActiveAndroid log helper: debug lines under its tag.
package com.external.activeandroid.util;

public class Log {

    public static int d(String msg) {
        return android.util.Log.d("ActiveAndroid", msg);
    }
}
