/*
 * Callback for a model reply: the request path, the JSON reply (or null on failure) and its
 * status.
 */
package com.braneza.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse {
    void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
