/*
 * Runs the last signup screen, collecting a name, sex, login password and payment PIN. Pressing OK
 * copies the inputs into fields and validates them in order: name not blank, password at least six
 * characters, PIN exactly six. The first failure is shown as a centred toast. When all pass, it
 * posts step "3" with the userId from the launching intent to the registration path, and a reply
 * with code "0" simply closes the screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class A1_Signup_Phone_3_Activity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	private ImageView back;
	private RadioGroup radioGroupSex;
	private EditText txtName;
	private RadioButton radMale;
	private RadioButton radFemale;
	private EditText txtLoginPwd;
	private String strLoginPwd;
	private EditText txtPin;
	private String strPin;
	private Button btnOK;

	private String strUserId;
	private String strName;
	private String strSex;

	Resources resource;

	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_signup_phone_3);
		resource = getBaseContext().getResources();
		back = (ImageView) findViewById(R.id.register_back);
		btnOK = (Button) findViewById(R.id.btnOK);
		txtName = (EditText) findViewById(R.id.txtName);
		radioGroupSex = (RadioGroup) findViewById(R.id.radioGroupSex);
		radMale = (RadioButton) findViewById(R.id.radMale);
		radFemale = (RadioButton) findViewById(R.id.radFemale);
		txtLoginPwd = (EditText) findViewById(R.id.login_password);
		txtPin = (EditText) findViewById(R.id.payment_password);
		back.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.btnOK:
			strName = txtName.getText().toString();
			// Sex is "0" only when the male button is checked; a female choice or no choice at all
			// both give "1".
			if (radioGroupSex.getCheckedRadioButtonId() == R.id.radMale) {
				strSex = "0";
			} else {
				strSex = "1";
			}
			// These fields are overwritten on every press, before validation, so they hold the
			// latest input even when the form is refused.
			strLoginPwd = txtLoginPwd.getText().toString();
			strPin = txtPin.getText().toString();

			// 验证表单信息
			if (strName.trim().length() == 0) {
				String msg = "姓名不能为空";
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (strLoginPwd.trim().length() < 6) {
				String msg = "登录密码不能为空，长度不能小于6位";
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (strPin.trim().length() != 6) {
				String msg = "支付密码只能是6位数字";
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// 获取userId
				Intent intent = getIntent();
				// userId comes from the intent that step two built from its successful reply,
				// which ties this request to that reply.
				strUserId = intent.getStringExtra("userId");

				// 发送网络请求
				CommonModel commonModel = new CommonModel(this);
				// Registering as listener routes the server reply to OnMessageResponse.
				commonModel.addResponseListener(this);
				Map<String, String> mapParams = new HashMap<String, String>();
				String httpUrl = "/shop/register/phone.jhtml";
				mapParams.put("step", "3");
				mapParams.put("userId", strUserId);
				mapParams.put("name", strName);
				mapParams.put("sex", strSex);
				mapParams.put("loginPwd", strLoginPwd);
				mapParams.put("pin", strPin);
				commonModel.sendRequest(httpUrl, mapParams);
			}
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
			// Any code but "0" shows the server's message and leaves the form open for another
			// try.
			if (!code.equals("0")) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				String userName = (String) jo.get("userName");
				// Success ends the flow: the screen closes and no further screen is started here.
				finish();
			}
		}
	}

}
