// Stand-in for the Baichuan trade SDK's AlibcLoginCallback: the result of AlibcLogin.showLogin.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
