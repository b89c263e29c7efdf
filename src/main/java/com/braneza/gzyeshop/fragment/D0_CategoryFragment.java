/*
 * BaseFragment subclass that adds nothing, so it keeps the default back-key and reply handling.
 */
package com.braneza.gzyeshop.fragment;

import com.braneza.BeeFramework.fragment.BaseFragment;

public class D0_CategoryFragment extends BaseFragment {
}
