/*
 * Holds the config strings parsed from the reply's data object. fromJson reads each key with
 * optString and a null fallback, so a missing key stays null rather than becoming an empty string.
 */
package com.braneza.gzyeshop.protocol;

import org.json.JSONObject;

public class CONFIG {

    public String service_phone;
    public String company_address;
    public String company_desc;
    /** Limits in fen; null when the server gives none. */
    public String offLineConsumeMin;
    public String offLineConsumeMax;
    public String chargeMin;
    public String chargeMax;

    public static CONFIG fromJson(JSONObject jo) {
        CONFIG config = new CONFIG();
        config.service_phone = jo.optString("service_phone", null);
        config.company_address = jo.optString("company_address", null);
        config.company_desc = jo.optString("company_desc", null);
        // The four limits are copied as strings; callers parse them into numbers themselves.
        config.offLineConsumeMin = jo.optString("offLineConsumeMin", null);
        config.offLineConsumeMax = jo.optString("offLineConsumeMax", null);
        config.chargeMin = jo.optString("chargeMin", null);
        config.chargeMax = jo.optString("chargeMax", null);
        return config;
    }
}
