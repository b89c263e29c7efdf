/*
 * Runs the first screen of password recovery, which sends a phone number to the server to begin
 * the reset. Pressing Next refuses a blank field with a centred toast. Otherwise it posts step "1"
 * and the number to the forgotten-password path through a CommonModel that reports back here. A
 * reply with code "0" closes this screen and opens the code-entry step with the number the server
 * returned; any other code shows the server's message.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.CommonModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A2_Signup_ForgetPwd_1_Activity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView back;
	private LinearLayout body;
	private EditText txtPhoneNumber;
	private String strPhoneNumber;
	private Button btnNext;
	Resources resource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a2_sigup_forgetpwd_1);
		resource = getBaseContext().getResources();

		back = (ImageView) findViewById(R.id.register_back);
		txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
		btnNext = (Button) findViewById(R.id.btnNext);

		back.setOnClickListener(this);
		// Taps on the field reach onClick but match no case, so they do nothing.
		txtPhoneNumber.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.btnNext:
			String phoneNumber = txtPhoneNumber.getText().toString();
			// The blank test trims, yet the number is sent untrimmed, so " 138 " goes out with its
			// spaces.
			if (phoneNumber.trim().length() == 0) {
				String msg = "手机号不能为空";
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				CommonModel commonModel = new CommonModel(this);
				// This listener registration is what delivers the reply to OnMessageResponse.
				commonModel.addResponseListener(this);
				Map<String, String> mapParams = new HashMap<String, String>();
				String httpUrl = "/shop/password/phone_forgetpwd.jhtml";
				mapParams.put("step", "1");
				mapParams.put("phoneNumber", phoneNumber);
				commonModel.sendRequest(httpUrl, mapParams);
			}
			break;
		default:
			break;
		}
	}

	// 获取网络数据
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (jo == null) {
			ToastView toast = new ToastView(this, "服务器返回数据为null");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			String code = (String) jo.get("code");
			String msg = (String) jo.get("msg");
			// Only "0" is success; jo.get throws JSONException when code or msg is absent.
			if (!code.equals("0")) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// The number the server sends back, not the typed text, is handed to the next
				// screen.
				String phoneNumber = (String) jo.get("phoneNumber");
				// Finishing before the next screen starts keeps this one off the back stack.
				finish();
				// 跳转页面
				Intent intent = new Intent(this,
						A2_Signup_ForgetPwd_2_Activity.class);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

}
