// Stand-in for MiPush's MiPushMessage: a pushed message (pass-through or notification).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Keeps only content and passThrough, unlike MiPush's message.
 */
public class MiPushMessage implements Serializable {
    private final String content;
    private final int passThrough;

    /** passThrough is 1 for a message handed to the app unseen, 0 for one shown as a notification. */
    public MiPushMessage(String content, int passThrough) {
        this.content = content;
        this.passThrough = passThrough;
    }

    public String getContent() {
        return content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, passThrough={" + passThrough + "}";
    }
}
