/*
 * BaseModel subclass with no requests of its own; it has only the inherited listener handling.
 */
package com.braneza.gzyeshop.model;

import android.content.Context;

import com.braneza.BeeFramework.model.BaseModel;

public class OrderModel extends BaseModel {

    public OrderModel(Context context) {
        super(context);
    }
}
