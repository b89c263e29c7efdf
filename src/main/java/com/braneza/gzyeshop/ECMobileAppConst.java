package com.braneza.gzyeshop;

import com.braneza.gzyeshop.fragment.B01_City_List_Item;

import java.util.List;

public class ECMobileAppConst {

    /** city_list.json, parsed once by B01_City_List_DataUtil. */
    public static List<B01_City_List_Item> city_List_Items;
}
