/*
 * Shows a merchant's details passed in by intent and, on confirmation, forwards that merchant to
 * the offline payment order screen. onCreate copies the five extras into the form. onClick either
 * closes the screen or closes it and opens P0_offline_payment_order_merchantActivity with the
 * extras that screen reads. The network callback is empty, so this screen sends no request.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.gzyeshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class P0_offline_payment_show_merchantActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private ImageView back;
    private EditText txtMerchantID;
    private EditText txtMerchantName;
    private EditText txtMerchantBossName;
    private EditText txtMerchantPhone;
    private EditText txtMerchantAddress;
    private Button btnCorrect;

    private String strMerchantID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p0_offline_payment_show_merchant);

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);


        txtMerchantID = (EditText) findViewById(R.id.txtMerchantID);
        txtMerchantName = (EditText) findViewById(R.id.txtMerchantName);
        txtMerchantBossName = (EditText) findViewById(R.id.txtMerchantBossName);
        txtMerchantPhone = (EditText) findViewById(R.id.txtMerchantPhone);
        txtMerchantAddress = (EditText) findViewById(R.id.txtMerchantAddress);

        btnCorrect = (Button) findViewById(R.id.btnCorrect);
        btnCorrect.setOnClickListener(this);

        // Each of these five extras must be non-null, since toCharArray is called on every one.
        Intent intent = getIntent();
        String merchantId = intent.getStringExtra("merchantId");
        String merchantName = intent.getStringExtra("merchantName");
        String bossName = intent.getStringExtra("bossName");
        String address = intent.getStringExtra("address");
        String phone = intent.getStringExtra("phone");

        txtMerchantID.setText(merchantId.toCharArray(), 0, merchantId.length());
        txtMerchantName.setText(merchantName.toCharArray(), 0, merchantName.length());
        txtMerchantBossName.setText(bossName.toCharArray(), 0, bossName.length());
        txtMerchantPhone.setText(phone.toCharArray(), 0, phone.length());
        txtMerchantAddress.setText(address.toCharArray(), 0, address.length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;

            case R.id.btnCancel:
            {
                finish();
            }
            break;

            case R.id.btnCorrect:
                // The values are read again from the launching intent rather than from the form
                // fields, so text edited in the fields is not forwarded.
                Intent intent = getIntent();
                String merchantId = intent.getStringExtra("merchantId");
                String merchantName = intent.getStringExtra("merchantName");
                String bossName = intent.getStringExtra("bossName");
                String address = intent.getStringExtra("address");
                String phone = intent.getStringExtra("phone");

                finish();
                Intent intent1 = new Intent(this, P0_offline_payment_order_merchantActivity.class);
                intent1.putExtra("merchantId", merchantId);
                intent1.putExtra("merchantName", merchantName);
                // The merchant name doubles as the store name, which the order screen shows as
                // "name(id)" in its title.
                intent1.putExtra("storeName", merchantName);
                intent1.putExtra("storeAddress", address);
                // The discount rate passes straight through. The order screen parses it as a
                // double in its text watcher, so it must be numeric.
                intent1.putExtra("storeDiscountRate", intent.getStringExtra("storeDiscountRate"));
                startActivity(intent1);
                this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            // Reached by fall-through after btnCorrect; it only breaks.
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * True is returned for every key code, so all keys are consumed. Back also closes the screen
     * with the slide-up animation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
        return true;
    }
}
