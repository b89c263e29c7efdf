/*
 * Collects a payment PIN for an offline payment and submits it. The serial number and amount
 * arrive as Intent extras in onCreate. When the PasswordView reports that entry is complete, its
 * text is posted with them to the offline-submit endpoint through a CommonModel. OnMessageResponse
 * shows the server's message and, on code "0", closes this screen and opens the main activity.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.CommonModel;
import com.wangj.mypayview.OnPasswordInputFinish;
import com.wangj.mypayview.PasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P0_input_pwdActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

    /**
     * Both stay null if the launching Intent lacks these extras, and they are sent as they are
     * alongside the PIN.
     */
    String sn;
    String money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p0_input_pwd);
        Intent intent = getIntent();
        sn = intent.getStringExtra("sn");
        money = intent.getStringExtra("money");
        final PasswordView pwdView = (PasswordView) findViewById(R.id.pwd_view);
        // The request fires from the completion callback rather than from a button, so each
        // completed entry sends one request through a new model.
        pwdView.setOnFinishInput(new OnPasswordInputFinish()
        {
            @Override
            public void inputFinish()
            {
                String strPin = pwdView.getStrPassword();

                CommonModel commonModel = new CommonModel(P0_input_pwdActivity.this);
                commonModel.addResponseListener(P0_input_pwdActivity.this);
                Map<String, String> mapParams = new HashMap<String, String>();
                String httpUrl = "/member/payment/offlinesubmit.jhtml";
                mapParams.put("sn", sn);
                mapParams.put("money", money);
                mapParams.put("pin", strPin);

                commonModel.sendRequest(httpUrl, mapParams);
            }
        });
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        // No reply, or any code other than "0", shows a toast and leaves this screen open for
        // another attempt.
        if (jo == null) {
            ToastView toast = new ToastView(P0_input_pwdActivity.this, "服务器返回数据为null");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // A missing "code" or "msg" makes jo.get throw JSONException out of this method; the casts
        // expect JSON strings.
        String code = (String) jo.get("code");
        String msg = (String) jo.get("msg");
        if (!code.equals("0")) {
            ToastView toast = new ToastView(P0_input_pwdActivity.this, msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            ToastView toast = new ToastView(P0_input_pwdActivity.this, msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // On success the server message is still shown, then this screen is finished and the
            // main activity is started with a right-slide transition.
            finish();
            Intent intent = new Intent(P0_input_pwdActivity.this, EcmobileMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            default:
                break;
        }
    }
}
