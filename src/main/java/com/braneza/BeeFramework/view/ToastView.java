/*
 * Short toast whose view is a plain TextView showing the given text; callers set the gravity and
 * call show.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class ToastView extends Toast {

    public ToastView(Context context, String text) {
        super(context);
        TextView view = new TextView(context);
        view.setText(text);
        setView(view);
        setDuration(Toast.LENGTH_SHORT);
    }
}
