/*
 * Builds the bottom tab bar, where four icon and label pairs each switch the shared fragment
 * container to one fragment and mark their icon as active. The views sit in static fields, so
 * other fragments call the static setShoppingcartNum, selectTab_Shopping and selectTab to update
 * the badge and icons without holding this fragment. Those static calls need init to have run
 * first. Tab switches replace the container without adding to the back stack, and onActivityResult
 * can jump straight to the profile or cart tab.
 */
package com.braneza.gzyeshop.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.model.ShoppingCartModel;

public class TabsFragment extends Fragment {

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * Static so the static methods can reach them; each init call overwrites them with the views
     * of the latest inflated bar.
     */
    private static ImageView tab_onebg;
    private static ImageView tab_one;
    private static TextView tab_one_text;

    private static ImageView tab_twobg;
    private static ImageView tab_two;
    private static TextView tab_two_text;

    private static ImageView tab_threebg;
    private static ImageView tab_three;
    private static TextView tab_three_text;

    private static ImageView tab_fourbg;
    private static ImageView tab_four;
    private static TextView tab_four_text;

    /**
     * Only the merchant list fragment is reused across tab selections; home, cart and profile are
     * created anew each time OnTabSelected picks their tab.
     */
    B00_IndexFragment homeFragment;
    B01_Merchant_ListFragment merchantListFragment;
    D0_CategoryFragment categoryFragment;
    C00_ShoppingCartFragment shoppingCartFragment;
    C00_ShoppingCartFragment c00_shoppingCartFragment;
    E0_ProfileFragment profileFragment;

    /**
     * The cart count badge; its background container is shown or hidden as a whole by
     * setShoppingcartNum.
     */
    private static TextView shopping_cart_num;
    private static LinearLayout shopping_cart_num_bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.toolbar, container, false);
        init(mainView);

        // Reads the same private preference file the cart fragment opens.
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();

        return mainView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fragment fields
        // survive. onCreateView still runs again, and init then re-selects tab one.
        setRetainInstance(true);
    }


    /**
     * Each tab's icon and label both get a listener for the same tab name, so tapping either one
     * has the same effect. The background views are looked up here but changed only in
     * onActivityResult.
     */
    void init(View mainView) {
        shopping_cart_num = (TextView) mainView.findViewById(R.id.shopping_cart_num);
        shopping_cart_num_bg = (LinearLayout) mainView.findViewById(R.id.shopping_cart_num_bg);

        tab_one = (ImageView) mainView.findViewById(R.id.toolbar_tabone);
        tab_one_text = (TextView) mainView.findViewById(R.id.toolbar_tabone_text);
        tab_onebg = (ImageView) mainView.findViewById(R.id.toolbar_tabonebg);

        tab_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_one");
            }
        });
        tab_one_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_one");
            }
        });

        tab_two = (ImageView) mainView.findViewById(R.id.toolbar_tabtwo);
        tab_two_text = (TextView) mainView.findViewById(R.id.toolbar_tabtwo_text);
        tab_twobg = (ImageView) mainView.findViewById(R.id.toolbar_tabtwobg);
        tab_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnTabSelected("tab_two");
            }
        });
        tab_two_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_two");
            }
        });

        tab_three = (ImageView) mainView.findViewById(R.id.toolbar_tabthree);
        tab_three_text = (TextView) mainView.findViewById(R.id.toolbar_tabthree_text);
        tab_threebg = (ImageView) mainView.findViewById(R.id.toolbar_tabthreebg);
        tab_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_three");
            }
        });
        tab_three_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_three");
            }
        });

        tab_four = (ImageView) mainView.findViewById(R.id.toolbar_tabfour);
        tab_four_text = (TextView) mainView.findViewById(R.id.toolbar_tabfour_text);
        tab_fourbg = (ImageView) mainView.findViewById(R.id.toolbar_tabfourbg);
        tab_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_four");
            }
        });
        tab_four_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTabSelected("tab_four");
            }
        });

        // Runs last, after every icon view is assigned, because OnTabSelected sets the images of
        // all four.
        OnTabSelected("tab_one");
    }


    /**
     * Branches compare with ==, which matches the string literals passed from init and the
     * listeners because Java interns constants. A tab name built at run time would match no
     * branch, and the call would do nothing.
     */
    void OnTabSelected(String tabName) {

        if (tabName == "tab_one") {
            if (merchantListFragment == null) {
                merchantListFragment = new B01_Merchant_ListFragment();
            }

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Committed without addToBackStack, so back does not return to the previous tab. The
            // commit runs later on the main thread, not before this method returns.
            transaction.replace(R.id.fragment_container, merchantListFragment, "tab_one");
            transaction.commit();


            // Tab one carries the merchant icon and tab two the home icon; each branch turns its
            // own icon on and the other three off.
            tab_one.setImageResource(R.drawable.menu_merchant_on);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_off);
        } else if (tabName == "tab_two") {
            homeFragment = new B00_IndexFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, homeFragment, "tab_two");
            transaction.commit();
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_on);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_off);
        } else if (tabName == "tab_three") {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // A new cart fragment each time means its web view is rebuilt and the cart page loaded
            // again on every selection.
            c00_shoppingCartFragment = new C00_ShoppingCartFragment();
            transaction.replace(R.id.fragment_container, c00_shoppingCartFragment, "tab_three");
            transaction.commit();
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_on);
            tab_four.setImageResource(R.drawable.menu_account_off);
        } else if (tabName == "tab_four") {
            profileFragment = new E0_ProfileFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, profileFragment, "tab_four");
            transaction.commit();
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_on);
        }
    }

    /**
     * Acts only when a result intent came back; a null data intent leaves the current tab and
     * icons unchanged. Request code 1 shows the profile fragment and code 2 the cart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                if (profileFragment == null) {
                    profileFragment = new E0_ProfileFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, profileFragment, "tab_four");
                transaction.commit();

                // This branch sets the footer icon set and the background highlights, unlike the
                // menu icons used by OnTabSelected.
                tab_one.setImageResource(R.drawable.footer_home_icon);
                tab_two.setImageResource(R.drawable.footer_search_icon);
                tab_three.setImageResource(R.drawable.footer_shopping_cart_icon);
                tab_four.setImageResource(R.drawable.footer_user_active_icon);


                // Exactly one background marker is made visible, the one under the tab being
                // shown.
                tab_onebg.setVisibility(View.INVISIBLE);
                tab_twobg.setVisibility(View.INVISIBLE);
                tab_threebg.setVisibility(View.INVISIBLE);
                tab_fourbg.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 2) {
            if (data != null) {
                if (shoppingCartFragment == null) {
                    shoppingCartFragment = new C00_ShoppingCartFragment();
                }
                // A fresh cart fragment is placed in the container, so it builds a new web view
                // and reloads the cart page.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                c00_shoppingCartFragment = new C00_ShoppingCartFragment();
                transaction.replace(R.id.fragment_container, c00_shoppingCartFragment, "tab_three");
                transaction.commit();

                tab_one.setImageResource(R.drawable.menu_merchant_off);
                tab_two.setImageResource(R.drawable.menu_home_off);
                tab_three.setImageResource(R.drawable.menu_cart_on);
                tab_four.setImageResource(R.drawable.menu_account_off);

                tab_onebg.setVisibility(View.INVISIBLE);
                tab_twobg.setVisibility(View.INVISIBLE);
                tab_threebg.setVisibility(View.VISIBLE);
                tab_fourbg.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge whenever the bar comes back into view, in case the cart changed
        // while another screen was on top.
        setShoppingcartNum();
    }

    /**
     * Reads goods_num from the cart model singleton each call. Zero hides the badge; any other
     * count shows it, so 3 becomes the text "3".
     */
    public static void setShoppingcartNum() {
        if (ShoppingCartModel.getInstance().goods_num == 0) {
            shopping_cart_num_bg.setVisibility(View.GONE);
        } else {
            shopping_cart_num_bg.setVisibility(View.VISIBLE);
            shopping_cart_num.setText("" + ShoppingCartModel.getInstance().goods_num);
        }
    }

    /**
     * Refreshes the badge and lights the cart icon but runs no fragment transaction; the caller
     * must put the cart fragment in the container itself.
     */
    public static void selectTab_Shopping() {
        setShoppingcartNum();

        tab_one.setImageResource(R.drawable.menu_merchant_off);
        tab_two.setImageResource(R.drawable.menu_home_off);
        tab_three.setImageResource(R.drawable.menu_cart_on);
        tab_four.setImageResource(R.drawable.menu_account_off);
    }

    /**
     * Only swaps icon drawables and never changes the container, so callers such as the cart
     * fragment replace the content on their own. The same reference comparison as OnTabSelected
     * applies, and an unmatched name changes no icon.
     */
    public static void selectTab(String tabName) {
        if (tabName == "tab_one") {
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_on);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_off);
        } else if (tabName == "tab_two") {
            tab_one.setImageResource(R.drawable.menu_merchant_on);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_off);
        } else if (tabName == "tab_three") {
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_on);
            tab_four.setImageResource(R.drawable.menu_account_off);

        } else if (tabName == "tab_four") {
            tab_one.setImageResource(R.drawable.menu_merchant_off);
            tab_two.setImageResource(R.drawable.menu_home_off);
            tab_three.setImageResource(R.drawable.menu_cart_off);
            tab_four.setImageResource(R.drawable.menu_account_on);
        }
    }

}
