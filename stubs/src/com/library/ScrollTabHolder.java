// Stand-in for the sticky-header pager's ScrollTabHolder: told when a page's list scrolls.
package com.library;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
