// Stand-in for the PIN input view library: a six-digit PIN field that reports the sixth digit.
package com.wangj.mypayview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordView extends EditText {

    private static final int LENGTH = 6;

    private OnPasswordInputFinish onFinish;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && onFinish != null) {
                    onFinish.inputFinish();
                }
            }
        });
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinish) {
        this.onFinish = onFinish;
    }

    public String getStrPassword() {
        return getText().toString();
    }
}
