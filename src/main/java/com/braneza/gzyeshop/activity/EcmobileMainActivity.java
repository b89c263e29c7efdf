/*
 * Main activity. It hosts TabsFragment, starts a config load, and reloads the cart on each resume
 * so the tab bar's cart count is refreshed when the cart reply arrives. The back key is first
 * offered to the fragment that the tab fragments store in baseFragment; if that fragment does not
 * handle it, the activity finishes.
 */
package com.braneza.gzyeshop.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.fragment.TabsFragment;
import com.braneza.gzyeshop.model.ConfigModel;
import com.braneza.gzyeshop.model.ShoppingCartModel;

import org.json.JSONObject;

/** The start: the tab bar over the shown tab's fragment; loads the config. */
public class EcmobileMainActivity extends BaseActivity implements BusinessResponse {

    /** The fragment shown now, asked first on the back key. */
    public static BaseFragment baseFragment;

    private ShoppingCartModel shoppingCartModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // ConfigModel stores itself as its static instance, so the config stays reachable through
        // getInstance without a field here.
        new ConfigModel(this).getConfig();
        shoppingCartModel = new ShoppingCartModel(this);
        shoppingCartModel.addResponseListener(this);

        // Only on first creation; after a restart the fragment manager restores TabsFragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tabs_container, new TabsFragment()).commit();
        }
    }

    /** Loads the cart each time the main screen comes to the front, for the tab bar's badge. */
    @Override
    protected void onResume() {
        super.onResume();
        shoppingCartModel.cartList();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
        // Matched by path suffix; replies for other paths are ignored.
        if (url.endsWith("/cart/list.jhtml")) {
            TabsFragment.setShoppingcartNum();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here: either the fragment handles it or the activity
            // finishes.
            if (baseFragment == null || !baseFragment.onKeyDown(keyCode, event)) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removed so the long-lived cart model no longer calls back into a destroyed activity.
        shoppingCartModel.removeResponseListener(this);
        super.onDestroy();
    }
}
