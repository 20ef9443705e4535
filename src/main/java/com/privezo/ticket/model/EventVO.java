/*
 * Carries an event made of a required type string, an optional msg and an untyped data payload.
 * The constructor and setType both reject null through Kotlin's parameter checks, while data and
 * msg accept anything, including null.
 */
package com.privezo.ticket.model;

import kotlin.jvm.internal.Intrinsics;

public final class EventVO {

    private Object data;

    private String msg;

    private String type;

    public EventVO(String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final String getType() {
        return this.type;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }
}
