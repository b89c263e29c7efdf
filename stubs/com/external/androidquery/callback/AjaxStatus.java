// Stand-in for the app's bundled copy of android-query's AjaxStatus: the status of one request.
package com.external.androidquery.callback;

public class AjaxStatus {

    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
