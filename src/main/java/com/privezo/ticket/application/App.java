/*
 * Application entry point that initialises third-party SDKs in onCreate for each process start. It
 * initialises ShareSDK with the share key held by the companion and starts the Alibaba trade SDK
 * initialisation asynchronously. It then registers for push and finally starts KeepService. Push
 * registration picks one provider: MiPush when MiPushRegister.checkDevice accepts the device,
 * otherwise Umeng push, and Umeng only when BuildConfig.environment is "product". The Umeng device
 * token is passed to BaseActivity together with a device label.
 */
package com.privezo.ticket.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.privezo.ticket.BuildConfig;
import com.privezo.ticket.activity.BaseActivity;
import com.privezo.ticket.mi.MiPushRegister;
import com.privezo.ticket.service.KeepService;

public final class App extends Application {
    public static final Companion Companion = new Companion();
    private static String SHARE_APPKEY = "YOUR_SHARE_APPKEY";

    public final Context context() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("app:", "apponCreate");
        ShareSDK.initSDK(getApplicationContext(), Companion.getSHARE_APPKEY());
        taobaoThirdLoginInit();
        // Xiaomi devices use MiPush; other devices use Umeng push in the product environment
        if (MiPushRegister.checkDevice(getApplicationContext())) {
            MiPushRegister.register(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if ("product".equals(BuildConfig.environment)) {
            umengPushRegister();
        }
        startService(new Intent(this, KeepService.class));
    }

    public final void taobaoThirdLoginInit() {
        // Both callbacks are empty, so nothing acts on the outcome of the initialisation.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onFailure(int i, String msg) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public final void umengPushRegister() {
        PushAgent instance = PushAgent.getInstance(this);
        // Debug mode is on outside the product environment. Called from onCreate, this method is
        // only reached in product, so debug mode is off there.
        instance.setDebugMode(!"product".equals(BuildConfig.environment));
        instance.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String s, String s1) {
                Log.i("mPushAgent.reg Failure:", s + "," + s1);
            }

            @Override
            public void onSuccess(String deviceToken) {
                Log.i("deviceToken:", deviceToken);
                // The device label is Build.BRAND and Build.MODEL joined by a hyphen, and it is
                // saved together with the token.
                BaseActivity.Companion.saveDeviceInfo(getApplicationContext(), deviceToken, Build.BRAND + "-" + Build.MODEL);
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        private final String getSHARE_APPKEY() {
            return App.SHARE_APPKEY;
        }
    }
}
