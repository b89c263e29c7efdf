/*
 * Robolectric tests that drive the app's payment screens. They follow the offline merchant order
 * through the order pay screen to the PIN screen, and the recharge order to its pay screen, and
 * they check the refusals each screen gives on bad amounts, missing config, missing sign-in or no
 * server reply. Each screen is built by Robolectric or read back from the intent the previous
 * screen started. The server and PayService's static paid flag are shared by all tests, so setUp
 * and tearDown put them back around every test. Messages a screen shows during the click are read
 * with toast(), and messages that follow a reply are read with waitForToast.
 */
package com.braneza.gzyeshop;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.P0_input_pwdActivity;
import com.braneza.gzyeshop.activity.P0_offline_payment_order_merchantActivity;
import com.braneza.gzyeshop.activity.P0_offline_payment_show_merchantActivity;
import com.braneza.gzyeshop.activity.P0_order_payActivity;
import com.braneza.gzyeshop.activity.P0_recharge_orderActivity;
import com.braneza.gzyeshop.activity.P0_recharge_order_payActivity;
import com.braneza.gzyeshop.model.ConfigModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import payservice.PayService;
import shopserver.ShopServer;

import static com.braneza.gzyeshop.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; ShopServer.get().isPaid and the config waits below need this
        // server running.
        startServer();
    }

    @After
    public void tearDown() {
        // PayService keeps paid in a static field, so without this reset a test that sets it true
        // would make later recharges succeed.
        PayService.setPaid(false);
    }

    /**
     * Opens the offline order screen with the same store every time: merchant m9 and discount rate
     * 0.9. setup() takes it through create, start and resume, so its views are filled before the
     * caller reads them.
     */
    private static P0_offline_payment_order_merchantActivity order() throws Exception {
        Intent intent = new Intent().putExtra("storeName", "老街茶馆").putExtra("storeAddress", "天河路1号")
                .putExtra("merchantId", "m9").putExtra("merchantName", "茶馆").putExtra("storeDiscountRate", "0.9");
        return Robolectric.buildActivity(P0_offline_payment_order_merchantActivity.class, intent).setup().get();
    }

    /** Types the amount, taps OK and expects the screen's refusal. */
    private static void refused(android.app.Activity activity, String money, String msg) {
        type(activity, R.id.txtMoney, money);
        click(activity, R.id.btnOK);
        // Read at once with toast() instead of being waited for, so each refusal must appear
        // during the click itself, before any server round trip.
        assertEquals(msg, toast());
    }

    /**
     * Renders row 0 of the payMethod adapter to check its label, then clicks that row. Only the
     * first method is ever chosen, so a change in the list order fails here.
     */
    private static void pick(android.app.Activity activity, String method) {
        ListView list = (ListView) activity.findViewById(R.id.payMethod);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pay_method_body);
        assertEquals(method, row.getText().toString());
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void offlineOrderPayWithPin() throws Exception {
        signIn();
        new ConfigModel(RuntimeEnvironment.getApplication());
        P0_offline_payment_order_merchantActivity order = order();
        assertEquals("老街茶馆(m9)", text(order, R.id.top_view_text));
        assertEquals("天河路1号", text(order, R.id.txtStoreAddress));
        assertEquals("0.9", text(order, R.id.txtStoreDiscountRate));
        // The OK check needs the loaded config (see offlineOrderBeforeTheConfigLoads), so the test
        // waits before typing.
        waitForConfig();
        type(order, R.id.txtMoney, "100");
        // Actual pay is the amount times the discount rate, shown with two decimals: 100 × 0.9
        // gives 90.00.
        assertEquals("90.00", text(order, R.id.txtActualPayMoney));
        type(order, R.id.txtProduct, "茶叶");
        click(order, R.id.btnOK);
        finished(order);

        P0_order_payActivity pay = next(order, P0_order_payActivity.class);
        assertEquals("茶馆", text(pay, R.id.txtMerchantName));
        assertEquals("90.00", text(pay, R.id.txtMoney));
        assertEquals("茶叶", text(pay, R.id.txtProduct));
        // Kept to check that the PIN screen gets the same order number and that the server marks
        // this order paid.
        String sn = text(pay, R.id.txtOrderSn);
        pick(pay, "会员卡支付");

        final P0_input_pwdActivity pin = next(pay, P0_input_pwdActivity.class);
        assertEquals(sn, pin.getIntent().getStringExtra("sn"));
        // A wrong PIN keeps the PIN screen open and the order unpaid; the test then types the PIN
        // the server accepts.
        type(pin, R.id.pwd_view, "654321");
        waitForToast("支付密码不正确");
        assertFalse(pin.isFinishing());
        assertFalse(ShopServer.get().isPaid(sn));
        type(pin, R.id.pwd_view, "123456");
        waitForToast("支付成功");
        assertTrue(pin.isFinishing());
        assertTrue(ShopServer.get().isPaid(sn));
        assertEquals(EcmobileMainActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineOrderChecksAmountAgainstConfigAndNeedsSignIn() throws Exception {
        // Loads the config but never signs in, so an amount that passes every local check still
        // ends in 请先登录.
        new ConfigModel(RuntimeEnvironment.getApplication()).getConfig();
        waitForConfig();
        P0_offline_payment_order_merchantActivity order = order();
        // Empty input has its own message. 0 is below the 1.00 minimum and 5001 is above the
        // 5000.00 maximum, so both get the range message.
        refused(order, "", "请输入支付金额!");
        refused(order, "0", "支付金额只能在1.00-5000.00之间！");
        refused(order, "5001", "支付金额只能在1.00-5000.00之间！");
        type(order, R.id.txtMoney, "50");
        click(order, R.id.btnOK);
        waitForToast("请先登录");
        assertFalse(order.isFinishing());
    }

    @Test
    public void offlineOrderBeforeTheConfigLoads() throws Exception {
        new ConfigModel(RuntimeEnvironment.getApplication());
        P0_offline_payment_order_merchantActivity order;
        synchronized (ShopServer.get()) {
            // the server answers nothing while the test holds it
            order = order();
            type(order, R.id.txtMoney, "50");
            // The config has not arrived while the server is held, so OK is refused at once with
            // the config message.
            click(order, R.id.btnOK);
            assertEquals("配置信息为null,请稍后重试!", toast());
        }
        waitForConfig();
        // the screen hears the config's reply, loaded or failed, as no order reply
        order.OnMessageResponse("/config.jhtml", call("/config.jhtml"), null);
        order.OnMessageResponse("/config.jhtml", null, null);
        assertFalse(order.isFinishing());
    }

    @Test
    public void paymentScreensWithoutConfigOrReply() throws Exception {
        new ConfigModel(RuntimeEnvironment.getApplication());
        // ConfigModel is made without getConfig, and the screen opens before waitForConfig, so the
        // first OK is refused for missing config.
        P0_recharge_orderActivity recharge = Robolectric.buildActivity(P0_recharge_orderActivity.class).setup().get();
        refused(recharge, "50", "配置信息为null,请稍后重试!");
        waitForConfig();

        // Points later requests at port 1 on this machine, where the test expects no reply, so
        // each screen below shows its no-data message.
        System.setProperty("gzyeshop.server", "http://127.0.0.1:1");
        // The 50 typed by refused above is still in the field, so only OK is clicked.
        click(recharge, R.id.btnOK);
        waitForToast("服务器返回数据为null");
        // Clears the toasts Robolectric recorded, so the next wait cannot match the recharge
        // screen's identical message.
        ShadowToast.reset();
        P0_offline_payment_order_merchantActivity order = order();
        type(order, R.id.txtMoney, "50");
        click(order, R.id.btnOK);
        waitForToast("服务器返回数据为null");
        ShadowToast.reset();
        Intent intent = new Intent().putExtra("sn", "1").putExtra("money", "45.00");
        P0_input_pwdActivity pin = Robolectric.buildActivity(P0_input_pwdActivity.class, intent).setup().get();
        type(pin, R.id.pwd_view, "123456");
        waitForToast("服务器返回数据为null");
        assertFalse(pin.isFinishing() || order.isFinishing() || recharge.isFinishing());
    }

    @Test
    public void showMerchantConfirmsIntoTheOrderScreen() {
        Intent intent = new Intent().putExtra("merchantId", "m9").putExtra("merchantName", "茶馆")
                .putExtra("bossName", "王五").putExtra("address", "天河路1号").putExtra("phone", "020-1")
                .putExtra("storeDiscountRate", "0.85");
        P0_offline_payment_show_merchantActivity show =
                Robolectric.buildActivity(P0_offline_payment_show_merchantActivity.class, intent).setup().get();
        assertEquals("王五", text(show, R.id.txtMerchantBossName));
        assertEquals("020-1", text(show, R.id.txtMerchantPhone));
        assertEquals("天河路1号", text(show, R.id.txtMerchantAddress));
        // Confirming closes the merchant screen and starts the order screen, which is built here
        // from that intent.
        click(show, R.id.btnCorrect);
        assertTrue(show.isFinishing());

        P0_offline_payment_order_merchantActivity order = next(show, P0_offline_payment_order_merchantActivity.class);
        assertEquals("茶馆(m9)", text(order, R.id.top_view_text));
        assertEquals("茶馆", text(order, R.id.txtMerchantName));
        assertEquals("天河路1号", text(order, R.id.txtStoreAddress));
        assertEquals("0.85", text(order, R.id.txtStoreDiscountRate));
    }

    @Test
    public void rechargeWithinLimitsGoesToAnUnpaidPayment() throws Exception {
        String phone = signIn();
        new ConfigModel(RuntimeEnvironment.getApplication()).getConfig();
        waitForConfig();
        P0_recharge_orderActivity recharge = Robolectric.buildActivity(P0_recharge_orderActivity.class).setup().get();
        assertEquals(phone, text(recharge, R.id.txtMerchantName));
        // Empty input has its own message. 9 and 10001 fall outside 10.00–10000.00, and "." also
        // gets the range message rather than the empty one.
        refused(recharge, "", "请输入充值金额");
        refused(recharge, "9", "充值金额只能在10.00-10000.00之间！");
        refused(recharge, "10001", "充值金额只能在10.00-10000.00之间！");
        refused(recharge, ".", "充值金额只能在10.00-10000.00之间！");
        type(recharge, R.id.txtMoney, "50");
        click(recharge, R.id.btnOK);
        finished(recharge);

        P0_recharge_order_payActivity pay = next(recharge, P0_recharge_order_payActivity.class);
        assertEquals(phone, text(pay, R.id.txtMerchantName));
        assertEquals("50", text(pay, R.id.txtMoney));
        assertFalse(text(pay, R.id.txtOrderSn).isEmpty());
        pick(pay, "银联在线支付");
        // PayService answers unpaid by default, so choosing the first method leaves the pay screen
        // open.
        assertEquals("支付未完成", toast());
        assertFalse(pay.isFinishing());

        // With the flag true, the same choice succeeds and closes the screen. The result is
        // already shown when pick returns, since it is read with toast().
        PayService.setPaid(true);
        pick(pay, "银联在线支付");
        assertEquals("充值成功", toast());
        assertTrue(pay.isFinishing());
    }
}
