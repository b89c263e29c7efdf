/*
 * BaseAdapter over the list of goods JSON objects it was given, with each item shown as one
 * TextView line. The list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.braneza.gzyeshop.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/** The goods of the cart, one row each: name, price and number. */
public class C0_ShoppingCartAdapter extends BaseAdapter {

    public Handler parentHandler;

    private Context context;
    private ArrayList<JSONObject> goods_list;

    public C0_ShoppingCartAdapter(Context context, ArrayList<JSONObject> goods_list) {
        this.context = context;
        this.goods_list = goods_list;
    }

    @Override
    public int getCount() {
        return goods_list.size();
    }

    @Override
    public Object getItem(int position) {
        return goods_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled TextView when the list passes one back.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        JSONObject goods = goods_list.get(position);
        // optString gives "" for a missing key, so {goods_name: Tea, goods_price: 12.00,
        // goods_number: 2} shows "Tea  ￥12.00 x2", and missing fields leave gaps instead of
        // throwing.
        view.setText(goods.optString("goods_name") + "  ￥" + goods.optString("goods_price")
                + " x" + goods.optString("goods_number"));
        return view;
    }
}
