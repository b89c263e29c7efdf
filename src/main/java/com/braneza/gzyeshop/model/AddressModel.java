/*
 * Holds a public list of address JSON objects, which is empty until filled.
 */
package com.braneza.gzyeshop.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressModel {

    public ArrayList<JSONObject> addressList = new ArrayList<JSONObject>();
}
