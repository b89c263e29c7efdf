/*
 * Sign-in screen. The OK button posts the phone number and password to the login path through a
 * new CommonModel that has this activity as its listener, and the reply comes back on the main
 * thread. A null reply or a non-zero code shows a centered toast and leaves the screen open. Code
 * "0" stores the member's ids and names, returns RESULT_OK and finishes. The other buttons go
 * back, or open the sign-up or forgotten-password screens with a slide-in animation.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.CommonModel;
import com.braneza.gzyeshop.protocol.SESSION;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Sign-in by phone and password; the member is kept in the prefs userInfo and in SESSION. */
public class A0_SigninActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private EditText txtPhoneNumber;
    private EditText txtLoginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0_signin);

        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        txtLoginPwd = (EditText) findViewById(R.id.login_password);

        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.signin_register).setOnClickListener(this);
        findViewById(R.id.signin_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.btnOK:
                // A new model for each tap, so a second tap before the reply sends a second
                // request, and each reply is handled on its own.
                CommonModel commonModel = new CommonModel(this);
                commonModel.addResponseListener(this);
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("phoneNumber", txtPhoneNumber.getText().toString());
                mapParams.put("loginPwd", txtLoginPwd.getText().toString());
                // Empty fields are still posted, since getText gives empty strings, not null, and
                // BaseModel drops only null values.
                commonModel.sendRequest("/shop/login/phone.jhtml", mapParams);
                break;
            case R.id.signin_register:
                startActivity(new Intent(this, A1_Signup_Phone_1_Activity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.signin_forget_password:
                startActivity(new Intent(this, A2_Signup_ForgetPwd_1_Activity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // jo is null whenever BaseModel.request failed: a network error, an HTTP error status or a
        // body that is not JSON.
        if (jo == null) {
            ToastView toast = new ToastView(this, "服务器返回数据为null");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (!jo.getString("code").equals("0")) {
            ToastView toast = new ToastView(this, jo.getString("msg"));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Written to the same userInfo file that BaseModel reads its cookie from.
            // E0_ProfileFragment treats a non-empty uid as signed in.
            SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
            editor.putString("uid", jo.getString("userId"));
            editor.putString("sid", jo.getString("sid"));
            editor.putString("username", jo.getString("userName"));
            editor.putString("name", jo.getString("name"));
            editor.commit();
            // The uid and sid are also held in memory in the SESSION singleton.
            SESSION.getInstance().uid = jo.getString("userId");
            SESSION.getInstance().sid = jo.getString("sid");
            // RESULT_OK tells a caller that started this screen for a result that sign-in
            // succeeded; the empty Intent carries no data.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
