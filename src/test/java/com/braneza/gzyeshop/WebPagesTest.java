/*
 * Robolectric tests of the web-backed screens: the main screen's home, cart and profile tabs, and
 * the stand-alone web page activity. They check which URL each WebView loads, where tapped links
 * go, how the JavaScript bridge webviewJsCallbackHandler answers each function name and bad JSON,
 * and how the error page and back handling behave. Robolectric's WebView loads no page, so the
 * tests call the client callbacks themselves. They read results from the shadow, from the next
 * started intent and from toasts. UI changes the handlers queue on the main looper are run with
 * idle() before checking.
 */
package com.braneza.gzyeshop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.braneza.gzyeshop.activity.A0_SigninActivity;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.G0_SettingActivity;
import com.braneza.gzyeshop.activity.P0_offline_payment_order_merchantActivity;
import com.braneza.gzyeshop.activity.P0_recharge_orderActivity;
import com.braneza.gzyeshop.activity.W0_WebViewActivity;
import com.braneza.gzyeshop.fragment.B00_IndexFragment;
import com.braneza.gzyeshop.fragment.C00_ShoppingCartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.braneza.gzyeshop.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Replaced by each tab() call; idle() and shown() read it, so a test must call tab() before
     * using them.
     */
    private EcmobileMainActivity main;

    private void tab(int id) {
        main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
        click(main, id);
        // The tab click can leave work queued, such as a fragment transaction; idling runs it
        // before the test looks at the screen.
        idle();
    }

    private void idle() {
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Gives the fragment now in the main container, which tab switches and goBackToIndex replace.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent started(android.app.Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so successive calls
        // check successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private W0_WebViewActivity page(String url) {
        Intent intent = new Intent().putExtra("cmd", "").putExtra("title", "店铺").putExtra("url", url);
        W0_WebViewActivity page = Robolectric.buildActivity(W0_WebViewActivity.class, intent).setup().get();
        // Fired by hand so the page learns its current URL; the login redirect and the bridge's
        // site check depend on it.
        opened(page, url);
        return page;
    }

    /** The web view starts showing the page, as it tells its client. */
    private static void opened(W0_WebViewActivity page, String url) {
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void homeTabShowsTheIndexPageAndOpensLinks() {
        tab(R.id.toolbar_tabtwo);
        WebView web = (WebView) main.findViewById(R.id.index_webview);
        assertEquals("https://www.shop.example/mobile/index.jhtml", shadowOf(web).getLastLoadedUrl());
        // A link tapped on the home page opens a new web page activity with that URL instead of
        // loading in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/mobile/goods/1.jhtml");
        assertEquals("http://www.shop.example/mobile/goods/1.jhtml",
                started(main, W0_WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void cartTabShowsTheCartPageAndItsBridge() {
        tab(R.id.toolbar_tabthree);
        C00_ShoppingCartFragment cart = (C00_ShoppingCartFragment) shown();
        WebView web = (WebView) main.findViewById(R.id.shopping_webview);
        assertEquals("https://www.shop.example/mobile/cart/list.jhtml", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/mobile/goods/2.jhtml");
        Intent intent = started(main, W0_WebViewActivity.class);
        // The cart passes its own title to the page it opens.
        assertEquals("购物车", intent.getStringExtra("title"));
        assertEquals("http://www.shop.example/mobile/goods/2.jhtml", intent.getStringExtra("url"));

        // Each banner change shows only after idle(), so the handler does its UI work through the
        // main looper.
        cart.webviewJsCallbackHandler("ShowTopBanner", "{}");
        idle();
        assertTrue(visible(main.findViewById(R.id.shoppingCartframeLayoutId)));
        cart.webviewJsCallbackHandler("HideTopBanner", "{\"bannerName\":\"cart\"}");
        idle();
        assertFalse(visible(main.findViewById(R.id.shoppingCartframeLayoutId)));

        // Unknown names and unparsable params are refused with toasts that can be read at once.
        cart.webviewJsCallbackHandler("Unknown", "{}");
        assertEquals("哦，你点错了。func=Unknown,param={}", toast());
        cart.webviewJsCallbackHandler("ShowTopBanner", "not json");
        assertEquals("参数异常不是正确的json格式", toast());

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; after idling, the view has switched to
        // the bundled nofund.html asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://www.shop.example/");
        idle();
        assertEquals("file:////android_asset/nofund.html", shadowOf(web).getLastLoadedUrl());

        // From the cart, goBackToIndex swaps the index fragment back in and closes nothing.
        cart.webviewJsCallbackHandler("goBackToIndex", "{}");
        idle();
        assertTrue(shown() instanceof B00_IndexFragment);
    }

    @Test
    public void cartBackButtonAndBackKeyGoHome() {
        tab(R.id.toolbar_tabthree);
        click(main, R.id.top_view_back);
        idle();
        assertTrue(shown() instanceof B00_IndexFragment);

        click(main, R.id.toolbar_tabthree);
        idle();
        // The back key is consumed (true) and leads home, and the main screen stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertTrue(shown() instanceof B00_IndexFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void webPageShowsItsTitleAndUrlAndSendsLoginToSignIn() {
        W0_WebViewActivity page = page("http://www.shop.example/mobile/merchant/store.jhtml?id=9");
        assertEquals("店铺", text(page, R.id.top_view_text));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://www.shop.example/mobile/merchant/store.jhtml?id=9", shadowOf(web).getLastLoadedUrl());

        // Inside the page, a shop link loads in the same WebView, while a member login link starts
        // sign-in instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/mobile/goods/3.jhtml");
        assertEquals("http://www.shop.example/mobile/goods/3.jhtml", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/member/login.jhtml");
        started(page, A0_SigninActivity.class);

        // A page opened on a login URL goes to sign-in as soon as it starts, through opened().
        started(page("http://www.shop.example/member/login.jhtml?redirect=cart"), A0_SigninActivity.class);
    }

    @Test
    public void webPageBridgeAndErrors() {
        // Starts on the shop's https site, so the bridge calls below are answered.
        W0_WebViewActivity page = page("https://www.shop.example/mobile/merchant/store.jhtml?id=9");
        page.webviewJsCallbackHandler("ShowTopBanner", "{}");
        shadowOf(page.getMainLooper()).idle();
        assertTrue(visible(page.findViewById(R.id.top_view_framelayout)));
        page.webviewJsCallbackHandler("HideTopBanner", "{}");
        shadowOf(page.getMainLooper()).idle();
        assertFalse(visible(page.findViewById(R.id.top_view_framelayout)));

        String store = "{\"storeName\":\"老街茶馆\",\"storeAddress\":\"天河路1号\","
                + "\"merchantId\":\"m9\",\"merchantName\":\"茶馆\",\"storeDiscountRate\":\"0.9\"}";
        // The five JSON fields become the order screen's extras under the same names, the ones
        // PaymentTest.order() passes.
        page.webviewJsCallbackHandler("OfflinePayment", store);
        Intent order = started(page, P0_offline_payment_order_merchantActivity.class);
        assertEquals("老街茶馆", order.getStringExtra("storeName"));
        assertEquals("天河路1号", order.getStringExtra("storeAddress"));
        assertEquals("m9", order.getStringExtra("merchantId"));
        assertEquals("茶馆", order.getStringExtra("merchantName"));
        assertEquals("0.9", order.getStringExtra("storeDiscountRate"));

        page.webviewJsCallbackHandler("Nope", "{}");
        assertEquals("哦，你点错了。func=Nope,param={}", toast());
        // "[" is not valid JSON, so even a known function name is refused.
        page.webviewJsCallbackHandler("goBackToIndex", "[");
        assertEquals("参数异常不是正确的json格式", toast());

        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://www.shop.example/");
        shadowOf(page.getMainLooper()).idle();
        assertEquals("file:////android_asset/nofund.html", shadowOf(web).getLastLoadedUrl());

        // With history to go back to, the back key steps the WebView back once and keeps the page
        // open.
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // a page off the shop's https site gets no answer from the bridge
        opened(page, "https://other.example/pay.html");
        page.webviewJsCallbackHandler("OfflinePayment", store);
        assertNull(shadowOf(page).getNextStartedActivity());

        // Back on the shop's https site, goBackToIndex closes the page activity once the looper
        // runs.
        opened(page, "https://www.shop.example/mobile/index.jhtml");
        page.webviewJsCallbackHandler("goBackToIndex", "{}");
        shadowOf(page.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareStoreOpensTheShareChooser() {
        W0_WebViewActivity page = page("https://www.shop.example/mobile/merchant/store.jhtml?id=9");
        // The send text is storeStoreContent, a space and targetUrl, here 好茶 followed by the link.
        // wxShareTitle becomes the subject, and storeLogo is not put in the intent.
        page.webviewJsCallbackHandler("appShareStore", "{\"merchantId\":\"m9\",\"storeName\":\"老街茶馆\","
                + "\"storeLogo\":\"http://www.shop.example/logo.png\",\"storeStoreContent\":\"好茶\","
                + "\"wxShareTitle\":\"来喝茶\",\"targetUrl\":\"http://www.shop.example/s/9\"}");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来喝茶", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好茶 http://www.shop.example/s/9", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void profileTabSignsInOrShowsTheMemberAndOpensRechargeAndSettings() throws Exception {
        tab(R.id.toolbar_tabfour);
        assertEquals("登录 / 注册", text(main, R.id.profile_name));
        click(main, R.id.profile_name);
        // Signed out, the name row shows the sign-in label and opens sign-in.
        started(main, A0_SigninActivity.class);

        // This class has no setUp, so the server is started here before signIn.
        startServer();
        signIn();
        tab(R.id.toolbar_tabfour);
        // tab() has built a new main screen, which now shows the member's name; tapping the name
        // then starts nothing.
        assertEquals("张三", text(main, R.id.profile_name));
        click(main, R.id.profile_name);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.profile_recharge);
        started(main, P0_recharge_orderActivity.class);
        click(main, R.id.profile_setting);
        started(main, G0_SettingActivity.class);
    }
}
