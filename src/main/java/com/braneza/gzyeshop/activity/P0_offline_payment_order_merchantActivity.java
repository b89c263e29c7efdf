/*
 * Lets a member enter an amount to pay at a merchant's store, shows the discounted amount as they
 * type, checks the amount against limits from the shared system configuration, and posts an
 * offline order to the server. onCreate fills the form from intent extras and either takes the
 * cached configuration or requests it. The text watcher recomputes the payable amount on every
 * change, and the OK click validates the amount and sends the request. OnMessageResponse handles
 * both the configuration reply and the order reply, telling them apart by URL. On a successful
 * order the screen closes and hands the server's order fields to P0_order_payActivity.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.CommonModel;
import com.braneza.gzyeshop.model.ConfigModel;
import com.braneza.gzyeshop.protocol.CONFIG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P0_offline_payment_order_merchantActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private Button btnOK;
    private ImageView back;
    private TextView top_view_text;
    private EditText txtMerchantID;
    private EditText txtMerchantName;
    private EditText txtMoney;
    private EditText txtProduct;
    private TextView txtStoreDiscountRate;
    private TextView txtActualPayMoney;
    private TextView txtStoreAddress;

    /**
     * Limits used by the OK check. It is set at creation if ConfigModel already holds a
     * configuration, otherwise when the config reply arrives in OnMessageResponse, and stays null
     * until then.
     */
    private CONFIG config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p0_offline_payment_order_merchant);

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        txtMerchantID = (EditText) findViewById(R.id.txtMerchantID);
        txtMerchantName = (EditText) findViewById(R.id.txtMerchantName);
        txtMoney = (EditText) findViewById(R.id.txtMoney);
        txtProduct = (EditText) findViewById(R.id.txtProduct);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        txtStoreDiscountRate = (TextView) findViewById(R.id.txtStoreDiscountRate);
        txtActualPayMoney  = (TextView) findViewById(R.id.txtActualPayMoney);
        txtStoreAddress  = (TextView) findViewById(R.id.txtStoreAddress);

        // Each of these extras is dereferenced through toCharArray below, so the caller must pass
        // merchantId, merchantName, storeName, storeAddress and storeDiscountRate as non-null
        // strings.
        Intent intent = getIntent();
        String merchantId = intent.getStringExtra("merchantId");
        String merchantName = intent.getStringExtra("merchantName");
        String name = intent.getStringExtra("storeName");
        // The title becomes the store name followed by the merchant id in parentheses, e.g. store
        // "A" and id "7" give "A(7)".
        name = String.format("%s(%s)",name, merchantId);

        String address = intent.getStringExtra("storeAddress");
        String discount =intent.getStringExtra("storeDiscountRate");
        // The payable field starts empty and is filled by the text watcher once the amount
        // changes.
        String payMoney = "";

        txtMerchantID.setText(merchantId.toCharArray(), 0, merchantId.length());
        txtMerchantName.setText(merchantName.toCharArray(), 0, merchantName.length());

        top_view_text.setText(name.toCharArray(), 0, name.length());
        txtStoreAddress.setText(address.toCharArray(), 0, address.length());
        txtStoreDiscountRate.setText(discount.toCharArray(), 0, discount.length());

        txtActualPayMoney.setText(payMoney.toCharArray(), 0, payMoney.length());
        // The watcher reads the discount rate back from txtStoreDiscountRate, so that view's text
        // must parse as a number for the payable amount to be computed.
        txtMoney.addTextChangedListener(textWatcher);

        txtMoney.setInputType(InputType.TYPE_CLASS_NUMBER);

        //获取系统配置
        if(ConfigModel.getInstance() == null)
        {
            // Case one: no model exists yet. This activity registers as listener so the async
            // config reply reaches OnMessageResponse, and the next line expects getInstance to
            // return the model just built.
            ConfigModel configModel = new ConfigModel(this);
            configModel.addResponseListener(this);
            ConfigModel.getInstance().getConfig();
        }
        else if(ConfigModel.getInstance().config == null)
        {
            // Case two: the model exists but has no configuration yet, so this screen subscribes
            // and asks for it again.
            ConfigModel.getInstance().addResponseListener(this);
            ConfigModel.getInstance().getConfig();
        }
        else
        {
            // Case three: the configuration is already cached and is used at once.
            config= ConfigModel.getInstance().config;
        }
    }

    @Override
    public void onClick(View v) {
        // The btnOK block has no break and falls into default, which only breaks.
        switch (v.getId()) {

            case R.id.top_view_back:
                finish();
                break;
            case R.id.btnOK:
            {
                // Identity and order type come from the launching intent, while the amount, memo,
                // discount rate and payable amount come from the form.
                Intent intent = getIntent();
                String merchantId = intent.getStringExtra("merchantId");
                String merchantName = intent.getStringExtra("merchantName");
                String memberUsername = intent.getStringExtra("memberUsername");
                String memberName = intent.getStringExtra("memberName");
                String orderType = intent.getStringExtra("orderType");

                String money = txtMoney.getText().toString();
                String product = txtProduct.getText().toString();
                String discountRate = txtStoreDiscountRate.getText().toString();
                String payMoney = txtActualPayMoney.getText().toString();

                // Only an empty amount is rejected here; its numeric range is checked after the
                // configuration checks below.
                if(money.length() == 0)
                {
                    String hint = "请输入支付金额!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }



                //限额判断
                if(ConfigModel.getInstance() == null)
                {
                    // The checks run in order: model missing, config missing, then either limit
                    // missing. Each one shows a centred toast and returns before any request is
                    // sent.
                    String hint = "获取限额失败，请稍后再试!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if(config == null)
                {
                    String hint = "配置信息为null,请稍后重试!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if(config.offLineConsumeMin == null)
                {
                    String hint = "消费最小限额为null!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if(config.offLineConsumeMax == null)
                {
                    String hint = "消费最大限额为null!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // The amount is scaled by 100 so it can be compared with the integer limits, which
                // are in hundredths. For example, "25" becomes 2500.0, and limits "100" and
                // "500000" accept it and appear as "1.00-5000.00" in the hint.
                double nMoney= Double.valueOf(money) * 100;
                int nOffLineConsumeMin = Integer.valueOf(config.offLineConsumeMin);
                int nOffLineConsumeMax = Integer.valueOf(config.offLineConsumeMax);

                // Both bounds are inclusive, so an amount exactly equal to the minimum or the
                // maximum passes.
                if((nMoney  < nOffLineConsumeMin) || (nMoney > nOffLineConsumeMax)) {
                    String hint = "支付金额只能在" + String.format("%.2f-%.2f", nOffLineConsumeMin / 100.0, nOffLineConsumeMax / 100.0) + "之间！";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // A new model is built on each click, with this activity as listener, so the order
                // reply arrives in OnMessageResponse.
                CommonModel commonModel = new CommonModel(this);
                commonModel.addResponseListener(this);

                String httpUrl;
                Map<String, String> mapParams = new HashMap<String, String>();

                httpUrl = "/member/order/createoffline.jhtml";

                mapParams.put("merchantId", merchantId);
                mapParams.put("merchantName", merchantName);
                mapParams.put("memberUsername", memberUsername);
                mapParams.put("memberName", memberName);
                mapParams.put("orderType", orderType);
                mapParams.put("memo", product);
                // "money" carries the discounted payable amount computed by the watcher, while
                // "yfMoney" carries the amount the user typed.
                mapParams.put("money", payMoney);
                mapParams.put("yfMoney", money);
                mapParams.put("discountRate", discountRate);
                // This later put replaces the orderType read from the intent, so the request
                // always carries "1".
                mapParams.put("orderType", "1");


                commonModel.sendRequest(httpUrl, mapParams);

            }
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The config reply shares this callback. It only refreshes the cached configuration and
        // returns, so a later OK click can pass the limit checks.
        if (url.endsWith("/config.jhtml")) {
            config = ConfigModel.getInstance().config;
            return;
        }
        if (jo == null) {
            ToastView toast = new ToastView(this, "服务器返回数据为null");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // Code "0" means success. Any other code shows the server's msg as a toast. The casts
        // assume the server sends these fields as strings.
        String code = (String) jo.get("code");
        String msg = (String) jo.get("msg");
        if (!code.equals("0")) {

            ToastView toast = new ToastView(this, msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
        else {

            // The fields forwarded come from the server's reply, not from the form, and the
            // reply's "money" is what the pay screen shows as the amount.
            String orderSn = (String) jo.get("orderSn");
            String merchantId = (String) jo.get("merchantId");
            String merchantName = (String) jo.get("merchantName");
            String memberUsername = (String) jo.get("memberUsername");
            String memberName = (String) jo.get("memberName");
            String product = (String) jo.get("product");
            String nYfMoney = (String) jo.get("money");
            // This screen is finished before the pay screen starts, so pressing back there does
            // not return to this form.
            finish();
            Intent intent = new Intent(this, P0_order_payActivity.class);
            intent.putExtra("orderSn", orderSn);
            intent.putExtra("merchantId", merchantId);
            intent.putExtra("merchantName", merchantName);
            intent.putExtra("memberUsername", memberUsername);
            intent.putExtra("memberName", memberName);
            intent.putExtra("product", product);
            intent.putExtra("money", nYfMoney);

            startActivity(intent);
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back closes the screen with the slide-up animation and consumes the key. Other keys get the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Recomputes the payable amount on each change as amount times discount rate, formatted to two
     * decimals. For example, 100 and 0.95 give "95.00", and an empty amount is treated as 0,
     * giving "0.00".
     */
    private TextWatcher textWatcher=new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Double   dblMoney;
            Double   dblActualPayMoney;
            Double   dblStoreDiscountRate;

            String strMoney = txtMoney.getText().toString();
            String strStoreDiscountRate = txtStoreDiscountRate.getText().toString();

            if(strMoney.equalsIgnoreCase(""))
                strMoney = "0";

            dblMoney =  Double.parseDouble(strMoney);
            dblStoreDiscountRate =  Double.parseDouble(strStoreDiscountRate);
            dblActualPayMoney = dblMoney * dblStoreDiscountRate;


            String strActualPayMoney = String.format("%.2f", dblActualPayMoney);
            Log.d("实际付款金额："+strActualPayMoney);

            txtActualPayMoney.setText(strActualPayMoney.toCharArray(), 0, strActualPayMoney.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
