/*
 * Shows the order created by the offline payment screen and offers payment methods in a list.
 * Choosing the first entry opens P0_input_pwdActivity with the order number and amount. onCreate
 * fills the summary from intent extras and keeps the order number and amount in fields for the
 * list's click handler. The network callback and click handler are empty, so this screen sends no
 * request itself.
 */
package com.braneza.gzyeshop.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.gzyeshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class P0_order_payActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private TextView txtMerchantName;
    private TextView txtMoney;
    private TextView txtProduct;
    private TextView txtOrderSn;

    private ListView payMethod;

    private ProgressDialog loadingDialog;
    private String strOrderSn;
    private String strMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p0_order_pay);

        txtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        txtProduct = (TextView) findViewById(R.id.txtProduct);
        txtOrderSn = (TextView) findViewById(R.id.txtOrderSn);

        Intent intent = getIntent();
        String merchantName = intent.getStringExtra("merchantName");
        String money = intent.getStringExtra("money");
        String product = intent.getStringExtra("product");
        String orderSn = intent.getStringExtra("orderSn");

        // These are kept in fields because the anonymous list listener reads them after onCreate
        // has returned.
        strOrderSn = orderSn;
        strMoney = money;


        // The extras merchantName, money, product and orderSn must all be non-null, since each is
        // dereferenced here.
        txtMerchantName.setText(merchantName.toCharArray(), 0, merchantName.length());
        txtMoney.setText(money.toCharArray(), 0, money.length());
        txtProduct.setText(product.toCharArray(), 0, product.length());
        txtOrderSn.setText(orderSn.toCharArray(), 0, orderSn.length());


        payMethod = (ListView) findViewById(R.id.payMethod);
        // The three arrays are parallel, with one entry per payment method. Index 0 is the
        // membership-card method, which case 0 of the click handler maps to the password screen.
        Integer[] MethodIcon = new Integer[]{R.drawable.unionpay};
        String[] MethodBody = new String[]{"会员卡支付"};
        String[] MethodHead = new String[]{"使用会员卡支付，以人民币CNY计费"};
        PayMethodListItem method = new PayMethodListItem(this, MethodIcon, MethodBody, MethodHead);
        payMethod.setAdapter(method);

        loadingDialog = new ProgressDialog(this);//dialog类是ProgressDialog
        loadingDialog.setMessage("启动支付插件，请稍候...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);

        payMethod.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Positions other than 0 do nothing.
                switch (pos) {
                    case 0:
                        // The password screen receives the order number under the key "sn", not
                        // "orderSn".
                        Intent intent = new Intent(P0_order_payActivity.this, P0_input_pwdActivity.class);
                        intent.putExtra("sn", strOrderSn);
                        intent.putExtra("money", strMoney);
                        startActivity(intent);
                        P0_order_payActivity.this.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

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

    public void CloseKeyBoard()
    {
    }

}
