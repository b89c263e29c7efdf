/*
 * Requests the cart list and, on each reply, rebuilds goods_list, the total price and goods_num
 * before notifying listeners. A static instance lets other code reach the cart. The constructor
 * sets it only when it is empty, and each reply sets it to the model that received it.
 */
package com.braneza.gzyeshop.model;

import android.content.Context;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.gzyeshop.protocol.TOTAL;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartModel extends BaseModel {

    private static ShoppingCartModel instance;

    public ArrayList<JSONObject> goods_list = new ArrayList<JSONObject>();
    public TOTAL total = new TOTAL();
    public int goods_num;

    public static ShoppingCartModel getInstance() {
        return instance;
    }

    public ShoppingCartModel(Context context) {
        super(context);
        // Only the first model created becomes the instance here; later ones take over when they
        // get a reply.
        if (instance == null) {
            instance = this;
        }
    }

    public void cartList() {
        request("/cart/list.jhtml", new HashMap<String, String>());
    }

    /** A refusal (such as a signed-out member) reads as an empty cart; a loaded cart is the shared one. */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Cleared first, so a failed or refused reply leaves an empty list and a zero count, while
        // total keeps its last price.
        goods_list.clear();
        goods_num = 0;
        if (jo != null && "0".equals(jo.optString("code"))) {
            JSONArray goods = jo.getJSONArray("goods_list");
            for (int i = 0; i < goods.length(); i++) {
                goods_list.add(goods.getJSONObject(i));
            }
            total.goods_price = jo.getJSONObject("total").getString("goods_price");
            goods_num = jo.getInt("goods_num");
        }
        // Set on every reply, refusals included, before listeners run, so they read this model
        // through getInstance.
        instance = this;
        super.OnMessageResponse(url, jo, status);
    }
}
