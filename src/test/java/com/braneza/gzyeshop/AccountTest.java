/*
 * Robolectric tests that drive the sign-in, three-step phone registration, forgotten-password and
 * settings screens against the server ShopServer starts. Each test types into views, clicks
 * buttons, then polls the main looper through AppHelper until a toast, a finishing activity or a
 * reply shows up. A refusal is checked by the exact message toasted and by the screen staying
 * open. A success is checked by the screen finishing and by the class of the next started
 * activity. Tests that need an existing member get one from AppHelper.register.
 */
package com.braneza.gzyeshop;

import android.app.Activity;
import android.app.Dialog;

import com.braneza.gzyeshop.activity.A0_SigninActivity;
import com.braneza.gzyeshop.activity.A1_Signup_Phone_1_Activity;
import com.braneza.gzyeshop.activity.A1_Signup_Phone_2_Activity;
import com.braneza.gzyeshop.activity.A1_Signup_Phone_3_Activity;
import com.braneza.gzyeshop.activity.A2_Signup_ForgetPwd_1_Activity;
import com.braneza.gzyeshop.activity.A2_Signup_ForgetPwd_2_Activity;
import com.braneza.gzyeshop.activity.A2_Signup_ForgetPwd_3_Activity;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.G0_SettingActivity;
import com.braneza.gzyeshop.model.ConfigModel;
import com.braneza.gzyeshop.protocol.SESSION;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

import static com.braneza.gzyeshop.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * This runs before every test. The two tests that later set gzyeshop.server to port 1 on the
     * loopback address override the address set here.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Clicks, waits up to ten seconds for msg to be the latest toast, then checks the screen is
     * not finishing, so a refusal that also closed the screen still fails.
     */
    private static void refused(Activity activity, int button, String msg) throws Exception {
        click(activity, button);
        waitForToast(msg);
        assertFalse(activity.isFinishing());
    }

    /**
     * Posts the phone login straight through CommonModel, skipping the sign-in screen, and returns
     * the reply's code field; the tests expect "0" for an accepted password and "1" for a replaced
     * one.
     */
    private static String login(String phone, String password) throws Exception {
        return call("/shop/login/phone.jhtml", "phoneNumber", phone, "loginPwd", password).getString("code");
    }

    /**
     * Returns the latest dialog's message text, or null when no dialog was shown or it has been
     * dismissed, which lets tests assert that a dialog closed.
     */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((android.widget.TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void signInKeepsTheMemberAndRefusalsShowTheServersMsg() throws Exception {
        // A member with password secret1 exists before the screen opens.
        String phone = register();
        A0_SigninActivity signin = Robolectric.buildActivity(A0_SigninActivity.class).setup().get();
        type(signin, R.id.txtPhoneNumber, phone);
        type(signin, R.id.login_password, "wrong12");
        // A wrong password must toast the server's own message and leave the screen open.
        refused(signin, R.id.btnOK, "手机号或密码错误");

        type(signin, R.id.login_password, "secret1");
        click(signin, R.id.btnOK);
        finished(signin);
        // A successful sign-in leaves the member in the userInfo preferences, and uid and sid
        // there must match the SESSION singleton.
        assertFalse(prefs().getString("uid", "").isEmpty());
        assertEquals(prefs().getString("uid", ""), SESSION.getInstance().uid);
        assertEquals(prefs().getString("sid", ""), SESSION.getInstance().sid);
        assertEquals(phone, prefs().getString("username", ""));
        assertEquals("张三", prefs().getString("name", ""));
        assertTrue(prefs().getString("cookie", "").startsWith("shopsid="));

        // Each link must start the first step of its own flow; next also checks the class of the
        // started activity.
        click(signin, R.id.signin_register);
        next(signin, A1_Signup_Phone_1_Activity.class);
        click(signin, R.id.signin_forget_password);
        next(signin, A2_Signup_ForgetPwd_1_Activity.class);
    }

    @Test
    public void registerByPhoneInThreeSteps() throws Exception {
        String phone = "13900000001";
        A1_Signup_Phone_1_Activity step1 = Robolectric.buildActivity(A1_Signup_Phone_1_Activity.class).setup().get();
        // An empty phone number is refused with its own message.
        refused(step1, R.id.btnNext, "手机号不能为空");
        type(step1, R.id.txtPhoneNumber, phone);
        click(step1, R.id.btnNext);
        finished(step1);

        A1_Signup_Phone_2_Activity step2 = next(step1, A1_Signup_Phone_2_Activity.class);
        assertEquals("你的手机号：+86 " + phone, text(step2, R.id.txtPhoneNumber));
        // The code is not handed over in the intent extras, so the test reads the last SMS
        // ShopServer sent to this phone.
        assertNull(step2.getIntent().getStringExtra("verifyCode"));
        String code = ShopServer.get().lastSms(phone);
        type(step2, R.id.txtVerifyCode, "123");
        // Three digits are refused for their length, with a message different from the one for a
        // wrong six-digit code.
        refused(step2, R.id.btnNext, "验证码位数不正确");
        // Picks a six-digit code that surely differs from the real one: if the sent code is
        // 000000, 111111 is typed instead.
        type(step2, R.id.txtVerifyCode, code.equals("000000") ? "111111" : "000000");
        refused(step2, R.id.btnNext, "验证码不正确");
        type(step2, R.id.txtVerifyCode, code);
        click(step2, R.id.btnNext);
        finished(step2);

        A1_Signup_Phone_3_Activity step3 = next(step2, A1_Signup_Phone_3_Activity.class);
        refused(step3, R.id.btnOK, "姓名不能为空");
        type(step3, R.id.txtName, "李四");
        // Five characters are below the six-character minimum for the login password.
        type(step3, R.id.login_password, "12345");
        refused(step3, R.id.btnOK, "登录密码不能为空，长度不能小于6位");
        type(step3, R.id.login_password, "newpass1");
        // The payment password must be exactly six digits: 12345 is refused, 654321 passes.
        type(step3, R.id.payment_password, "12345");
        refused(step3, R.id.btnOK, "支付密码只能是6位数字");
        type(step3, R.id.payment_password, "654321");
        step3.findViewById(R.id.radFemale).performClick();
        click(step3, R.id.btnOK);
        finished(step3);
        // The new login password is accepted at the login endpoint with code 0.
        assertEquals("0", login(phone, "newpass1"));

        // Registering the same phone again is refused at step one.
        A1_Signup_Phone_1_Activity again = Robolectric.buildActivity(A1_Signup_Phone_1_Activity.class).setup().get();
        type(again, R.id.txtPhoneNumber, phone);
        refused(again, R.id.btnNext, "该手机号已注册");
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        String phone = register();
        A2_Signup_ForgetPwd_1_Activity step1 = Robolectric.buildActivity(A2_Signup_ForgetPwd_1_Activity.class).setup().get();
        // A number that has no member is refused at the first step.
        type(step1, R.id.txtPhoneNumber, "10000000000");
        refused(step1, R.id.btnNext, "该手机号未注册");
        type(step1, R.id.txtPhoneNumber, phone);
        click(step1, R.id.btnNext);
        finished(step1);

        A2_Signup_ForgetPwd_2_Activity step2 = next(step1, A2_Signup_ForgetPwd_2_Activity.class);
        assertEquals("你的手机号：+86 " + phone, text(step2, R.id.txtPhoneNumber));
        assertNull(step2.getIntent().getStringExtra("verifyCode"));
        type(step2, R.id.txtVerifyCode, ShopServer.get().lastSms(phone));
        click(step2, R.id.btnNext);
        finished(step2);

        A2_Signup_ForgetPwd_3_Activity step3 = next(step2, A2_Signup_ForgetPwd_3_Activity.class);
        // A 16-character password is refused too, with the same message as a short one.
        type(step3, R.id.login_password, "0123456789abcdef");
        refused(step3, R.id.btnOK, "登录密码不能为空，长度不能小于6位");
        type(step3, R.id.login_password, "another1");
        // Seven digits break the six-digit payment password rule.
        type(step3, R.id.payment_password, "1234567");
        refused(step3, R.id.btnOK, "支付密码只能是6位数字");
        type(step3, R.id.payment_password, "222222");
        click(step3, R.id.btnOK);
        finished(step3);
        // Afterwards only the new password signs in; the old one gets code 1.
        assertEquals("0", login(phone, "another1"));
        assertEquals("1", login(phone, "secret1"));
    }

    @Test
    public void nullReplyIsReported() throws Exception {
        // Port 1 on the loopback address yields no reply data, and the screen must toast the
        // null-data message instead of moving on.
        System.setProperty("gzyeshop.server", "http://127.0.0.1:1");
        A1_Signup_Phone_1_Activity step1 = Robolectric.buildActivity(A1_Signup_Phone_1_Activity.class).setup().get();
        type(step1, R.id.txtPhoneNumber, "13900000000");
        refused(step1, R.id.btnNext, "服务器返回数据为null");
    }

    @Test
    public void settingsShowTheConfigVersionAndLogOut() throws Exception {
        signIn();
        // The config-driven rows read ConfigModel's config, so one is created before the screen
        // opens and waitForConfig runs before those rows are clicked.
        new ConfigModel(RuntimeEnvironment.getApplication());
        G0_SettingActivity settings = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
        assertEquals("设置", text(settings, R.id.top_view_text));
        // The version text is already there before the config has loaded.
        assertEquals("1.0(build2016.5.25.1)", text(settings, R.id.txt_setting_verinfo));
        waitForConfig();
        click(settings, R.id.linearLayout_setting_service_phone);
        assertEquals("020-12345678", dialog());
        click(settings, R.id.setting_company_address);
        assertEquals("广州市天河区示例路1号", dialog());
        click(settings, R.id.setting_company_about);
        assertEquals("本店提供线上商城与线下门店支付服务。", dialog());
        click(settings, R.id.setting_verinfo);
        assertEquals("版本号:1.0(build2016.5.25.1)", dialog());
        // The positive button dismisses the dialog, so dialog() then returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertNull(dialog());

        assertTrue(visible(settings.findViewById(R.id.setting_exitLogin)));
        click(settings, R.id.setting_exitLogin);
        assertEquals("确定要退出当前账号吗？", dialog());
        // Cancelling the logout dialog keeps the member's uid stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertFalse(prefs().getString("uid", "").isEmpty());

        click(settings, R.id.setting_exitLogin);
        // Confirming empties uid, sid and cookie. The "x" default shows each key still exists,
        // holding "". It also clears SESSION, finishes settings and starts the main activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("", prefs().getString("uid", "x"));
        assertEquals("", prefs().getString("sid", "x"));
        assertEquals("", prefs().getString("cookie", "x"));
        assertEquals("", SESSION.getInstance().uid);
        assertEquals("", SESSION.getInstance().sid);
        assertTrue(settings.isFinishing());
        assertEquals(EcmobileMainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A settings screen opened after logout hides the logout row.
        assertFalse(visible(Robolectric.buildActivity(G0_SettingActivity.class).setup().get()
                .findViewById(R.id.setting_exitLogin)));
    }

    @Test
    public void configRowsDoNothingBeforeTheConfigLoads() throws Exception {
        // The address is unreachable, so the config never loads and none of the three config rows
        // may open a dialog.
        System.setProperty("gzyeshop.server", "http://127.0.0.1:1");
        new ConfigModel(RuntimeEnvironment.getApplication());
        G0_SettingActivity settings = Robolectric.buildActivity(G0_SettingActivity.class).setup().get();
        click(settings, R.id.linearLayout_setting_service_phone);
        click(settings, R.id.setting_company_address);
        click(settings, R.id.setting_company_about);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
