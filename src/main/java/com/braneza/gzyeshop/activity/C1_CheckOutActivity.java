/*
 * Opens the checkout page by setting the title and url extras on its own intent before the parent
 * W0_WebViewActivity's onCreate runs.
 */
package com.braneza.gzyeshop.activity;

import android.os.Bundle;

/** The shop's checkout page. */
public class C1_CheckOutActivity extends W0_WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "结算");
        getIntent().putExtra("url", "https://www.shop.example/mobile/order/checkout.jhtml");
        super.onCreate(savedInstanceState);
    }
}
