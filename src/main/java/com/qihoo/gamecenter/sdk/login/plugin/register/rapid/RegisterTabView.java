/*
 * Builds a vertical tab control: a row of equal-width text tabs above a frame that shows the
 * selected tab's page. setTabs copies the items, creates one TextView per item tagged with its
 * index, and selects a starting tab. A click reads the tag back and calls selectTab, which swaps
 * the page in the frame, recolours the old and new tabs, and notifies both pages. selectedIndex is
 * the state shared between calls, and setTabs must run before selectTab or any click because
 * selectTab reads the tab arrays.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.register.view.TabPage;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;

/**
 * 选项卡控件
 */
public class RegisterTabView extends LinearLayout {
    public class TabItem {
        /**
         * 标题
         */
        public String title;
        /**
         * 选项卡切换时展示的视图
         */
        public TabPage page;
        /**
         * <pre>
         * 标题色彩状态 </pre>
         * <ul>
         *     <li>0: 非选中状态的背景色与文字色 </li>
         *     <li>1: 选中态状态的背景色与文字色 </li>
         * </ul>
         */
        public int[] colors = new int[] { 0, 0 };
    }

    /**
     * 选项更换时取值监听
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the tab's index, set in setTabs.
            int index = (Integer)v.getTag();
            selectTab(index, false);
        }
    };

    /**
     * 资源配置管理类
     */
    private SkinManager themeHelper;
    /**
     * 当前Activity
     */
    private Activity activity;

    private LinearLayout tabBar;
    private FrameLayout contentFrame;
    private TabItem[] tabs;
    private TextView[] tabViews;
    private LinearLayout.LayoutParams pageParams;

    /** 当前选项卡索引 */
    private int selectedIndex;

    private String key;

    /**
     * 选项卡分页集合
     * @param context 参数Context
     */
    public RegisterTabView(Context context, String key) {
        super(context);
        activity = (Activity) context;
        this.key = key;
        // One LayoutParams instance is shared by every page added to contentFrame, so each page
        // fills the frame.
        pageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        themeHelper = SkinManager.getInstance(activity);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        tabBar = new LinearLayout(activity);
        addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentFrame = new FrameLayout(activity);
        // A height of zero with weight 1 gives the content frame all the height left below the tab
        // bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;
        addView(contentFrame, params);
    }

    /**
     * 初始化选项卡信息
     *
     * @param items
     *            选项卡列表数据
     * @param defaultIndex
     *            默认选中的选项卡索引
     */
    public void setTabs(TabItem[] items, int defaultIndex) {
        // A null or empty list leaves the view unchanged, with no tabs and both arrays still null.
        if ((items == null) || (items.length <= 0)) {
            return;
        }

        int tabCount = items.length;
        tabs = new TabItem[tabCount];
        tabViews = new TextView[tabCount];
        // Copying isolates the tab list from later changes to the caller's array, but the TabItem
        // objects themselves are shared.
        System.arraycopy(items, 0, tabs, 0, tabCount);
        // An out-of-range default falls back to the first tab: with 3 tabs, -1 or 3 both select 0.
        int targetSelectedIndex = ((defaultIndex >= 0) && (defaultIndex < tabCount)) ? defaultIndex : 0;

        // 初始化选中栏目
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each tab has width 0 and weight 1/tabCount, so the tabs split the width equally; with
        // three tabs, each gets one third. All tabs share this one LayoutParams.
        tabParams.weight = 1f / tabCount;
        tabParams.gravity = Gravity.CENTER_VERTICAL;
        int index = 0;
        for (TabItem item : tabs) {
            TextView tabView = new TextView(activity);
            tabView.setText(item.title);
            tabView.setTag(index);
            tabView.setOnClickListener(tabClickListener);
            tabBar.addView(tabView, tabParams);
            tabViews[index] = tabView;
            index++;
        }
        // needInitContent set to true forces a full selection even when the target equals
        // selectedIndex, which is 0 on the first call.
        selectTab(targetSelectedIndex, true);
    }

    /**
     * 切换当前选项卡界面到指定索引
     *
     * @param newSelectedIndex
     *            选项卡索引
     * @param needInitContent
     *            是否需要初始化子界面
     */
    public void selectTab(int newSelectedIndex, boolean needInitContent) {
        // Clicking the already selected tab does nothing. With needInitContent set to true, the
        // page is added again and both callbacks run again.
        if ((selectedIndex == newSelectedIndex) && !needInitContent) {
            return;
        }
        // 设置选项标题栏样式（主要是背景色彩）
        contentFrame.removeAllViews();
        //Tab切换时，对应子项背景颜色、文字颜色
        tabViews[selectedIndex].setTextColor(Color.parseColor("#979797"));
        tabViews[newSelectedIndex].setTextColor(Color.parseColor("#32a124"));

        themeHelper.setBackground(tabViews[selectedIndex], tabs[selectedIndex].colors[0]);
        themeHelper.setBackground(tabViews[newSelectedIndex], tabs[newSelectedIndex].colors[1]);

        contentFrame.addView(tabs[newSelectedIndex].page.getView(), pageParams);

        // The previous page's onDeselected runs before the new page's onSelected. When the index
        // is unchanged, the same page receives both, in that order.
        tabs[selectedIndex].page.onDeselected();
        tabs[newSelectedIndex].page.onSelected();

        // Updated last, so every line above still sees the previous index.
        selectedIndex = newSelectedIndex;
    }
}
