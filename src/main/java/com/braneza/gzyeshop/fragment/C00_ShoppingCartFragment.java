/*
 * Shows the shopping cart as a remote web page inside a ProgressWebView. Every link the page tries
 * to open goes to a separate web activity, and a local error page replaces the cart when loading
 * fails. Page scripts call back through a JavaScript bridge whose commands become handler
 * messages, so view and fragment changes run on the handler's thread. The fragment also listens to
 * an order model and, telling responses apart by URL suffix, rebinds the native cart list, reloads
 * the cart, or opens the address, checkout or payment screens.
 */
package com.braneza.gzyeshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.util.WebUtils;
import com.external.maxwin.view.XListViewCart;
import com.gzyeshop.ui.ProgressWebView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.activity.C1_CheckOutActivity;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.F1_NewAddressActivity;
import com.braneza.gzyeshop.activity.PayWebActivity;
import com.braneza.gzyeshop.activity.W0_WebViewActivity;
import com.braneza.gzyeshop.adapter.C0_ShoppingCartAdapter;
import com.braneza.gzyeshop.model.AddressModel;
import com.braneza.gzyeshop.model.OrderModel;
import com.braneza.gzyeshop.model.ShoppingCartModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class C00_ShoppingCartFragment extends BaseFragment implements BusinessResponse, XListViewCart.IXListViewListenerCart {

    private XListViewCart xlistView;
    private ShoppingCartModel shoppingCartModel;
    private OrderModel orderModel;
    private AddressModel addressModel;
    private C0_ShoppingCartAdapter shopCarAdapter;
    private FrameLayout shop_car_null;

    private FrameLayout shop_car_isnot;

    private View footerView;
    private FrameLayout footer_balance;
    private TextView footer_total;
    private ImageView cart_icon;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private View view;
    private ArrayList<String> items = new ArrayList<String>();
    private FrameLayout index_top_view;
    /**
     * Public so other code can set it; setShopCart hands it to the adapter as parentHandler each
     * time the list is bound with goods.
     */
    public Handler messageHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getResources();

        // Inflated with a null parent, so the layout's root keeps no layout parameters from a
        // container and is attached later by the fragment machinery.
        view = inflater.inflate(R.layout.c00_shopping_cart, null);

        index_top_view = (FrameLayout) view.findViewById(R.id.shoppingCartframeLayoutId);
        // The top bar starts hidden; only the page's ShowTopBanner command (message 2) shows it,
        // and HideTopBanner (message 1) hides it again.
        index_top_view.setVisibility(View.GONE);

        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();

        // A static slot on the main activity, so the most recently created cart fragment
        // overwrites whatever fragment was stored there before.
        EcmobileMainActivity.baseFragment = this;

        // The cart model survives a rebuilt view on the same fragment instance, while a new order
        // model is created on every onCreateView and this fragment is registered on it as a
        // response listener.
        if (shoppingCartModel == null) {
            shoppingCartModel = new ShoppingCartModel(getActivity());
        }
        orderModel = new OrderModel(getActivity());
        orderModel.addResponseListener(this);
        webView = (ProgressWebView) view.findViewById(R.id.shopping_webview);
        WebUtils.shareCookie_Sync();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // open every link of the cart page in its own web activity
                Intent intent = new Intent(getActivity(), W0_WebViewActivity.class);
                intent.putExtra("cmd", "");
                intent.putExtra("title", "购物车");

                intent.putExtra("url", url);
                // Request code 2 has no branch in this fragment's onActivityResult, which reloads
                // the cart only for code 1.
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // Returning true tells the WebView not to load the URL itself, so the cart page
                // stays in place behind the new activity.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is stopped and cleared, then message 404 is posted so the
                // handler loads the local error page instead of the broken one.
                view.stopLoading();
                view.clearView();
                Message msg = handler.obtainMessage();
                msg.what = 404;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebUtils.shareCookie_Sync();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this fragment to page scripts under the name eshopmobile; on API 17 and up only
        // methods marked @JavascriptInterface, here webviewJsCallbackHandler, can be called.
        webView.addJavascriptInterface(this, "eshopmobile");
        String url = "https://www.shop.example/mobile/cart/list.jhtml";
        webView.loadUrl(url);

        back = (ImageView) view.findViewById(R.id.top_view_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                B00_IndexFragment homeFragment = new B00_IndexFragment();
                switchFragment(homeFragment);
                TabsFragment.selectTab("tab_one");
            }
        });
        return view;
    }

    /**
     * Ignores keyCode: any key event passed in opens the index fragment, and returning true marks
     * the event as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        B00_IndexFragment homeFragment = new B00_IndexFragment();
        switchFragment(homeFragment);
        TabsFragment.selectTab("tab_one");
        return true;
    }

    private void switchFragment(Fragment fragment)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);//底部模态框动画
        // Replaces the whole content container and records the step on the back stack, so popping
        // it returns to the cart.
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * An empty goods list shows the empty layout. Otherwise the footer gets the total price, the
     * adapter is created once over the model's goods_list, and later calls only rebind and notify
     * it. The checkout footer is re-enabled on every non-empty bind.
     */
    @SuppressLint("NewApi")
    public void setShopCart() {
        if (shoppingCartModel.goods_list.size() == 0) {
            shop_car_null.setVisibility(View.VISIBLE);
            shop_car_isnot.setVisibility(View.GONE);
        } else {
            footer_total.setText(shoppingCartModel.total.goods_price);

            shop_car_isnot.setVisibility(View.VISIBLE);
            shop_car_null.setVisibility(View.GONE);

            if (shopCarAdapter == null) {
                shopCarAdapter = new C0_ShoppingCartAdapter(getActivity(), shoppingCartModel.goods_list);
            }

            xlistView.setAdapter(shopCarAdapter);

            shopCarAdapter.notifyDataSetChanged();

            footer_balance.setEnabled(true);
            footer_balance.setBackgroundResource(R.drawable.button_red);
            cart_icon.setImageResource(R.drawable.shopping_cart_acc_cart_icon);

            shopCarAdapter.parentHandler = messageHandler;
        }
    }

    /**
     * Empties the model's goods list before cartList is called again, so the next bind starts from
     * the reloaded data only.
     */
    public void updataCar() {
        shoppingCartModel.goods_list.clear();
        shoppingCartModel.cartList();
    }

    @SuppressLint("NewApi")
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
        if (url.endsWith("/cart/list.jhtml")) {
            xlistView.stopRefresh();
            xlistView.setRefreshTime();
            setShopCart();
            TabsFragment.setShoppingcartNum();
        } else if (url.endsWith("/cart/delete")) {
            updataCar();
        } else if (url.endsWith("/cart/update")) {
            updataCar();
        } else if (url.endsWith("/address/list")) {
            if (addressModel.addressList.size() == 0) {
                Intent intent = new Intent(getActivity(), F1_NewAddressActivity.class);
                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                Intent intent = new Intent(getActivity(), C1_CheckOutActivity.class);
                // Request code 1 makes onActivityResult reload the cart after checkout returns.
                startActivityForResult(intent, 1);

                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (url.endsWith("/order/pay")) {
            Intent intent = new Intent(getActivity(), PayWebActivity.class);
            try {
                // getString throws when data is missing or null, and the method then returns
                // without opening the payment screen.
                String html = jo.getString("data");
                intent.putExtra("html", html);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onRefresh(int id) {
        // A pull-to-refresh reloads the whole cart; load-more below does nothing, so the list is
        // never paged.
        shoppingCartModel.cartList();
    }

    @Override
    public void onLoadMore(int id) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            shoppingCartModel.cartList();
        }
    }

    private ProgressWebView webView;
    private ImageView back;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Bridge calls arrive on a WebView background thread and post here
     * before touching views. Codes 1 and 2 hide and show the top bar, 6 returns to the index tab,
     * and 404 and 500 load the local error page.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                index_top_view.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                index_top_view.setVisibility(View.VISIBLE);
            } else if (msg.what == 3) {
                String bannerName = (String) msg.obj;
            } else if (msg.what == 4) {

            } else if (msg.what == 5) {
                String bannerName = (String) msg.obj;
            } else if (msg.what == 6) {
                B00_IndexFragment homeFragment = new B00_IndexFragment();
                switchFragment(homeFragment);
                TabsFragment.selectTab("tab_one");
            } else if (msg.what == 200) {
            }

            else if (msg.what == 404) {
                String url = "file:////android_asset/nofund.html";
                webView.loadUrl(url);
            } else if (msg.what == 500) {
                String url = "file:////android_asset/nofund.html";
                webView.loadUrl(url);
            }
        }
    };

    /*android和网页交互
* webview 注入java 实现js和java交互。(需要API17及以上)
* */
    @JavascriptInterface
    public void webviewJsCallbackHandler(String funcname, String param) {
        try {
            // The param is parsed before the command is chosen, so a non-JSON param fails every
            // command, even those that ignore it. Command names match without regard to case; for
            // example ShowTopBanner with {} posts message 2.
            com.alibaba.fastjson.JSONObject transDetail = com.alibaba.fastjson.JSONObject.parseObject(param);
            if (funcname.equalsIgnoreCase("HideTopBanner")) {
                String bannerName = "";
                String bannerName1 = "";
                // Banner values are only read and logged; a value that is not a string throws
                // ClassCastException and ends in the format toast below.
                for (Map.Entry<String, Object> entry : transDetail.entrySet()) {
                    System.out.println(entry.getKey() + "=" + entry.getValue());
                    String key = entry.getKey();
                    if (key.equalsIgnoreCase("bannerName")) {
                        bannerName = (String) entry.getValue();
                    } else if (key.equalsIgnoreCase("bannerName1")) {
                        bannerName1 = (String) entry.getValue();
                    }
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else if (funcname.equalsIgnoreCase("ShowTopBanner")) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (funcname.equalsIgnoreCase("OfflinePayment")) {
            } else if (funcname.equalsIgnoreCase("goBackToIndex")) {
                Message msg = new Message();
                msg.what = 6;
                handler.sendMessage(msg);
            } else {
                // Unknown command names show a toast that echoes both the name and the raw param.
                ToastView toast = new ToastView(getActivity(), "哦，你点错了。func=" + funcname + ",param=" + param);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            String strErr = e.getMessage();
            System.out.println(strErr);
            ToastView toast = new ToastView(getActivity(), "参数异常不是正确的json格式");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    //页面统计
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopCart"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the analytics SDK can pair the
        // two calls into one page visit.
        MobclickAgent.onPageEnd("ShopCart");
    }
}
