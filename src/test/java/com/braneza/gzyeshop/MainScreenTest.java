/*
 * Robolectric tests of the main screen's four-tab bar. They cover which fragment fills
 * fragment_container, which icon each tab shows on or off, the cart badge, and the back key. setUp
 * starts ShopServer for each test. start builds EcmobileMainActivity and waits for the config.
 * After each click the main looper is idled before the shown fragment is read.
 */
package com.braneza.gzyeshop;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.fragment.B00_IndexFragment;
import com.braneza.gzyeshop.fragment.B01_Merchant_ListFragment;
import com.braneza.gzyeshop.fragment.C00_ShoppingCartFragment;
import com.braneza.gzyeshop.fragment.E0_ProfileFragment;
import com.braneza.gzyeshop.fragment.TabsFragment;
import com.braneza.gzyeshop.model.ConfigModel;
import com.braneza.gzyeshop.model.ShoppingCartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.braneza.gzyeshop.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by start or by the cart test; the private helpers all read from it.
     */
    private EcmobileMainActivity main;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
        waitForConfig();
    }

    private Fragment shown() {
        // Returns whichever fragment currently occupies the container, or null before one has been
        // added.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private int icon(int id) {
        // Returns the resource id the tab image's drawable was loaded from, so it can be compared
        // with an R.drawable id to tell the on icon from the off icon.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the tab, idles the looper so the switch runs, then checks the exact class of the
     * fragment shown.
     */
    private void select(int tab, Class<?> fragment) {
        click(main, tab);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(fragment, shown().getClass());
    }

    @Test
    public void startsWithTabBarMerchantListConfigAndCart() throws Exception {
        start();
        assertTrue(shown() instanceof B01_Merchant_ListFragment);
        assertEquals(R.drawable.menu_merchant_on, icon(R.id.toolbar_tabone));
        assertEquals(R.drawable.menu_home_off, icon(R.id.toolbar_tabtwo));
        assertEquals("商家", text(main, R.id.toolbar_tabone_text));
        // With no saved district and no location, the merchant list opens with adcode 410104.
        assertEquals("https://www.shop.example/mobile/merchant/storelist.jhtml?adcode=410104",
                shadowOf(((B01_Merchant_ListFragment) shown()).getWebView()).getLastLoadedUrl());
        assertEquals("020-12345678", ConfigModel.getInstance().config.service_phone);
        assertNotNull(ShoppingCartModel.getInstance());
    }

    @Test
    public void eachTabShowsItsFragmentAndLightsItsIcon() throws Exception {
        start();
        select(R.id.toolbar_tabone, B01_Merchant_ListFragment.class);
        select(R.id.toolbar_tabtwo, B00_IndexFragment.class);
        assertEquals(R.drawable.menu_merchant_off, icon(R.id.toolbar_tabone));
        assertEquals(R.drawable.menu_home_on, icon(R.id.toolbar_tabtwo));

        // A tab responds to a click on its text label as well as on its icon.
        select(R.id.toolbar_tabthree_text, C00_ShoppingCartFragment.class);
        assertEquals(R.drawable.menu_cart_on, icon(R.id.toolbar_tabthree));
        assertEquals(R.drawable.menu_home_off, icon(R.id.toolbar_tabtwo));

        select(R.id.toolbar_tabfour, E0_ProfileFragment.class);
        assertEquals(R.drawable.menu_account_on, icon(R.id.toolbar_tabfour));
        assertEquals(R.drawable.menu_cart_off, icon(R.id.toolbar_tabthree));

        // Going back to the first tab turns the account icon off again.
        select(R.id.toolbar_tabone_text, B01_Merchant_ListFragment.class);
        assertEquals(R.drawable.menu_merchant_on, icon(R.id.toolbar_tabone));
        assertEquals(R.drawable.menu_account_off, icon(R.id.toolbar_tabfour));
    }

    @Test
    public void cartBadgeFollowsTheMembersCartEachTimeTheMainScreenComesBack() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed, which is
        // when the badge is expected to refresh.
        ActivityController<EcmobileMainActivity> controller = Robolectric.buildActivity(EcmobileMainActivity.class).setup();
        main = controller.get();
        // A signed-out start shows no badge.
        badge(null);

        signIn();
        // The badge counts quantities, not lines: 2 + 1 = 3. The total is 25.50 × 2 + 10 × 1 =
        // 61.00.
        call("/cart/add.jhtml", "goods_id", "7", "goods_name", "茶叶", "goods_price", "25.50", "number", "2");
        call("/cart/add.jhtml", "goods_id", "8", "goods_name", "月饼", "goods_price", "10", "number", "1");
        controller.pause().resume();
        badge("3");
        assertEquals("61.00", ShoppingCartModel.getInstance().total.goods_price);
        // The static tab switch must leave the badge at 3.
        TabsFragment.selectTab_Shopping();
        assertEquals("3", text(main, R.id.shopping_cart_num));

        // The badge stays visible and correct on the cart tab itself after another resume.
        select(R.id.toolbar_tabthree, C00_ShoppingCartFragment.class);
        controller.pause().resume();
        assertEquals("3", text(main, R.id.shopping_cart_num));
        assertTrue(visible(main.findViewById(R.id.shopping_cart_num_bg)));

        // With the stored cookie emptied, the next resume hides the badge and sets goods_num to 0.
        prefs().edit().putString("cookie", "").commit();
        controller.pause().resume();
        badge(null);
        assertEquals(0, ShoppingCartModel.getInstance().goods_num);
    }

    /** Waits until the badge shows the count, or is hidden for null. */
    private void badge(final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boolean shown = visible(main.findViewById(R.id.shopping_cart_num_bg));
                // For null, done means hidden; otherwise the badge must be visible and show
                // exactly count.
                return count == null ? !shown : shown && count.equals(text(main, R.id.shopping_cart_num));
            }
        });
    }

    @Test
    public void backKeyGoesHomeFromTheMerchantListAndLeavesFromHome() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press on the merchant list is handled (true) by switching to home instead
        // of leaving.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown() instanceof B00_IndexFragment);
        assertEquals(R.drawable.menu_merchant_off, icon(R.id.toolbar_tabone));
        assertEquals(R.drawable.menu_home_on, icon(R.id.toolbar_tabtwo));
        assertFalse(main.isFinishing());

        // A second back press, now on home, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
