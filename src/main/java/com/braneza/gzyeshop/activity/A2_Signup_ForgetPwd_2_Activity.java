/*
 * Runs the second screen of password recovery, where the user enters the verification code for the
 * phone number from the first step. onCreate shows that number with a "+86 " prefix. Pressing Next
 * requires a six-character code, then posts step "2" with the number and code to the
 * forgotten-password path. A reply with code "0" closes this screen and opens the third recovery
 * step with the returned userId; other codes show the server's message.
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
import android.widget.TextView;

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

public class A2_Signup_ForgetPwd_2_Activity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView back;
	private LinearLayout body;
	private TextView txtPhoneNumber;
	private EditText txtVerifyCode;
	private String strPhoneNumberFromServer;
	private String strVerifyCodeFromServer;
	private Button btnNext;
	Resources resource;

	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a2_sigup_forgetpwd_2);
		resource = getBaseContext().getResources();
		back = (ImageView) findViewById(R.id.register_back);
		txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
		txtVerifyCode = (EditText) findViewById(R.id.txtVerifyCode);
		btnNext = (Button) findViewById(R.id.btnNext);
		String strPhoneNumber = getIntent().getStringExtra("phoneNumber");

		// If the intent carries no number, the label keeps its layout text.
		if (strPhoneNumber != null) {
			String strText = "你的手机号：" + "+86 " + strPhoneNumber;
			txtPhoneNumber.setText(strText.toCharArray(), 0, strText.length());
		}

		back.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	public void CloseKeyBoard() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.btnNext:
			// 获取服务器的返回数据
			Intent intent = getIntent();
			// The number is read again from the intent on each press; this local, not the field of
			// the same name, is what gets sent.
			String strPhoneNumberFromServer = intent.getStringExtra("phoneNumber");

			// 获取用户输入的验证码
			String strVerifyCode = txtVerifyCode.getText().toString();

			// Checked after trimming: "12345" (5) is refused, while " 123456 " (6) passes and is
			// sent with its spaces.
			if (strVerifyCode.trim().length() != 6) {
				String msg = "验证码位数不正确";
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// 验证码只由服务器核对
				CommonModel commonModel = new CommonModel(this);
				// The reply comes back to OnMessageResponse through this registration.
				commonModel.addResponseListener(this);
				Map<String, String> mapParams = new HashMap<String, String>();
				String httpUrl = "/shop/password/phone_forgetpwd.jhtml";
				mapParams.put("step", "2");
				mapParams.put("phoneNumber", strPhoneNumberFromServer);
				mapParams.put("verifyCode", strVerifyCode);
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
			// Any code but "0" shows msg and keeps the screen open; jo.get throws JSONException if
			// code, msg or, on success, userId is missing.
			if (!code.equals("0")) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// userId is the only value carried to the next step.
				String strUserId = (String) jo.get("userId");
				// Closing before starting the next screen keeps this one off the back stack.
				finish();
				// 跳转页面
				Intent intent = new Intent(this,
						A2_Signup_ForgetPwd_3_Activity.class);
				intent.putExtra("userId", strUserId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

}
