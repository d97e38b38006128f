package com.jalsatia.ui.customview.indicator;

import android.view.View;

import java.util.List;

/**
 * A tab bar driven by IndicatorViewPager: it shows the tab views, marks the selected one and
 * moves its ScrollBar with the pager.
 */
public interface Indicator {

    void setScrollBar(ScrollBar scrollBar);

    /**
     * Replaces the tabs. Their click listeners are already set.
     */
    void setTabs(List<View> tabs);

    void setCurrentItem(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
