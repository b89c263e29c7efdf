/*
 * Profile tab. On each resume it reads uid from the userInfo prefs and shows either a sign-in
 * prompt or the stored member name, so returning from sign-in updates the label. Tapping the name
 * opens sign-in only when no uid is stored. The recharge and settings rows always open their
 * screens.
 */
package com.braneza.gzyeshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.gzyeshop.R;
import com.braneza.gzyeshop.activity.A0_SigninActivity;
import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.activity.G0_SettingActivity;
import com.braneza.gzyeshop.activity.P0_recharge_orderActivity;

/** The profile tab: the signed-in member's name, or a row to sign in; recharge and settings. */
public class E0_ProfileFragment extends BaseFragment implements View.OnClickListener {

    private SharedPreferences shared;
    private TextView name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e0_profile, null);

        // Makes this the fragment asked first on back; its onKeyDown is the default, which returns
        // false.
        EcmobileMainActivity.baseFragment = this;
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        name = (TextView) view.findViewById(R.id.profile_name);
        name.setOnClickListener(this);
        view.findViewById(R.id.profile_recharge).setOnClickListener(this);
        view.findViewById(R.id.profile_setting).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or absent uid means signed out. A0_SigninActivity writes uid and name on a
        // successful sign-in, so this check flips after it finishes.
        if (shared.getString("uid", "").equals("")) {
            name.setText("登录 / 注册");
        } else {
            name.setText(shared.getString("name", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_name:
                // Does nothing when a member is already signed in.
                if (shared.getString("uid", "").equals("")) {
                    startActivity(new Intent(getActivity(), A0_SigninActivity.class));
                    // Slides in from the bottom, unlike the right-side slide used for the other
                    // screens.
                    getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                }
                break;
            case R.id.profile_recharge:
                startActivity(new Intent(getActivity(), P0_recharge_orderActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.profile_setting:
                startActivity(new Intent(getActivity(), G0_SettingActivity.class));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
}
