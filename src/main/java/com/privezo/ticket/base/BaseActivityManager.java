package com.privezo.ticket.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities, pushed when each is created and popped when it is destroyed, so that
 * popAllActivity can close every screen still open.
 */
public final class BaseActivityManager {
    /**
     * The one shared manager; Kotlin callers read it as BaseActivityManager.instance or through
     * getInstance().
     */
    public static final BaseActivityManager instance = new BaseActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private BaseActivityManager() {
    }

    public static BaseActivityManager getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes the open activities from the most recent one down and empties the stack.
     */
    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
