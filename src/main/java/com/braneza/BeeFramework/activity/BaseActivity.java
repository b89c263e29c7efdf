/*
 * Base activity for the app's screens; it adds nothing to FragmentActivity.
 */
package com.braneza.BeeFramework.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
