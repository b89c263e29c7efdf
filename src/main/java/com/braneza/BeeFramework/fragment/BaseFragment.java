package com.braneza.BeeFramework.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /** Asked first by the main activity; true when the fragment has handled the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** A fragment that listens to a model and keeps nothing of its replies. */
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    }
}
