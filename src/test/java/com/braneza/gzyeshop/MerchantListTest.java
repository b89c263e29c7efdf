/*
 * Robolectric tests of the merchant list fragment and its city picker. They check which store-list
 * URL the web view loads for a saved district, a last-known location or a picked area. They also
 * check what the title and location views show, and how links, load errors and the page's
 * JavaScript bridge are handled. No server is started here. Location comes either from the
 * last-known network location that fix() plants or from AMapLocation objects passed straight to
 * onLocationChanged. Most checks run after idling the main looper.
 */
package com.braneza.gzyeshop;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.amap.api.location.AMapLocException;
import com.amap.api.location.AMapLocation;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.W0_WebViewActivity;
import com.braneza.gzyeshop.fragment.B01_City_ListFragment;
import com.braneza.gzyeshop.fragment.B01_City_List_Item;
import com.braneza.gzyeshop.fragment.B01_Merchant_ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.braneza.gzyeshop.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantListTest {

    /**
     * This is the base of every expected URL; an areaid, areaname or adcode query is appended to
     * it.
     */
    private static final String STORE_LIST = "https://www.shop.example/mobile/merchant/storelist.jhtml";

    private EcmobileMainActivity main;

    private void start() {
        main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
        // Runs whatever setup queued on the main looper before any check is made.
        idle();
    }

    private void idle() {
        shadowOf(main.getMainLooper()).idle();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private WebView webView() {
        return ((B01_Merchant_ListFragment) shown()).getWebView();
    }

    private String url() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * Plants a last-known network location whose extras name the city and district and give adcode
     * 440106; it must run before start for the fragment to use it.
     */
    private static void fix() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        Bundle extras = new Bundle();
        extras.putString("city", "广州市");
        extras.putString("district", "天河区");
        extras.putString("adcode", "440106");
        fix.setExtras(extras);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Clicks the first entry whose name matches, then idles so the next level or the merchant list
     * loads; fails if no entry matches.
     */
    private void pick(String name) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((B01_City_List_Item) list.getAdapter().getItem(i)).getName().equals(name)) {
                // performItemClick with a null view still calls the list's item click listener
                // with this position and id.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail(name + " not in the list");
    }

    @Test
    public void savedDistrictLoadsItsAreaAndWithoutNetworkOnlyToasts() {
        // A saved code and name are used directly while the network is off, and a toast reports
        // that locating failed.
        prefs().edit().putString("districtCode", "440106").putString("districtName", "广州市天河区").commit();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(false);
        start();
        // A saved district loads with areaid plus areaname, whereas a located district loads with
        // adcode.
        assertEquals(STORE_LIST + "?areaid=440106&areaname=广州市天河区", url());
        assertEquals("广州市天河区", text(main, R.id.current_location_view));
        assertEquals("定位失败，请开启网络！", ShadowToast.getTextOfLatestToast());
        // The title keeps the auto-locating text because no location arrives.
        assertEquals("正在自动定位...", text(main, R.id.index_top_view_text));
    }

    @Test
    public void locationFixTitlesTheDistrictAndLoadsItsAdcode() {
        fix();
        start();
        // The title joins the district from the location's extras with the merchants suffix.
        assertEquals("天河区商家", text(main, R.id.index_top_view_text));
        assertEquals("天河区", text(main, R.id.current_location_view));
        assertEquals(STORE_LIST + "?adcode=440106", url());
    }

    @Test
    public void onlyLbsFixesWithoutErrorAreUsed() {
        start();
        B01_Merchant_ListFragment list = (B01_Merchant_ListFragment) shown();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // A GPS-provider location counts as a failure even with error code 0, and the title asks
        // for a manual choice.
        list.onLocationChanged(new AMapLocation(gps, new AMapLocException(0, "success")));
        assertEquals("GPS定位失败,请手工选择", text(main, R.id.index_top_view_text));
        assertEquals("GPS定位失败", text(main, R.id.current_location_view));

        // An lbs location with a nonzero error code puts the error message after the manual-choice
        // prompt.
        list.onLocationChanged(new AMapLocation(new Location("lbs"), new AMapLocException(12, "缺少定位权限")));
        assertEquals("定位失败请手动选择,缺少定位权限", text(main, R.id.index_top_view_text));
    }

    @Test
    public void linksOffTheStoreListOpenTheirOwnPageAndErrorsShowNofund() {
        start();
        WebView web = webView();
        // A store-list URL on the https site stays in this web view: the override returns true
        // after loading it, and no activity starts.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, STORE_LIST + "?page=2"));
        assertEquals(STORE_LIST + "?page=2", url());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Any other link opens W0_WebViewActivity, with the link in its url extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/mobile/merchant/store.jhtml?id=9");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(W0_WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.shop.example/mobile/merchant/store.jhtml?id=9", intent.getStringExtra("url"));
        // a store list over plain http is no page of the shop's https site: it opens in its own page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/mobile/merchant/storelist.jhtml");
        assertEquals(W0_WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A load error replaces the page with the bundled nofund.html asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", STORE_LIST);
        idle();
        assertEquals("file:////android_asset/nofund.html", url());
    }

    @Test
    public void cityPickerDrillsDownToADistrictAndOpensItsList() {
        start();
        click(main, R.id.current_location_view);
        idle();
        assertTrue(shown() instanceof B01_City_ListFragment);
        // The top level has two entries; after a province and then a city, the list shows four
        // districts.
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
        pick("广东省");
        pick("广州市");
        assertEquals(4, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(shown() instanceof B01_City_ListFragment);
        // Picking a district saves its code and full name and opens the list by areaid, this time
        // without areaname.
        pick("天河区");

        assertEquals("440106", prefs().getString("districtCode", ""));
        assertEquals("广州市天河区", prefs().getString("districtName", ""));
        assertEquals(STORE_LIST + "?areaid=440106", url());
        assertEquals("广州市天河区商家", text(main, R.id.index_top_view_text));

        // back to the picker: its list starts again from the provinces
        main.getSupportFragmentManager().popBackStackImmediate();
        pick("广东省");
        B01_City_ListFragment picker = (B01_City_ListFragment) shown();
        assertEquals("440106", prefs().getString("districtCode", ""));
        // The picker's handler takes a "code,name" parameter. Passing 440104 gives areaid=440104
        // and a title of that name plus the suffix, while the saved code stays 440106.
        picker.webviewJsCallbackHandler("OpenMerchantList", "440104,越秀区");
        idle();
        assertEquals(STORE_LIST + "?areaid=440104", url());
        assertEquals("越秀区商家", text(main, R.id.index_top_view_text));
    }

    @Test
    public void locatedDistrictOpensFromTheBarAndIsSavedOnClose() {
        fix();
        start();
        // The drop-down shows the located district in current_position.
        click(main, R.id.top_view_dropDown);
        idle();
        assertEquals("天河区", text(main, R.id.current_position));
        // Tapping the located district opens its list by areaid, titled with city plus district,
        // but saves nothing yet.
        click(main, R.id.location_position_bar);
        idle();
        assertEquals(STORE_LIST + "?areaid=440106", url());
        assertEquals("广州市天河区商家", text(main, R.id.index_top_view_text));
        assertEquals("", prefs().getString("districtCode", ""));

        click(main, R.id.top_view_dropDown);
        idle();
        // Closing the drop-down is what saves the located district's code and full name.
        click(main, R.id.top_view_close);
        idle();
        assertEquals("440106", prefs().getString("districtCode", ""));
        assertEquals("广州市天河区", prefs().getString("districtName", ""));
        assertEquals(STORE_LIST + "?areaid=440106", url());
    }

    @Test
    public void withoutAFixTheBarIsInertAndCloseOpensTheStartList() {
        start();
        click(main, R.id.current_location_view);
        idle();
        // Without a location, the position row shows the no-result text and tapping it stays in
        // the picker.
        assertEquals("没有网络定位结果", text(main, R.id.current_position));
        click(main, R.id.location_position_bar);
        idle();
        assertTrue(shown() instanceof B01_City_ListFragment);

        // Closing with nothing picked reopens the starting list with adcode 410104, and the title
        // carries the failure reason.
        click(main, R.id.top_view_close);
        idle();
        assertEquals(STORE_LIST + "?adcode=410104", url());
        assertEquals("定位失败请手动选择,没有网络定位结果", text(main, R.id.index_top_view_text));
    }

    @Test
    public void storeListPageBridgeTogglesTheBarAndOpensAnArea() {
        start();
        // The fragment itself is registered as the page's eshopmobile JavaScript object.
        B01_Merchant_ListFragment bridge = (B01_Merchant_ListFragment) shadowOf(webView()).getJavascriptInterface("eshopmobile");
        // HideTopBanner and ShowTopBanner toggle the top bar; their parameter must parse as JSON,
        // but its fields are not checked here.
        bridge.webviewJsCallbackHandler("HideTopBanner", "{\"bannerName\":\"top\"}");
        idle();
        assertFalse(visible(main.findViewById(R.id.indexLinearLayoutId)));
        bridge.webviewJsCallbackHandler("ShowTopBanner", "{}");
        idle();
        assertTrue(visible(main.findViewById(R.id.indexLinearLayoutId)));

        // An unknown function name is toasted together with its parameter; a parameter that is not
        // valid JSON toasts a format error.
        bridge.webviewJsCallbackHandler("Nope", "{}");
        assertEquals("哦，你点错了。func=Nope,param={}", toast());
        bridge.webviewJsCallbackHandler("ShowTopBanner", "[");
        assertEquals("参数异常不是正确的json格式", toast());

        // OpenMerchantList swaps in a new merchant list fragment for areaid 1515, titled with the
        // given name plus the suffix.
        bridge.webviewJsCallbackHandler("OpenMerchantList", "1515,天河");
        idle();
        assertNotSame(bridge, shown());
        assertEquals(STORE_LIST + "?areaid=1515", url());
        assertEquals("天河商家", text(main, R.id.index_top_view_text));
    }
}
