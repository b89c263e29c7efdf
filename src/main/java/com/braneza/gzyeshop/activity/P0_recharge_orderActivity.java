/*
 * Creates a member's recharge order. The member enters an amount, it is checked against recharge
 * limits from the shared configuration, and a request is posted to the server. Member identity and
 * the payment app id and secret come from the "userInfo" preferences rather than from the intent.
 * On success, OnMessageResponse closes this screen and opens P0_recharge_order_payActivity with
 * the server's order number plus the values that were sent. There is no discount step: the amount
 * typed is the amount sent.
 */
package com.braneza.gzyeshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class P0_recharge_orderActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private Button btnOK;
    private ImageView back;
    private TextView txtMerchantName;
    private EditText txtMoney;

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    private String memberUsername;
    private String memberName;

    /**
     * These fields carry the request values from onClick to OnMessageResponse, so the pay screen
     * receives exactly what was sent.
     */
    private String merchantId;
    private String merchantName;
    /**
     * Overwritten on every OK press and read again when the reply arrives.
     */
    private String money;

    private String bkpayappid;
    private String bkpayappsecret;

    private CONFIG config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_order);

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        txtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
        txtMoney = (EditText) findViewById(R.id.txtMoney);

        shared = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        editor = shared.edit();

        merchantId = "-1"; //充值
        merchantName = "示例商店";
        // Missing keys give empty strings, so these four fields are never null.
        memberUsername = shared.getString("username", "");
        memberName = shared.getString("name", "");
        bkpayappid = shared.getString("bkpayappid", "");
        bkpayappsecret = shared.getString("bkpayappsecret", "");


        // This field shows the member's username, not a merchant name.
        txtMerchantName.setText(memberUsername.toCharArray(), 0, memberUsername.length());

        // This dereferences ConfigModel.getInstance(), so the model must already exist when this
        // screen opens. The configuration itself may still be null and is tried again on OK.
        if(config ==null)
            config = ConfigModel.getInstance().config;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.btnOK:
            {
                money = txtMoney.getText().toString();
                // Trimming means whitespace-only input counts as empty, but the untrimmed text is
                // what gets parsed and sent.
                if(money.trim().length() == 0)
                {
                    String hint = "请输入充值金额";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // The cache is tried again first. If the configuration is still missing, a fetch
                // is started and the user is asked to retry, because this screen does not register
                // for the config reply.
                if(config == null)
                    config = ConfigModel.getInstance().config;
                if(config == null)
                {
                    ConfigModel.getInstance().getConfig();
                    String hint = "配置信息为null,请稍后重试!";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                double nMoney;
                try {
                    // Scaled by 100 to compare with the integer limits in hundredths. For example,
                    // "50" becomes 5000.0.
                    nMoney = Double.valueOf(money) * 100;
                } catch (NumberFormatException e) {
                    nMoney = -1; // 不是金额：按限额提示
                }
                // The limits are parsed on every click. With minimum "100" and maximum "1000000",
                // amounts from 1.00 to 10000.00 pass, and the hint prints that range.
                int nChargeMin = Integer.valueOf(config.chargeMin);
                int nChargeMax = Integer.valueOf(config.chargeMax);

                // Both bounds are inclusive, and the -1 set for unparsable text falls below any
                // non-negative minimum.
                if((nMoney  < nChargeMin) || (nMoney > nChargeMax)) {
                    String hint = "充值金额只能在" + String.format("%.2f-%.2f", nChargeMin / 100.0, nChargeMax / 100.0) + "之间！";
                    ToastView toast = new ToastView(this, hint);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                CommonModel commonModel = new CommonModel(this);
                commonModel.addResponseListener(this);

                String httpUrl;
                Map<String, String> mapParams = new HashMap<String, String>();

                httpUrl = "/member/recharge/create.jhtml";

                mapParams.put("merchantId", merchantId);
                mapParams.put("merchantName", merchantName);
                mapParams.put("memberUsername", memberUsername);
                mapParams.put("memberName", memberName);
                // The amount is sent as typed, without the ×100 scaling used for the limit check.
                mapParams.put("money", money);



                commonModel.sendRequest(httpUrl, mapParams);

            }
            // Reached by fall-through from btnOK; it only breaks.
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // This screen never registers with ConfigModel, so only the recharge reply is handled
        // here.
        if (jo == null) {
            ToastView toast = new ToastView(this, "服务器返回数据为null");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Code "0" means success. Any other code shows the server's msg as a toast.
        String code = (String) jo.get("code");
        String msg = (String) jo.get("msg");
        if (!code.equals("0")) {

            ToastView toast = new ToastView(this, msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
        else {
            // This reply names the order number "orderSN", and it is forwarded to the pay screen
            // as "orderSn".
            String orderSn = (String) jo.get("orderSN");

            // This screen is finished before the pay screen starts, so pressing back there skips
            // this form.
            finish();
            Intent intent = new Intent(this, P0_recharge_order_payActivity.class);
            intent.putExtra("merchantId", merchantId);
            intent.putExtra("merchantName", merchantName);
            intent.putExtra("memberUsername", memberUsername);
            intent.putExtra("memberName", memberName);
            intent.putExtra("money", money);
            intent.putExtra("orderSn", orderSn);
            // The app id and secret go from the preferences straight to the pay screen as extras.
            intent.putExtra("bkpayappid", bkpayappid);
            intent.putExtra("bkpayappsecret", bkpayappsecret);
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
}
