// Stand-in for the sticky-header pager's ScrollTabHolderFragment: a titled page whose view is a list (scrollView).
package com.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class ScrollTabHolderFragment extends Fragment {
    /** The pager holding this page, told of the list's scrolling; set by StickHeaderViewPagerBuilder. */
    protected ScrollTabHolder mScrollTabHolder;
    /** This page's list, made with the view. */
    public ListView scrollView;
    private String title;
    int mPosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getmPosition() {
        return mPosition;
    }

    /** Called once the page's list exists, to fill it. */
    public abstract void bindData();

    /** Loads the page's data; overwrite replaces what the list holds. */
    public abstract void getData(Boolean overwrite);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ListView(inflater.getContext());
        // The list starts with the header's placeholder row (of no height here, the header sitting
        // above the pager), so a page's own rows start at position 1, as the pages count them.
        scrollView.addHeaderView(new View(inflater.getContext()), null, false);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }
}
