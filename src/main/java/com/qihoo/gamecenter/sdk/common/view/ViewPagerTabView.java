/*
 * Builds a vertical layout made of a tab strip, a 3 dp orange indicator over a 1 dp line, and a
 * ViewPager whose pages are the tabs' page views. Callers add TabItem pairs with addTab, may set
 * the tab and separator heights, and then call setup. setup builds the child views from the tabs
 * list and binds the adapter and page listener, so tabs added afterwards do not appear in the
 * strip. The fields selectedIndex and tabWidth link the parts: page changes and selectTab report
 * the old and new tab to the TabChangeListener and move the indicator by tabWidth per tab.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/*
 * TabView内置ViewPager
 */
public class ViewPagerTabView extends LinearLayout {
    private ViewPager viewPager;
    private View indicator;
    private int tabWidth = 0;

    /**
     * Raw list of TabItem in the order added. An item's index is its page position, and the strip,
     * adapter and listeners all cast their entries from this list.
     */
    private List tabs = new ArrayList();
    /**
     * Index reported as unselected on the next change. It starts at 0, so the first change reports
     * tab 0 as unselected.
     */
    private int selectedIndex = 0;
    private TabChangeListener callback;
    private int tabHeight = 0;
    private int separatorHeight = 0;

    public ViewPagerTabView(android.content.Context context, int id, TabChangeListener callback) {
        super(context);
        // A non-positive id leaves the view's id unset.
        if (id > 0) {
            setId(id);
        }
        this.setOrientation(LinearLayout.VERTICAL);
        this.callback = callback;
    }

    public void setCallback(TabChangeListener callback) {
        this.callback = callback;
    }

    public void addTab(TabItem tabItem) {
        // Items missing either view are dropped without notice, so the positions of the stored
        // tabs stay contiguous.
        if (tabItem != null && tabItem.isValid()) {
            tabs.add(tabItem);
            // The position is captured when the tab is added, so a tap on its tab view switches
            // the pager to that page. viewPager exists only after setup.
            final int position = tabs.size() - 1;
            final View v = tabItem.tabView;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
    }

    /**
     * Order matters: addChildViews creates viewPager, which bindPager then uses.
     */
    public void setup() {
        addChildViews();
        bindPager();
    }

    /**
     * 设置Tab的高度
     *
     * @param height
     */
    public void setTabHeight(int height) {
        tabHeight = height;
    }

    /**
     * tab分割线的长度 默认10dp
     *
     * @param separatorHeight
     */
    public void setSeperatorHeight(int separatorHeight) {
        this.separatorHeight = separatorHeight;
    }

    /**
     * Changes the page, reports the previous and new tab to the callback, then places the
     * indicator at n times tabWidth. For example, with 3 tabs on a 1080-pixel-wide view, n = 2
     * gives a left margin of 720 pixels.
     */
    public void selectTab(int n) {
        viewPager.setCurrentItem(n);

        // TODO: 目前不会出现，selectedIndex < 0的情况
        if (callback != null) {
            if (selectedIndex >= 0) {
                callback.onTabUnselected(selectedIndex, (TabItem) (tabs.get(selectedIndex)));
            }
            callback.onTabSelected(n, (TabItem) (tabs.get(n)));
        }
        selectedIndex = n;

        int characteristicX = n * tabWidth;
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator
                .getLayoutParams();
        indicatorParams.leftMargin = characteristicX;
        indicator.setLayoutParams(indicatorParams);
    }

    public TabItem getTab(int n) {
        return (TabItem) (tabs.get(n));
    }

    private void addChildViews() {
        this.setBackgroundColor(0xffffffff);
        // ui
        addView(createTabStrip(getContext()));
        addView(createIndicatorBar(getContext()));
        addView(createViewPager(getContext()));
    }

    private LinearLayout.LayoutParams createTabParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 on every tab shares the strip's width equally among the tabs, after each
        // separator takes its fixed 2 pixels.
        params.weight = 1.0f;
        return params;
    }

    private View createSeparator(Context context) {
        View pripleCircle = new View(context);
        pripleCircle.setBackgroundColor(0xffdddddd);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,
                ViewGroup.LayoutParams.FILL_PARENT);
        // An unset or non-positive height falls back to 10 dp and is written back to the field, so
        // later separators reuse it. It serves as both the top and bottom margin, so a 36 dp strip
        // with the 10 dp default shows a 16 dp line.
        if (separatorHeight <= 0) {
            separatorHeight = DisplayUtil.dip2px(context, 10);
        }
        params.topMargin = params.bottomMargin = separatorHeight;
        pripleCircle.setLayoutParams(params);
        return pripleCircle;
    }

    private View createTabStrip(Context context) {
        LinearLayout bar = new LinearLayout(context);
        // Defaults to 36 dp when setTabHeight has not given a positive height before setup.
        if (tabHeight <= 0) {
            tabHeight = DisplayUtil.dip2px(context, 36);
        }
        bar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, tabHeight));
        for (Object tab : tabs) {
            // A separator goes before every tab except the first, so n tabs get n - 1 separators.
            if (bar.getChildCount() > 0) {
                View separator = createSeparator(context);
                if (separator != null) {
                    bar.addView(separator);
                }
            }
            LinearLayout.LayoutParams tabParams = createTabParams(context);
            bar.addView(((TabItem) tab).tabView, tabParams);
        }
        return bar;
    }

    private View createIndicatorBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bar.setLayoutParams(barParams);

        // indicator
        indicator = new View(context);
        // First estimate from the screen width: 1080 pixels over 3 tabs gives 360, and integer
        // division drops any remainder. tabs must not be empty here, because the width is divided
        // by its size.
        tabWidth = context.getResources().getDisplayMetrics().widthPixels
                / tabs.size();
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                tabWidth, DisplayUtil.dip2px(context, 3));
        indicator.setLayoutParams(indicatorParams);
        indicator.setBackgroundColor(0xFFFB6A00);
        bar.addView(indicator);

        // bottom line
        View line = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                DisplayUtil.dip2px(context, 1));
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(0xFFFB6A00);
        bar.addView(line);

        // 获得and计算宽度
        this.post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                tabWidth = width / tabs.size();
                LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator
                        .getLayoutParams();
                indicatorParams.width = tabWidth;
                indicator.setLayoutParams(indicatorParams);
            }
        });

        return bar;
    }

    private View createViewPager(Context context) {
        viewPager = new ViewPager(context);
        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPagerParams.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(viewPagerParams);
        return viewPager;
    }

    private void bindPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public interface TabChangeListener {
        void onTabSelected(int position, TabItem tabItem);

        void onTabUnselected(int position, TabItem tabItem);
    }

    public static class TabItem {
        public View tabView;
        public View pageView;

        public TabItem(View v, View w) {
            tabView = v;
            pageView = w;
        }

        public boolean isValid() {
            return tabView != null && pageView != null;
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view: instantiateItem returns the page view, so an
            // identity comparison matches a view to its page.
            return (view == object);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view found by position in the tabs list, which is the same view
            // instantiateItem returned for that position.
            container.removeView(((TabItem) tabs.get(position)).pageView);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "title" + position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("ViewPagerTabView", "instantiateItem position = " + position);
            TabItem item = (TabItem) tabs.get(position);
            try {
                // Removing before adding keeps a page from being added to the pager twice when it
                // is instantiated again. Any failure is logged, and the page view is still
                // returned.
                container.removeView(item.pageView);
                container.addView(item.pageView);
            } catch (Exception e) {
                Logger.e("ViewPagerTabView", "", e);
            }
            return item.pageView;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d("ViewPagerTabView", "onPageSelected : " + position);
            // Reports the old tab before selectedIndex is updated, so onTabUnselected receives the
            // previous index and onTabSelected the new one.
            if (callback != null) {
                callback.onTabUnselected(selectedIndex,
                        (TabItem) (tabs.get(selectedIndex)));
                callback.onTabSelected(position,
                        (TabItem) (tabs.get(position)));
            }
            selectedIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // The indicator follows the swipe. With tabWidth 360, position 1 and offset 0.5, it
            // sits at 540 pixels, halfway between tabs 1 and 2.
            int x = (int) (position * tabWidth + tabWidth * positionOffset); // 两个因素：用户手动滑动和SetCurrentPageItem
            LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator
                    .getLayoutParams();
            indicatorParams.leftMargin = x;
            indicator.setLayoutParams(indicatorParams);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
