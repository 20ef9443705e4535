// Stand-in for the Ali auth SDK's LogoutCallback: the result of AlibcLogin.logout.
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
