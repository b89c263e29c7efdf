/*
 * Dialog built from the my_dialog layout with the given title and message. positive and negative
 * are the two button views, left without handlers so callers attach their own click listeners.
 */
package com.braneza.BeeFramework.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braneza.gzyeshop.R;

public class MyDialog extends Dialog {

    public View positive;
    public View negative;

    public MyDialog(Context context, String title, String message) {
        super(context);
        setContentView(R.layout.my_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        positive = findViewById(R.id.dialog_positive);
        negative = findViewById(R.id.dialog_negative);
    }
}
