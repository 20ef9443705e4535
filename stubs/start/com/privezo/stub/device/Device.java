// Plays Android's part over Robolectric for the README start and the tests: a fresh stand-in API server
// with Constant.HOST pointed at it, activities started as Android starts them, and the main looper run
// in step with the clock while the app waits for the server's replies.
package com.privezo.stub.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privezo.stub.server.ApiServer;
import com.privezo.ticket.activity.BaseActivity;
import com.privezo.ticket.http.HttpControl;
import com.privezo.ticket.model.User;
import com.privezo.ticket.util.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private static ApiServer server;

    private Device() {
    }

    /** A new process: the server's data seeded anew and the app's HTTP client built against it. */
    public static ApiServer boot() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(0);
        Constant.HOST = server.baseUrl();
        // On a phone the VM is Dalvik, and Retrofit then hands its replies to the main looper.
        String vm = System.getProperty("java.vm.name");
        // Retrofit reads this name only when Platform is first loaded, so the real name is
        // restored right after.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Field api = HttpControl.class.getDeclaredField("myApiEndpointInterface");
        api.setAccessible(true);
        api.set(null, null);
        return server;
    }

    /** Signs the server's user with that trade-SDK id in through the app's user/third/login; keeps the token as the app does. */
    public static String signIn(String tbThirdId) throws IOException {
        User user = new User();
        user.setTbThirdId(tbThirdId);
        String token = HttpControl.getInstance(RuntimeEnvironment.getApplication()).thirdLogin(user).execute().body().getValue();
        BaseActivity.Companion.setSharePreference(RuntimeEnvironment.getApplication(), "token", token);
        return token;
    }

    /** Starts the activity the intent names, as Android does: create, start, resume, visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent of the next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, the clock moving with real time, until done holds (10 s at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within 10 s");
            }
            run(20);
        }
    }

    /** Runs the main looper for the given time, the clock moving with it. */
    public static void run(long millis) throws InterruptedException {
        // The clock moves in 20 ms steps, so a time that isn't a multiple of 20 is rounded up: 30
        // runs 40 ms.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
