// Stand-in for StickHeaderViewPager (com.library): its XML children are a header above a ViewPager of list pages; as the list scrolls the header goes up until its last child (the tab strip) sticks at the top.
package com.library;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickHeaderViewPager extends LinearLayout implements ScrollTabHolder {
    private final ViewPager viewPager;
    private final List<ScrollTabHolderFragment> fragments = new ArrayList<>();

    public StickHeaderViewPager(Context context) {
        this(context, null);
    }

    public StickHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ScrollTabHolderFragment page = getCurrentView();
                if (page != null && page.scrollView != null) {
                    stickTo(page.scrollView);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** The fragment of the page shown, or null before there are pages. */
    public ScrollTabHolderFragment getCurrentView() {
        if (fragments.isEmpty()) {
            return null;
        }
        return fragments.get(viewPager.getCurrentItem());
    }

    /** How far the list is scrolled from its top: 0f when its first item is at the top. */
    public float getScrollY(AbsListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0f;
        }
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop() + listView.getPaddingTop();
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (pagePosition == viewPager.getCurrentItem()) {
            stickTo(view);
        }
    }

    /** Scrolls the header up with the list, at most until the tab strip is at the top. */
    private void stickTo(AbsListView listView) {
        scrollTo(0, (int) Math.min(getScrollY(listView), stickHeight()));
    }

    /** The header's height less its last child, the part that scrolls away. */
    private int stickHeight() {
        int header = indexOfChild(viewPager);
        if (header <= 0) {
            return 0;
        }
        return viewPager.getTop() - getChildAt(header - 1).getHeight();
    }

    /** The pager is as tall as this view less the tab strip, so it fills the view once the header has gone up. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int header = indexOfChild(viewPager);
        int strip = header > 0 ? getChildAt(header - 1).getMeasuredHeight() : 0;
        int height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - strip);
        viewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Sets the pages: StickHeaderViewPagerBuilder.stickTo(view).setFragmentManager(fm).addScrollFragments(...).notifyData(). */
    public static class StickHeaderViewPagerBuilder {
        private final StickHeaderViewPager view;
        private FragmentManager fragmentManager;
        private final List<ScrollTabHolderFragment> pages = new ArrayList<>();

        private StickHeaderViewPagerBuilder(StickHeaderViewPager view) {
            this.view = view;
        }

        public static StickHeaderViewPagerBuilder stickTo(StickHeaderViewPager view) {
            return new StickHeaderViewPagerBuilder(view);
        }

        public StickHeaderViewPagerBuilder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public StickHeaderViewPagerBuilder addScrollFragments(ScrollTabHolderFragment... fragments) {
            pages.addAll(Arrays.asList(fragments));
            return this;
        }

        public void notifyData() {
            view.fragments.clear();
            view.fragments.addAll(pages);
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).mPosition = i;
                pages.get(i).mScrollTabHolder = view;
            }
            view.viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return view.fragments.get(position);
                }

                @Override
                public int getCount() {
                    return view.fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return view.fragments.get(position).getTitle();
                }
            });
        }
    }
}
