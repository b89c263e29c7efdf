/*
 * Shows a merchant store list in an embedded WebView and picks the page URL from fragment
 * arguments, a saved district, or a network location fix. onCreateView builds a start URL from the
 * "userInfo" preferences, then lets fragment arguments override it. Without arguments it starts
 * AMap location, and onLocationChanged(AMapLocation) later reloads the page by area code, or by a
 * fixed code on failure. Pages call back through the "eshopmobile" JavaScript bridge, which goes
 * through the handler field for banner visibility and fragment swaps. Links outside the store-list
 * path open in W0_WebViewActivity, and load errors swap in a local asset page through the same
 * handler.
 */
package com.braneza.gzyeshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.external.androidquery.util.WebUtils;
import com.external.maxwin.view.XListView;
import com.external.viewpagerindicator.PageIndicator;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyListView;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.EcmobileManager;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.W0_WebViewActivity;
import com.braneza.gzyeshop.adapter.B0_IndexAdapter;
import com.braneza.gzyeshop.adapter.Bee_PageAdapter;
import com.braneza.gzyeshop.model.HomeModel;
import com.braneza.gzyeshop.model.ShoppingCartModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the implemented callbacks, only onLocationChanged(AMapLocation) changes state. The
 * LocationSource, plain location, XListView and register callbacks either just log or do nothing.
 */
public class B01_Merchant_ListFragment extends BaseFragment implements
		LocationSource, AMapLocationListener, BusinessResponse,
		XListView.IXListViewListener, EcmobileManager.RegisterApp {

	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";

	private static final String TAG = B01_Merchant_ListFragment.class.getName();

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * Set by a successful "lbs" fix in onLocationChanged(AMapLocation), together with
	 * currentDistrict (city followed by district) and currentDistrictCode (the adcode used in the
	 * reload URL).
	 */
	private boolean bLocated;

	private String currentDistrict;

	private String currentDistrictCode;

	private HomeModel dataModel;

	private ShoppingCartModel shoppingCartModel;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView title;
	private TextView dropDownCurrentCity;
	private ImageView dropDown;

	private EditText input;

	private MyListView mListView;

	private B0_IndexAdapter listAdapter;

	private ViewPager bannerViewPager;
	private Bee_PageAdapter bannerPageAdapter;
	private ArrayList<View> bannerListView;
	
	private WebView webView;

	FrameLayout bannerView;
	private PageIndicator mIndicator;
	private LinearLayout index_top_view;

	private View mTouchTarget;
	

	// 定位相关
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mLocationManagerProxy;
	private PendingIntent mPendingIntent;

	private TextView mLocationLatlngTextView;
	private TextView mlocationCitytextView;
	
	private LinearLayout title_right_button;
	
	public WebView getWebView(){
		return this.webView;
	}
	

	/**
	 * Public flag. onStop clears it when isAppOnForeground reports that the app process is not in
	 * the foreground.
	 */
	public boolean isActive = false;

	private String currentPositionUrl = null;

    private Handler mHandler = new Handler(){};


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Initialize ImageLoader with configuration
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));

		View mainView = inflater.inflate(R.layout.b01_merchant_list, null);

		index_top_view = (LinearLayout) mainView
				.findViewById(R.id.indexLinearLayoutId);
		title = (TextView) mainView.findViewById(R.id.index_top_view_text);

		// Reads the saved district code and name, and these pick the default URL before any
		// fragment arguments are applied.
		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// Publishes this instance through EcmobileMainActivity's static baseFragment field.
		EcmobileMainActivity.baseFragment = B01_Merchant_ListFragment.this;

		String districtCode = shared.getString("districtCode", "");
		String districtName = shared.getString("districtName", "");

		String url = null;

		// An empty saved code loads the unfiltered list. Otherwise the code and name are
		// concatenated as-is, so code "1515" and name "天河" give
		// "...storelist.jhtml?areaid=1515&areaname=天河".
		if ("".equals(districtCode)) {
			url = "https://www.shop.example/mobile/merchant/storelist.jhtml";
		} else {
			url = "https://www.shop.example/mobile/merchant/storelist.jhtml?areaid="+ districtCode+"&areaname="+districtName;
		}

		// Arguments win over preferences. The URL then carries only areaid, and the argument
		// districtName becomes both the title prefix and the dropdown label. When arguments are
		// present, no location request is made.
		Bundle bundle = getArguments();
		if (bundle != null) {

			districtName = getArguments().getString("districtName");
			String areaId = getArguments().getString("areaId");
			if ("".equals(areaId)) {
				url = "https://www.shop.example/mobile/merchant/storelist.jhtml";
			} else {
				url = "https://www.shop.example/mobile/merchant/storelist.jhtml?areaid="+areaId;

			}
			title.setText(districtName + "商家");


		} else {

			// This placeholder title stays until onLocationChanged(AMapLocation) replaces it. With
			// no network, initLocate only shows a toast, so the title is not replaced.
			title.setText("正在自动定位...");
			// 第一次进入时自动定位
			initLocate();
		}

		webView = (WebView) mainView.findViewById(R.id.webview_webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Store-list links are loaded in this WebView. Any other link opens
				// W0_WebViewActivity with request code 2 and empty "cmd" and "title" extras.
				// Returning true for both cases stops the WebView from navigating on its own,
				// which is why the in-place case calls loadUrl explicitly.
				if (isStoreListUrl(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(B01_Merchant_ListFragment.this.getActivity(), W0_WebViewActivity.class);
					intent.putExtra("cmd","");
					intent.putExtra("title","");
					intent.putExtra("url", url);
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}


				return true;
			}

			@Override
			// 报错误页面
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The failed page is stopped and cleared, then message 404 makes the handler load
				// the local "nofund.html" asset in its place.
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

		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach webviewJsCallbackHandler as
		// eshopmobile.webviewJsCallbackHandler(name, param). This uses the name registered here.
		webView.addJavascriptInterface(this, "eshopmobile");

		dropDownCurrentCity = (TextView) mainView
				.findViewById(R.id.current_location_view);
		dropDown = (ImageView) mainView.findViewById(R.id.top_view_dropDown);

		dropDownCurrentCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProvince_City_ListFragment();
			}
		});
		dropDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProvince_City_ListFragment();
			}
		});


		// Shows the argument district name when arguments exist, otherwise the saved name. The
		// saved name may be empty until a location fix arrives.
		dropDownCurrentCity.setText(districtName);

		webView.loadUrl(url);

        
        return mainView;
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    		// keyCode and event are not inspected, so any key routed here replaces this screen
	    		// with B00_IndexFragment and selects "tab_one". Returning true marks the event as
	    		// consumed.
	    		B00_IndexFragment b00_IndexFragment = new B00_IndexFragment();
				switchFragment(b00_IndexFragment);
				TabsFragment.selectTab("tab_one");
   		   
	    	
	    	return true;
	    }
	 
	
	private static boolean isStoreListUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String path = uri.getPath();
		return "https".equalsIgnoreCase(scheme)
				&& "www.shop.example".equalsIgnoreCase(uri.getHost())
				&& path != null && path.indexOf("/merchant/storelist.jhtml") != -1;
	}

	/**
	 * Replaces the shared fragment_container with a push-up animation. Adding to the back stack
	 * lets the back action return to this fragment.
	 */
	private void switchFragment(Fragment fragment) { 
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_up_in,
                R.anim.push_up_out);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
}
	
	
	

	/**
	 * Opens B01_City_ListFragment in the same container and back stack. A district picked there
	 * can come back as a new instance of this fragment with arguments.
	 */
	private void showProvince_City_ListFragment() {
		
		B01_City_ListFragment pCity_ListFragment = new B01_City_ListFragment();
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_up_in,
                R.anim.push_up_out);
        ft.replace(R.id.fragment_container, pCity_ListFragment);
        ft.addToBackStack(null);
        ft.commit();
		
	}


	@Override
	public void onResume() {


		super.onResume();
		// Paired with onPageEnd in onPause under the same "Merchant" page name, so analytics time
		// is counted only while the fragment is resumed.
		MobclickAgent.onPageStart("Merchant"); 

	}

	@Override

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();


	}

	public void onRegisterResponse(boolean success) {
	}
	

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("Merchant"); 

	}

	@Override
	public void onStop() {

		super.onStop();

		// isActive is never set back to true here, and it is cleared only when the whole app has
		// moved to the background.
		if (!isAppOnForeground()) {
			isActive = false;
            
		}

	}

	/**
	 * @return true 前台 false 后台
	 */
	public boolean isAppOnForeground() {

		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		
		// Returns true only if some running process has this package name and
		// IMPORTANCE_FOREGROUND. A null process list gives false.
		String packageName = getActivity().getApplicationContext()
				.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	

	

	/* 收软键盘 */
	public void CloseKeyBoard() {
		input.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private void switchLeftFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out);
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}	
    
	/**
	 * Returns the shorter screen side, so a 1080x1920 display gives 1080 in either orientation.
	 */
	public int getDisplayMetricsWidth() {
        int widthPixels = this.getActivity().getWindowManager()
                .getDefaultDisplay().getWidth();
        int heightPixels = this.getActivity().getWindowManager()
                .getDefaultDisplay().getHeight();
        return Math.min(widthPixels, heightPixels);
    }

	@Override
	public void activate(OnLocationChangedListener listener) {
		Log.e(TAG, "activate: ");

	}

	@Override
	public void deactivate() {
		Log.e(TAG, "deactivate: ");

	}

	@Override
	public void onLocationChanged(Location location) {

		Log.e(TAG, "onLocationChanged: ");

	}

	@Override
	public void onProviderDisabled(String provider) {

		Log.e(TAG, "onProviderDisabled: ");

	}

	@Override
	public void onProviderEnabled(String provider) {

		Log.e(TAG, "onProviderEnabled: ");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Location is requested only when a network is connected, through the "lbs" provider with GPS
	 * disabled. Results arrive in onLocationChanged(AMapLocation).
	 */
	private void initLocate() {

		// 判断是否联了网
		if (isNetworkAvailable(getActivity())) {

			// 初始化定位，只采用网络定位
			mLocationManagerProxy = LocationManagerProxy
					.getInstance(getActivity());
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 15, this);

		
			// 禁止GPS定位
			mLocationManagerProxy.setGpsEnable(false);
			
		} else {
			Toast.makeText(getActivity(), "定位失败，请开启网络！", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 检查网络是否连接
	 */
	public boolean isNetworkAvailable(Activity activity) {     
		// Returns true at the first network whose state is CONNECTED, printing each state and type
		// on the way. A missing ConnectivityManager, or a null or empty network array, gives
		// false.
		Context context = activity.getApplicationContext();     // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）     
		
		ConnectivityManager  connectivityManager = (ConnectivityManager) context    
		
		.getSystemService(Context.CONNECTIVITY_SERVICE);     
		if (connectivityManager == null) {   
			return false;    
		} else { // 获取网络连接管理的对象     
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();     
			
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {    
					System.out.println(i + "===状态===" + networkInfo[i].getState());     
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());     
					
					// 判断当前网络状态是否为连接状态
					
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {  
						return true;  
						
						}       
					}       
				}   
			}    
		return false;
		}
	

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// aLocation : 定位获取到的坐标，最后一次定位位置
		try {

			// Success requires a non-null location with error code 0. Only results from the "lbs"
			// provider update the page, and any other provider only shows a failure text.
			if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
				if (aLocation.getProvider().equalsIgnoreCase("lbs")) {

					// 获取城市
					String city = aLocation.getCity();	//城市
					String cityCode = aLocation.getCityCode();	//城市编码
					String district = aLocation.getDistrict();	//区
					String adCode = aLocation.getAdCode();	//区域编码
					String street = aLocation.getStreet();	//街道
					String Address = aLocation.getAddress();//详细地址
					Bundle locBundle = aLocation.getExtras();
					if (locBundle != null) {

						// sta Bundle里面的值 GPS对应的值是：nmea 网络对应lbs
						String locationSource = locBundle.getString("desc");
					}
					bLocated = true;
					// For example, city "广州市" and district "天河区" store "广州市天河区", and the title
					// becomes "天河区商家".
					currentDistrict = city + district;
					currentDistrictCode = adCode;
					title.setText(district + "商家");
					dropDownCurrentCity.setText(district);

					// Filters by the located adcode, unlike the areaid parameter used for saved or
					// argument districts.
					String url = "https://www.shop.example/mobile/merchant/storelist.jhtml" +
							"?adcode=" + currentDistrictCode;
					webView.loadUrl(url);

				} else {

					title.setText("GPS定位失败,请手工选择");
					dropDownCurrentCity.setText("GPS定位失败");

				}

			} else {

				// The error text is empty when no location object arrived. The page then loads the
				// fixed fallback adcode so the list is never left blank.
				String err = aLocation == null ? "" : aLocation.getAMapException().getErrorMessage();

				title.setText("定位失败请手动选择,"+err);
				dropDownCurrentCity.setText("GPS定位失败");

				Log.e("AmapErr", "Location ERR:"
						+ (aLocation == null ? "null" : aLocation.getAMapException().getErrorCode()));


                // 定位失败，郑州
                String url = "https://www.shop.example/mobile/merchant/storelist.jhtml?adcode=410104";
                webView.loadUrl(url);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * webview 注入java 实现js和java交互。(需要API17及以上)
	 */
	@JavascriptInterface
	public void webviewJsCallbackHandler(String funcname, String param) {
		try {
			if (!funcname.equalsIgnoreCase("OpenMerchantList")) {
				// The parse result is discarded. It only checks the format, and a parse failure
				// falls into the catch block and shows the JSON-format toast.
				com.alibaba.fastjson.JSONObject.parseObject(param);
			}
			if (funcname.equalsIgnoreCase("HideTopBanner")) {
				handler.sendEmptyMessage(1);
			} else if (funcname.equalsIgnoreCase("ShowTopBanner")) {
				handler.sendEmptyMessage(2);
			} else if (funcname.equalsIgnoreCase("OpenMerchantList")) {
				//1515,天河
				String[] split = param.split(",");
				final Bundle bundle = new Bundle();
				bundle.putString("areaId", split[0]);
				bundle.putString("districtName", split[1]);
				handler.post(new Runnable() {
					public void run() {
						B01_Merchant_ListFragment b01MerchantFrag = new B01_Merchant_ListFragment();
						b01MerchantFrag.setArguments(bundle);
						switchFragment(b01MerchantFrag);
					}
				});
			} else {
				// Unknown function names are echoed back to the user together with their
				// parameter.
				ToastView toast = new ToastView(getActivity(), "哦，你点错了。func=" + funcname + ",param=" + param);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			ToastView toast = new ToastView(getActivity(), "参数异常不是正确的json格式");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void onRefresh(int id) {

	}

	public void onLoadMore(int id) {

	}

	private TextView headUnreadTextView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				index_top_view.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				index_top_view.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				String CommodityId = (String) msg.obj;
			}

			else if (msg.what == 4) {

				C00_ShoppingCartFragment c00_ShoppingCartFragment = new C00_ShoppingCartFragment();
				switchFragment(c00_ShoppingCartFragment);
				TabsFragment.selectTab("tab_three");

			}

			else if (msg.what == 200) {

			} else if (msg.what == 404) {
				String url = "file:////android_asset/nofund.html";
				webView.loadUrl(url);
			}else if (msg.what == 500) {
				String url = "file:////android_asset/nofund.html";
				webView.loadUrl(url);
			}
		}
	};

}
