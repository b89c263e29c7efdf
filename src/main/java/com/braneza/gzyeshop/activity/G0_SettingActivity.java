/*
 * Builds the settings screen with rows for service phone, company address, company description and
 * version info, plus a logout button. The company details come from the shared ConfigModel.
 * onCreate either uses its cached config or registers this activity as a listener and asks the
 * model to fetch; OnMessageResponse then copies the config once the config request returns. Until
 * then, the three company rows ignore taps. Logout clears the stored session keys in "userInfo",
 * resets SESSION and restarts the main activity in a fresh task, and onDestroy unregisters from
 * ConfigModel.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyDialog;
import com.braneza.BeeFramework.view.MyShowDialog;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.ConfigModel;
import com.braneza.gzyeshop.protocol.CONFIG;
import com.braneza.gzyeshop.protocol.SESSION;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class G0_SettingActivity extends BaseActivity implements View.OnClickListener,
        BusinessResponse {
    private ImageView back;  //定义imageview变量
    private TextView title;
    private LinearLayout linearLayout_setting_service_phone;
    private LinearLayout setting_company_address;
    private LinearLayout setting_company_about;
    private LinearLayout setting_verinfo;
    private Button exitLogin;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Null until ConfigModel has a loaded config; each company row checks it before opening a
     * dialog.
     */
    private CONFIG config;
    private String verinfo;
    //定义变量
    private MyDialog mDialog;
    private MyShowDialog mShowDialog;
    private TextView txt_setting_verinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g0_setting);

        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();

        // Three cases are handled: no model yet, a model without a config, or a model whose config
        // is already loaded. Only the last case sets config immediately; the other two wait for
        // OnMessageResponse.
        if (ConfigModel.getInstance() == null) {
            // The getInstance() call right after this expects the constructor to have made the new
            // model the shared instance.
            ConfigModel configModel = new ConfigModel(G0_SettingActivity.this);
            configModel.addResponseListener(this);
            ConfigModel.getInstance().getConfig();
        } else {
            if (ConfigModel.getInstance().config == null) {
                ConfigModel.getInstance().addResponseListener(this);
                ConfigModel.getInstance().getConfig();
            } else {
                config = ConfigModel.getInstance().config;
            }
        }
        title = (TextView) findViewById(R.id.top_view_text);
        String set =getBaseContext().getResources().getString(R.string.setting);
        title.setText(set);
        //返回键
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);

        linearLayout_setting_service_phone = (LinearLayout) findViewById(R.id.linearLayout_setting_service_phone);
        setting_company_address = (LinearLayout) findViewById(R.id.setting_company_address);
        setting_company_about = (LinearLayout) findViewById(R.id.setting_company_about);
        setting_verinfo = (LinearLayout) findViewById(R.id.setting_verinfo);
        exitLogin = (Button) findViewById(R.id.setting_exitLogin);
        txt_setting_verinfo= (TextView) findViewById(R.id.txt_setting_verinfo);

        linearLayout_setting_service_phone.setOnClickListener(this);
        setting_company_address.setOnClickListener(this);
        setting_company_about.setOnClickListener(this);
        setting_verinfo.setOnClickListener(this);
        exitLogin.setOnClickListener(this);

        // The logout button is shown only when a non-empty uid is stored, i.e. someone is logged
        // in.
        if (shared.getString("uid", "").equals("")) {
            exitLogin.setVisibility(View.GONE);
        } else {
            exitLogin.setVisibility(View.VISIBLE);
        }
        //获取包管理器
        PackageManager mpm=getPackageManager();
        //获取当前要获取版本号的程序的包名
        String packageName=getPackageName();
        PackageInfo mPackageInfo = null;
        //获取当前的版本号实体
        try {
            // Flag 0 requests no extra package details, since only versionName and versionCode are
            // read. If the lookup fails, the stack trace is printed and the version text keeps its
            // layout value.
            mPackageInfo = mpm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mPackageInfo!=null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");// 设置日期格式
            String date = sdf.format(new Date());
            //版本号
            int versionCode = mPackageInfo.versionCode;
            //版本名
            String versionName = mPackageInfo.versionName;
            String strNowDate = "2016.5.25";
            // For versionName "1.2" and versionCode 7, this yields "1.2(build" followed by the
            // fixed label above, then ".7)".
            verinfo = versionName + "(build" + strNowDate  + "." + versionCode + ")";
            txt_setting_verinfo.setText(verinfo);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.linearLayout_setting_service_phone:
                if (config != null) {
                    mShowDialog = new MyShowDialog(this, "联系电话", config.service_phone);
                    mShowDialog.show();
                }
                break;
            case R.id.setting_company_address:
                if (config != null) {
                    mShowDialog = new MyShowDialog(this, "公司地址", config.company_address);
                    mShowDialog.show();
                }
                break;
            case R.id.setting_company_about:
                if (config != null) {
                    mShowDialog = new MyShowDialog(this, "公司简介", config.company_desc);
                    mShowDialog.show();
                }
                break;
            case R.id.setting_verinfo:
                //获取包管理器
                String verinfo = "";
                PackageManager mpm=getPackageManager();
                //获取当前要获取版本号的程序的包名
                String packageName=getPackageName();
                PackageInfo mPackageInfo = null;
                //获取当前的版本号实体
                try {
                    mPackageInfo = mpm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(mPackageInfo!=null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
                    String date = sdf.format(new Date());
                    //版本号
                    int versionCode = mPackageInfo.versionCode;
                    //版本名
                    String versionName = mPackageInfo.versionName;
                    String strNowDate = "2016.5.25";
                    // Same format as the row text but with a version prefix: versionName "1.2" and
                    // versionCode 7 give the prefix, then "1.2(build", the label and ".7)".
                    verinfo = "版本号:" + versionName+ "(build" + strNowDate  + "." + versionCode + ")";
                }
                mShowDialog = new MyShowDialog(this, "版本信息", verinfo);
                mShowDialog.show();
                break;
            case R.id.setting_exitLogin:
                //添加dialog
                Resources resource = getBaseContext().getResources();
                String exit = resource.getString(R.string.exit);
                String exiten = resource.getString(R.string.ensure_exit);
                mDialog = new MyDialog(this, exit, exiten);
                mDialog.show();
                // Listeners are attached after show(), on the dialog's public positive and
                // negative buttons. Confirming performs the logout; cancelling only dismisses the
                // dialog.
                mDialog.positive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDialog.dismiss();
                        // Empty strings mark the logged-out state, matching the uid check in
                        // onCreate that hides the logout button.
                        editor.putString("uid", "");
                        editor.putString("sid", "");
                        editor.putString("cookie", "");
                        // commit() writes synchronously, so the next two reads already see the
                        // cleared values and SESSION's uid and sid become empty.
                        editor.commit();
                        SESSION.getInstance().uid = shared.getString("uid", "");
                        SESSION.getInstance().sid = shared.getString("sid", "");
                        Intent intent = new Intent(G0_SettingActivity.this, EcmobileMainActivity.class);
                        // CLEAR_TASK with NEW_TASK clears the whole task before the main activity
                        // starts, so no logged-in screen is left in it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                mDialog.negative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException  //获取config
    {
        // Other requests may report to this listener too, so only the config URL is acted on.
        // config is copied only when the model now holds one, so a failed fetch leaves the company
        // rows inactive.
        if (url.endsWith("/config.jhtml")) {
            if (ConfigModel.getInstance().config != null) {
                config = ConfigModel.getInstance().config;
            }
        }
    }

    protected void onDestroy()
    {
        // Removing the listener stops the long-lived shared model from calling back into this
        // finished activity.
        ConfigModel.getInstance().removeResponseListener(this);
        super.onDestroy();
    }
}
