// Stand-in for the Baichuan trade SDK's AlibcLogin: Taobao sign-in that succeeds only with a session handed to it by setPendingSession.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    private static final AlibcLogin instance = new AlibcLogin();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Session pendingSession;
    private Session session;

    public static AlibcLogin getInstance() {
        return instance;
    }

    /** The account showLogin signs in with (null: none); only a test or the start hands one over. */
    public void setPendingSession(Session session) {
        pendingSession = session;
    }

    /** Signs in with the pending session if one was handed over, else reports failure. */
    public void showLogin(Activity activity, final AlibcLoginCallback callback) {
        final Session next = pendingSession;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (next == null) {
                    callback.onFailure(-1, "淘宝授权登录失败");
                } else {
                    session = next;
                    callback.onSuccess();
                }
            }
        });
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void logout(Activity activity, final LogoutCallback callback) {
        session = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
