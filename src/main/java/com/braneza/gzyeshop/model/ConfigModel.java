/*
 * Loads the app config from /config.jhtml and keeps the most recently built model in a static
 * field for getInstance. On a reply with code "0", the data object becomes a CONFIG before
 * listeners are told; on any other reply, config keeps its previous value.
 */
package com.braneza.gzyeshop.model;

import android.content.Context;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.gzyeshop.protocol.CONFIG;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel extends BaseModel {

    private static ConfigModel instance;

    public CONFIG config;

    public static ConfigModel getInstance() {
        return instance;
    }

    public ConfigModel(Context context) {
        super(context);
        // Each new model replaces the static instance even before its config has loaded, so
        // getInstance().config can still be null.
        instance = this;
    }

    public void getConfig() {
        request("/config.jhtml", new HashMap<String, String>());
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // optString avoids a throw on a null reply or a missing code; only code "0" is read as
        // success.
        if (jo != null && "0".equals(jo.optString("code"))) {
            config = CONFIG.fromJson(jo.getJSONObject("data"));
        }
        super.OnMessageResponse(url, jo, status);
    }
}
