// The README start: runs the app in Robolectric from its launcher as Android would (App.onCreate,
// IntroduceActivity, then each activity the app itself starts) against the stand-in API server, and
// prints each screen that comes up with its visible texts and toasts, until the app waits for the user.
package com.privezo.stub.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.privezo.ticket.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int toasts;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in API server at " + Device.boot().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName() + " created");
        // The person allows the phone-state permission the launch screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Device.start(intent);
            Device.run(1500);
            show(activity);
            intent = Device.nextStarted();
            // The app waits for the person once the home tabs are up, or when nothing follows for 6 s.
            for (int t = 0; intent == null && t < 6000 && !(activity instanceof HomeActivity); t += 500) {
                Device.run(500);
                show(null);
                intent = Device.nextStarted();
            }
        }
        System.out.println("the app waits for the user");
    }

    private void show(Activity activity) {
        if (activity != null) {
            System.out.println("== screen " + activity.getClass().getSimpleName());
            for (String text : Device.texts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text.replace('\n', ' '));
            }
        }
        // If several toasts show within one step, only the latest is printed.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
