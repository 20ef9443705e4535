// Stand-in for the roll view pager's HintView: shows how many pages there are and which one is current.
package com.jude.rollviewpager;

public interface HintView {
    /**
     * The library's initView also takes a gravity for where the hint sits; this stub passes only
     * the page count.
     */
    void initView(int length);

    void setCurrent(int current);
}
