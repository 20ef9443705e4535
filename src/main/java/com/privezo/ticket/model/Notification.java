package com.privezo.ticket.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable notification passed to the detail screen as the "notify" extra. type 1 is a
 * flash-sale notice, any other value a system notice; content is HTML.
 */
public class Notification implements Serializable {
    private String content;
    private Long id;
    private Date notifyTime;
    private String title;
    private Integer type;

    public String getContent() {
        return this.content;
    }

    public Long getId() {
        return this.id;
    }

    public Date getNotifyTime() {
        return this.notifyTime;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getType() {
        return this.type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNotifyTime(Date notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
