package com.braneza.BeeFramework.view;

import android.content.Context;
import android.view.View;

/** Shows a title and its content with one button that closes it. */
public class MyShowDialog extends MyDialog {

    public MyShowDialog(Context context, String title, String content) {
        super(context, title, content);
        negative.setVisibility(View.GONE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
