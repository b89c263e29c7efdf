/*
 * Lets the user set a new login password and payment PIN as the last step of a forgotten-password
 * flow. onCreate wires the back and OK buttons. Pressing OK checks both fields locally and, if
 * they pass, posts step 3 with the userId from the launching Intent to the password endpoint
 * through a new CommonModel. The reply arrives in OnMessageResponse, which shows the server
 * message on failure and closes the screen when code is "0".
 */
package com.braneza.gzyeshop.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.CommonModel;
import com.braneza.gzyeshop.protocol.CONFIG;
import com.braneza.gzyeshop.protocol.USER;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A2_Signup_ForgetPwd_3_Activity extends BaseActivity implements
        View.OnClickListener, BusinessResponse {
    private ImageView back;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private USER user;
    private CONFIG config;
    private String uid;
    private Button btnOK;
    private String strUserId;
    Resources resource;
    private RadioGroup radioGroupSex;
    private RadioButton radMale;
    private RadioButton radFemale;
    private EditText txtLoginPwd;
    private String strLoginPwd;
    private EditText txtName;
    private EditText txtPin;
    private String strPin;
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a2_sigup_forgetpwd_3);
        resource = getBaseContext().getResources();

        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();

        // Defaults to an empty string when no user id is stored under "userInfo".
        uid = shared.getString("uid", "");

        back = (ImageView) findViewById(R.id.register_back);
        btnOK = (Button) findViewById(R.id.btnOK);

        txtLoginPwd = (EditText) findViewById(R.id.login_password);
        txtPin = (EditText) findViewById(R.id.payment_password);

        back.setOnClickListener(this);
        btnOK.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.btnOK:
                strLoginPwd = txtLoginPwd.getText().toString();
                strPin = txtPin.getText().toString();
                // Length is measured on the trimmed text, but the untrimmed text is what gets
                // sent. The accepted range is 6 to 15 characters, so a 5-character entry such as
                // "abc12" or a 16-character one both produce this toast.
                if (strLoginPwd.trim().length() < 6 || strLoginPwd.trim().length() > 15) {
                    String msg = "登录密码不能为空，长度不能小于6位";
                    ToastView toast = new ToastView(this, msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The PIN passes when its trimmed length is exactly 6, e.g. "123456"; "12345"
                    // (5) shows this toast and sends nothing.
                    if (strPin.trim().length() != 6) {
                        String msg = "支付密码只能是6位数字";
                        ToastView toast = new ToastView(this, msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Read from the Intent extra supplied by the screen that started this one;
                        // if the extra is absent, the map carries a null userId.
                        strUserId = getIntent().getStringExtra("userId");
                        // A new model per press, with this activity as listener, so the reply to
                        // this submission is delivered to OnMessageResponse.
                        CommonModel commonModel = new CommonModel(this);
                        commonModel.addResponseListener(this);
                        Map<String, String> mapParams = new HashMap<String, String>();
                        String httpUrl = "/shop/password/phone_forgetpwd.jhtml";
                        mapParams.put("step", "3");
                        mapParams.put("userId", strUserId);
                        mapParams.put("loginPwd", strLoginPwd);
                        mapParams.put("pin", strPin);
                        commonModel.sendRequest(httpUrl, mapParams);
                    }
                }
        }
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
    {
        if (jo == null) {
            String resultResponse = "服务器返回数据为null";
            ToastView toast = new ToastView(this, resultResponse);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // jo.get throws JSONException when "code" or "msg" is missing, and that exception
            // propagates out of this method; the casts expect both values to be JSON strings.
            String code = (String) jo.get("code");
            String msg = (String) jo.get("msg");
            if (!code.equals("0")) {
                ToastView toast = new ToastView(this, msg);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                String userName = (String) jo.get("userName");
                // On success this screen only closes, which returns to whatever activity lies
                // beneath it.
                finish();
            }
        }
    }
}
