/*
 * Adds two typed lists, current node and status, to BaseResult. Each is set through a setter that
 * returns this for chaining.
 */
package com.privezo.ticket.base.model;

import java.util.List;

public class ListsResult<T> extends BaseResult {
    private List<T> currentNode;
    private List<T> status;

    public List<T> getCurrentNode() {
        return currentNode;
    }

    public List<T> getStatus() {
        return status;
    }

    public ListsResult<T> setCurrentNode(List<T> currentNode) {
        this.currentNode = currentNode;
        return this;
    }

    public ListsResult<T> setStatus(List<T> status) {
        this.status = status;
        return this;
    }
}
