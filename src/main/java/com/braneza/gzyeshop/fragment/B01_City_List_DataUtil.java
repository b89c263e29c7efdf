/*
 * Loads the bundled region tree from the asset city_list.json and hands it out one level at a
 * time. The first getCityList call parses the whole file into the static
 * ECMobileAppConst.city_List_Items cache, which every instance shares. Each level is then found by
 * matching a parent code among a list's items and taking that item's children.
 */
package com.braneza.gzyeshop.fragment;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.braneza.gzyeshop.ECMobileAppConst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class B01_City_List_DataUtil {

    private HashMap<String, List<String>> cityMap = new HashMap<String, List<String>>();
    private HashMap<String, String> codeMap = new HashMap<String, String>();

    private Activity activity;
    private List<B01_City_List_Item> city_List;

    public B01_City_List_DataUtil(Activity activity) {
        this.activity = activity;
    }

    private String getJsonString() {
        StringBuffer stringBuffer = null;
        String jsonStr = "";
        try {
            // Lines are joined without separators. On an IOException the result is the empty
            // string, since jsonStr is assigned only after the whole file has been read.
            InputStreamReader isr = new InputStreamReader(activity
                    .getResources().getAssets().open("city_list.json"));
            BufferedReader bufferedReader = new BufferedReader(isr);
            stringBuffer = new StringBuffer();
            String tempString = null;
            while ((tempString = bufferedReader.readLine()) != null) {
                stringBuffer.append(tempString);
            }
            isr.close();
            jsonStr = stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }




    public List<B01_City_List_Item> getCityList(){

        // Parses only while the static cache is null, then returns the children of the top-level
        // item "1515".
        if (ECMobileAppConst.city_List_Items==null) {
            String jsonString = getJsonString();
            ECMobileAppConst.city_List_Items = JSON.parseArray(jsonString,
                    B01_City_List_Item.class);
        }

        return getCityList("1515", ECMobileAppConst.city_List_Items);
    }

    public List<B01_City_List_Item> getCityList(String parentCode,List<B01_City_List_Item> city_List){
        List<B01_City_List_Item> city_List_Items =null;
        // A case-insensitive linear search in which the first match wins; null is returned when no
        // item has parentCode.
        for (int i=0;i<city_List.size();i++){
            B01_City_List_Item item = city_List.get(i);
            if (item.getCode().equalsIgnoreCase(parentCode)) {
                city_List_Items = item.getChildren();
                break;
            }
        }
        return city_List_Items;
    }

}
