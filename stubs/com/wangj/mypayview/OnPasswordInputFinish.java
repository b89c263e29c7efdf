// Stand-in for the PIN input view library: told when the whole PIN has been typed.
package com.wangj.mypayview;

public interface OnPasswordInputFinish {
    void inputFinish();
}
