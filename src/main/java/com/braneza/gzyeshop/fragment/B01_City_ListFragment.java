/*
 * Lets the user pick a district for the merchant list, either by drilling down a region tree
 * loaded from a bundled JSON file or by taking the district from an AMap network location fix. The
 * list's click listener replaces the adapter's backing list with the clicked item's children until
 * a level-2 item is clicked, and the next click then completes the choice. A completed choice is
 * saved to the "userInfo" preferences, and its name and code are handed to a new merchant-list
 * fragment. A JavaScript bridge can also open that fragment by posting a message to a Handler.
 */
package com.braneza.gzyeshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.gzyeshop.EcmobileManager;
import com.braneza.gzyeshop.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class B01_City_ListFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, BusinessResponse, XListView.IXListViewListener, EcmobileManager.RegisterApp {

	//城市列表
	List<String> addressList = null;
	/**
	 * Stays false while non-final levels are shown; clicking a level-2 item sets it to true, and
	 * the next click finishes the choice.
	 */
	boolean isCityChoose = false;
	String province = null;
	String city = null;

	private TextView mlocationCitytextView;
	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	private ImageView currentCityBar;
	private ImageView closeImageButton;
	private TextView title;
	private EditText input;
	FrameLayout bannerView;

	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Set only by a successful network location fix; it gates the current-city bar and whether the
	 * close button saves anything.
	 */
	private boolean bLocated;
	/**
	 * currentDistrict and currentDistrictCode hold the pending choice: a location fix, list clicks
	 * or the JavaScript bridge fill them, and they are read when the merchant list opens.
	 */
	private String currentDistrict;
	private String currentDistrictCode;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/**
	 * The level now shown; the adapter reads this field directly, so replacing it must be followed
	 * by notifyDataSetChanged.
	 */
	List<B01_City_List_Item> city_List_Items;
	B01_City_List_Item city_List_Item;
	CityListViewAdapter adapter;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public boolean isActive = false;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reset on every view creation so the current-city bar ignores taps until a new location
		// fix arrives, and the list starts again from the provinces.
		isCityChoose = false;
		bLocated = false;
		currentDistrict = null;
		currentDistrictCode = null;
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		View mainView = inflater.inflate(R.layout.b01_merchant_list_city_list, null);
		mlocationCitytextView = (TextView) mainView.findViewById(R.id.current_position);
		//当前城市
		currentCityBar = (ImageView) mainView.findViewById(R.id.location_position_bar);
		initLocate();
		currentCityBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bLocated) {
					showB01_Merchant_ListFragment(currentDistrict, currentDistrictCode,"");
				}
			}
		});

		//关闭
		closeImageButton = (ImageView)mainView.findViewById(R.id.top_view_close);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves only after a location fix; without one it opens the merchant list as at the start.
				if (bLocated) {
					shared = getActivity().getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					editor = shared.edit();
					editor.putString("districtCode", currentDistrictCode);
					editor.putString("districtName", currentDistrict);
					editor.commit();
				}
				showB01_Merchant_ListFragment(currentDistrict, currentDistrictCode,"");
			}
		});

		title = (TextView) mainView.findViewById(R.id.nation_view_text);
		title.setText("全部");

		// This placeholder stays until onLocationChanged replaces it with the district or an error
		// text.
		mlocationCitytextView.setText("定位中...");

		GetAddressUtil addressUtil = new GetAddressUtil(getActivity());
		addressList = addressUtil.getProvinceList();

		final B01_City_List_DataUtil b01_City_List_DataUtil =  new B01_City_List_DataUtil(getActivity());
		// Starts at the children of the top-level item with code "1515" in the bundled region
		// data.
		city_List_Items = b01_City_List_DataUtil.getCityList();

		ListView listView = (ListView) mainView.findViewById(R.id.listview);
		adapter = new CityListViewAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// The adapter's item id is the item's code parsed as a long, so this turns it back
				// into text: code "1515" gives id 1515 and parentCode "1515".
				String parentCode = String.valueOf(id);
				if (!isCityChoose) {
					// 选择省份
					city_List_Item = city_List_Items.get(i);
					// Searching the current level for parentCode matches the clicked item's own
					// code, so the list becomes that item's children; if nothing matches, the
					// search yields null.
					city_List_Items = b01_City_List_DataUtil.getCityList(parentCode,city_List_Items);
					adapter.notifyDataSetChanged();
					// A level-2 item's name becomes the prefix that the final click appends to.
					if (city_List_Item.getLevel() == 2) {
						isCityChoose = true;
						currentDistrict = city_List_Item.getName();
					}

				} else {
					city_List_Item = city_List_Items.get(i);
					currentDistrictCode = city_List_Item.getCode();
					// The level-2 name is joined with this one: "广州市" plus "天河区" gives "广州市天河区".
					currentDistrict = currentDistrict + city_List_Item.getName();

					// Saved under the same keys that the close button writes.
					shared = getActivity().getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					editor = shared.edit();
					editor.putString("districtCode", currentDistrictCode);
					editor.putString("districtName", currentDistrict);
					editor.commit();

					showB01_Merchant_ListFragment(currentDistrict, currentDistrictCode,"");
				}
			}
		});

		return mainView;
	}

	private void showB01_Merchant_ListFragment(String districtName, String districtCode,String areaId) {
		Bundle bundle = new Bundle();
		bundle.putString("areaId", districtCode);
		bundle.putString("districtName", districtName);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		B01_Merchant_ListFragment b01MerchantFrag = new B01_Merchant_ListFragment();
		// Arguments are attached only when the code is non-empty, so a fragment opened without a
		// fix or a choice gets no districtName either.
		if (districtCode != null && !"".equals(districtCode)) {
			b01MerchantFrag.setArguments(bundle);
		}
		ft.setCustomAnimations(R.anim.push_buttom_in, R.anim.push_buttom_out);
		ft.replace(R.id.fragment_container, b01MerchantFrag);
		// Back navigation pops this transaction and returns to the city list.
		ft.addToBackStack(null);
		ft.commit();
	}

	private void initLocate() {
		// Asks AMap for network ("lbs") updates, with this fragment as the listener and GPS turned
		// off. Without a connected network no request is made, so bLocated stays false.
		if (isNetworkAvailable(getActivity())) {
			// 高德定位
			mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 15, this);
			mLocationManagerProxy.setGpsEnable(false);
		} else {
			Toast.makeText(getActivity(), "定位失败，请开启网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED, after logging the state and type
	 * of each network checked. Returns false when the service or the list is missing, or when
	 * nothing is connected.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();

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


	// 关闭软键盘
	public void CloseKeyBoard() {

		// Clears focus before hiding the keyboard through the input's window token.
		input.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CityList");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 *
	 * 获取屏幕宽、高中较小的值
	 *
	 */

	public int getDisplayMetricsWidth() {
		int widthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int heightPixels = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		return Math.min(widthPixels, heightPixels);
	}

	@Override
	public void onRegisterResponse(boolean result) {

	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CityList");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * True only if a running process named after this app's package reports IMPORTANCE_FOREGROUND;
	 * a null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getActivity().getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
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


	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		try {
			// Error code 0 means success; any other code, or a null location, goes to the else
			// branch.
			if (null != aMapLocation
					&& aMapLocation.getAMapException().getErrorCode() == 0) {

				String provider = aMapLocation.getProvider();
				// Only network fixes are used; any other provider only shows a failure text.
				if (provider.equalsIgnoreCase("lbs")) {
					// 网络定位成功
					//定位到某个城市


					String city = aMapLocation.getCity(); // 返回城市
					String city_code= aMapLocation.getCityCode();



					String district = aMapLocation.getDistrict();
					String district_code = aMapLocation.getAdCode();
					String street = aMapLocation.getStreet(); // 街道信息

					String address = aMapLocation.getAddress();

					Bundle locBundle = aMapLocation.getExtras();
					if (locBundle != null) {
						String addr = locBundle.getString("desc");
					}

					// The saved name joins city and district (for example "广州市" and "天河区" give
					// "广州市天河区"), while the screen shows only the district and the code is the
					// adCode.
					bLocated = true;
					currentDistrict=city+district;
					currentDistrictCode=district_code;
					mlocationCitytextView.setText(district);

                } else {
					mlocationCitytextView.setText("GPS定位失败,不能获取名字");
				}
            } else {
                // A null location also ends up here, with no error text.
                String errorText = aMapLocation == null ? "" : aMapLocation.getAMapException().getErrorMessage();
				mlocationCitytextView.setText(errorText);
                Log.e("AmapErr", "Location ERR:"
                        + (aMapLocation == null ? "null" : aMapLocation.getAMapException().getErrorCode()));

            }
		}catch(Exception e){
			// Exceptions from above, such as one from a null provider string, are only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper and the bridge
	 * method below hands work to it instead of working on the JavaScript thread. Only what 4 acts:
	 * it opens the merchant list with the area id from obj and the current district name.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// process incoming messages here

			switch (msg.what) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					String msgString = (String) msg.obj;
					break;
				case 4:
					String areaid = (String) msg.obj;
					showB01_Merchant_ListFragment(currentDistrict,areaid,"");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void activate(OnLocationChangedListener listener) {

	}

	@Override
	public void deactivate() {

	}

	// 供JavaScript调用
	@JavascriptInterface
	public void webviewJsCallbackHandler(String funcname, String param) {
		// Called from WebView JavaScript on a background thread, and funcname is matched
		// case-insensitively. HideTopBanner parses param as JSON and prints its entries, then
		// posts message 1; ShowTopBanner posts 2; the handler does nothing for either.
		try {
			if (funcname.equalsIgnoreCase("HideTopBanner")) {

				//解析json
				com.alibaba.fastjson.JSONObject jsonObject =com.alibaba.fastjson.JSONObject.parseObject(param);
				for(Map.Entry<String, Object> m: jsonObject.entrySet()){
					System.out.println(m.getKey() + "=" + m.getValue());//获取某个key对应的value值

					String key = m.getKey();
					if (key.equalsIgnoreCase("bannerName")) {
						String bannerName = (String) m.getValue();
					} else if(key.equalsIgnoreCase("bannerName1")){
						String bannerName1 = (String) m.getValue();
					}

				}

				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} else if (funcname.equalsIgnoreCase("ShowTopBanner")) {

				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			} else if (funcname.equalsIgnoreCase("OpenMerchantList")) {
				//1515,天河
				String[] split = param.split(",");
				String areaid = split[0];
				// Set before the message is sent, because the handler reads currentDistrict when
				// it opens the merchant list.
				currentDistrict = split[1];

				Message msg = new Message();
				msg.what = 4;
				msg.obj = areaid;
				handler.sendMessage(msg);

			}

		} catch (Exception e) {
			String strErr = e.getMessage();
			System.out.println(strErr);
		}
	}

	/**
	 * Reads city_List_Items on every call, so it follows whichever list the click listener last
	 * installed.
	 */
	class CityListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return city_List_Items.size();
		}

		@Override
		public Object getItem(int position) {
			return city_List_Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Codes must be numeric; a non-numeric code makes Long.parseLong throw
			// NumberFormatException.
			return Long.parseLong(city_List_Items.get(position).getCode());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The tag holds the inflated row itself, so a recycled row is reused as it is and only
			// its text is reset.
			if(convertView == null){
				view = getActivity().getLayoutInflater().inflate(R.layout.b01_merchant_list_city_item, null);
				convertView = view;
				convertView.setTag(view);
			}else{
				view = (View) convertView.getTag();
			}
			TextView text = (TextView) view.findViewById(R.id.item_address_city);
			text.setText(city_List_Items.get(position).getName());
			return convertView;
		}

	}

}
