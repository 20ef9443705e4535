/*
 * Holds one channel record as a plain serializable bean. It has a no-argument constructor and a
 * getter and setter for each field, with no validation or derived state, so whatever a caller or
 * deserializer sets is returned unchanged. GoodsVO carries a list of these.
 */
package com.privezo.ticket.model;

import java.io.Serializable;
import java.util.Date;

public class Channel implements Serializable {
    private Date createTime;
    private String detailPic;
    private Long id;
    private String listPic;
    private String name;
    /**
     * Boxed Integer fields such as sort and type stay null until set, so unboxing them into int
     * without a check throws NullPointerException.
     */
    private Integer sort;
    private Integer type;

    public Channel() {
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getDetailPic() {
        return this.detailPic;
    }

    public Long getId() {
        return this.id;
    }

    public String getListPic() {
        return this.listPic;
    }

    public String getName() {
        return this.name;
    }

    public Integer getSort() {
        return this.sort;
    }

    public Integer getType() {
        return this.type;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setListPic(String listPic) {
        this.listPic = listPic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
