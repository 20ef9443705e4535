package com.privezo.ticket.model;

/**
 * A system value read by name, e.g. "version_quanke" ("version,url") or "weChat".
 */
public class SystemPara {
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
