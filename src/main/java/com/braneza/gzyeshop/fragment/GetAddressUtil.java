/*
 * Builds the list of top-level region names from the city list data, in the order
 * B01_City_List_DataUtil returns them, using a new data util on each call.
 */
package com.braneza.gzyeshop.fragment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GetAddressUtil {

    private Activity activity;

    public GetAddressUtil(Activity activity) {
        this.activity = activity;
    }

    /** The province names of city_list.json. */
    public List<String> getProvinceList() {
        List<String> provinces = new ArrayList<String>();
        for (B01_City_List_Item item : new B01_City_List_DataUtil(activity).getCityList()) {
            provinces.add(item.getName());
        }
        return provinces;
    }
}
