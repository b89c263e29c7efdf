/*
 * BaseModel that exposes request publicly as sendRequest, so callers can post any path and params.
 */
package com.braneza.gzyeshop.model;

import android.content.Context;

import com.braneza.BeeFramework.model.BaseModel;

import java.util.Map;

public class CommonModel extends BaseModel {

    public CommonModel(Context context) {
        super(context);
    }

    public void sendRequest(String url, Map<String, String> params) {
        request(url, params);
    }
}
