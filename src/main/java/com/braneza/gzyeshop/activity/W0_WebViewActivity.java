/*
 * Hosts a web page inside the app and lets that page drive parts of the native UI. onCreate reads
 * the "title" and "url" intent extras, wires the top bar and WebView, then either loads the page
 * or sends login URLs to the native sign-in screen. The WebViewClient records the current address
 * in pageUrl, and webviewJsCallbackHandler, exposed to JavaScript as "eshopmobile", refuses calls
 * unless pageUrl matches the shop's https prefix. Bridge calls run off the main thread, so banner
 * changes and closing the screen are posted to handler, which applies them on the main thread;
 * load errors also go through handler.
 */
package com.braneza.gzyeshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.external.androidquery.util.WebUtils;
import com.gzyeshop.ui.ProgressWebView;
import com.braneza.BeeFramework.Utils.SocialShareUtil;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.HomeModel;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class W0_WebViewActivity extends BaseActivity implements
		BusinessResponse {

	private TextView title;
	private ImageView back;

	private ProgressWebView webView;
	private HomeModel homeModel;
    private SharedPreferences shared;
	private FrameLayout index_top_view;

	private boolean isShow_Share = false;

	// 正在显示的页面：只有本店的 https 页面能调用 eshopmobile
	private volatile String pageUrl;

	// umeng
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Share texts and image start from the "userInfo" preferences read in onCreate, and
	 * appShareStore overwrites them for the share it sets up.
	 */
	private String smsShareContext;
	private String wxShareImage;
	private String wxShareContext;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				index_top_view.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				index_top_view.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				String shortCut = (String) msg.obj;
			} else if (msg.what == 4) {

			} else if (msg.what == 5) {
				String IDGood = (String) msg.obj;
			} else if (msg.what == 6) {
				// --退出主页
				finish();
			} else if (msg.what == 7) {

				
			} else if (msg.what == 101
					|| msg.what == 200) {
			
			} else if(msg.what == 404){
				
				// Replaces the failed page with a local asset page so the user sees a message
				// instead of a blank view.
				String url = "file:////android_asset/nofund.html";
				webView.loadUrl(url);
			}else if(msg.what == 500){
				
				String url = "file:////android_asset/nofund.html";
				webView.loadUrl(url);
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.w0_webview_activity);
        
		Intent intent = this.getIntent();
		String cmd = intent.getStringExtra("cmd");
		String str_title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		
		index_top_view = (FrameLayout)this.findViewById(R.id.top_view_framelayout);
		
		title = (TextView) this.findViewById(R.id.top_view_text);
		title.setText(str_title);

		back = (ImageView) this.findViewById(R.id.top_view_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                W0_WebViewActivity.this.finish();
				
			}
		});

		// The top bar starts hidden; a page can reveal it through the ShowTopBanner bridge call.
		index_top_view.setVisibility(View.GONE);

		webView = (ProgressWebView) this.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.indexOf("/member/login.jhtml") != -1) {

					Intent intent = new Intent(W0_WebViewActivity.this,
							A0_SigninActivity.class);
					W0_WebViewActivity.this.startActivity(intent);
					W0_WebViewActivity.this.overridePendingTransition(
							R.anim.push_buttom_in, R.anim.push_buttom_out);

				} else {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Set before each load so the bridge checks the page that is actually showing.
				pageUrl = url;
			}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The page is stopped and cleared before message 404 swaps in the local error
				// page.
				view.stopLoading();
				view.clearView();
				Message msg = handler.obtainMessage();
				msg.what = 404;
				handler.sendMessage(msg);

			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Cookies are synced after every load. The bar is then hidden again, so a page
				// must call ShowTopBanner after loading finishes to keep it visible.
				WebUtils.shareCookie_Sync();
			
				index_top_view.setVisibility(View.GONE);

			}
		});
		webView.setInitialScale(100);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Every @JavascriptInterface method of this activity becomes callable from any page as
		// eshopmobile; the pageUrl check inside the bridge limits which pages it answers.
		webView.addJavascriptInterface(this, "eshopmobile");
		// The url extra is required, because indexOf is called on it directly.
		if (url.indexOf("/member/login.jhtml") != -1) {

			Intent intent1 = new Intent(this, A0_SigninActivity.class);
			startActivity(intent1);
			this.overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
			
		} else {
			webView.loadUrl(url);
			shared = this.getSharedPreferences("userInfo", MODE_PRIVATE);
			smsShareContext = shared.getString("smsShareContext", "");
			wxShareImage = shared.getString("wxShareImage", "");
			wxShareContext = shared.getString("wxShareContext", "");

		}

	}
	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		// Back first walks the WebView history; only when there is no history does the default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// 是返回键，并且webView对象的canGoBack()为true。
			webView.goBack();
			bRet = true;
		}else{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@JavascriptInterface
	public void webviewJsCallbackHandler(String funcname, String param) {
		if (pageUrl == null || !pageUrl.startsWith("https://www.shop.example/")) {
			return;
		}

		try {
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(param);
			if (funcname.equalsIgnoreCase("HideTopBanner")) {

				// The entries are only printed to standard output; the banner is hidden whatever
				// keys are sent.
				for (Map.Entry<String, Object> m : jsonObject.entrySet()) {

					System.out.println(m.getKey() + "=" + m.getValue());

					String key = m.getKey();
					if (key.equalsIgnoreCase("bannerName")) {
						String bannerName = (String) m.getValue();
						
					} else if (key.equalsIgnoreCase("bannerName1")) {
						String bannerName1 = (String) m.getValue();

					}
				}

				Message msg = new Message();
				msg.what = 1;
				this.handler.sendMessage(msg);

			} else if (funcname.equalsIgnoreCase("ShowTopBanner")) {
				Message msg = new Message();
				msg.what = 2;
				this.handler.sendMessage(msg);

			} else if (funcname.equalsIgnoreCase("OfflinePayment")) {

				// Each value must be a JSON string; a number throws ClassCastException, which the
				// outer catch reports as bad JSON. Missing keys pass null extras to the payment
				// screen.
				String storeName = (String) jsonObject.get("storeName");
				String storeAddress = (String) jsonObject.get("storeAddress");
				String merchantId = (String) jsonObject.get("merchantId");
				String merchantName = (String) jsonObject.get("merchantName");
				String storeDiscountRate = (String)jsonObject.get("storeDiscountRate");

				Intent intent = new Intent(this,P0_offline_payment_order_merchantActivity.class);
				intent.putExtra("merchantId", merchantId);
				intent.putExtra("merchantName", merchantName);
				intent.putExtra("storeName", storeName);
				intent.putExtra("storeAddress", storeAddress);
				intent.putExtra("storeDiscountRate", storeDiscountRate);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            } else if (funcname.equalsIgnoreCase("goBackToIndex")) {
				Message msg = new Message();
				msg.what = 6;
				this.handler.sendMessage(msg);

			} else if (funcname.equalsIgnoreCase("appShareStore")) {

				
				// The page supplies merchantId, storeName, storeLogo, storeStoreContent,
				// wxShareTitle and targetUrl; storeLogo becomes the share image.
				String storeID = (String) jsonObject.get("merchantId");
				String title = (String) jsonObject.get("storeName");
				String thumbnail = (String) jsonObject.get("storeLogo");  
				String content = (String) jsonObject.get("storeStoreContent");
				String wxShareTitle = (String) jsonObject.get("wxShareTitle");

				String targetUrl = (String) jsonObject.get("targetUrl");// 分享后跳转的网页

				// The SMS and WeChat texts both take storeStoreContent, and these fields keep the
				// new values for the rest of this activity's life.
				this.smsShareContext = content;
				this.wxShareImage = thumbnail;
				this.wxShareContext = content;

				try {

					// Sharing is set up only for WeChat friends and WeChat moments.
					String platform[] = new String[] { "WEIXIN", "WEIXIN_CIRCLE" };

					SocialShareUtil.InitShare(this, this.mController,
							wxShareTitle, this.smsShareContext,
							this.wxShareImage, this.wxShareContext, targetUrl,
							platform);

				} catch (Exception e) {

					ToastView toast = new ToastView(this, "APP分享店铺异常");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}

			} else {

				// Unknown function names are echoed back in the toast with their parameters.
				ToastView toast = new ToastView(this, "哦，你点错了。" + "func="
						+ funcname + ",param=" + param);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

		}		
		catch(Exception e) {
			// Any failure in parsing or handling ends here, and the toast reports it as a JSON
			// format problem whatever the real cause.
			String strErr = e.getMessage();
			System.out.println(strErr);
			ToastView toast = new ToastView(this, "参数异常不是正确的json格式");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

  
	/** 使用SSO授权必须添加如下代码 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share service's SSO login returns through this activity, so results with its request
		// codes must be passed to its handler to finish authorization.
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	
	

}
