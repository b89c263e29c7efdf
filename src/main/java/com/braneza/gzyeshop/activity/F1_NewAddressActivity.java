/*
 * Opens the new-address page by setting the title and url extras on its own intent before the
 * parent W0_WebViewActivity's onCreate runs.
 */
package com.braneza.gzyeshop.activity;

import android.os.Bundle;

/** The shop's page for a new delivery address. */
public class F1_NewAddressActivity extends W0_WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "新增地址");
        getIntent().putExtra("url", "https://www.shop.example/mobile/member/address/add.jhtml");
        super.onCreate(savedInstanceState);
    }
}
