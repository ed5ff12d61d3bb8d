/*
 * A ListView whose height is capped at listViewHeight pixels when that value is positive. Below
 * the cap it takes its content's height; above it, it scrolls.
 */
package com.game.sdk.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 限制最大高度的ListView，超出时滚动
 */
public class MyMaxHeightListView extends ListView {

    /**
     * Zero or less means no cap, so the ListView measures normally.
     */
    private int listViewHeight;

    public MyMaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
        // requestLayout makes the new cap take effect in the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > 0) {
            // AT_MOST lets the list stay shorter than the cap; for example, a cap of 600 with 400
            // pixels of rows measures 400. This replaces the parent's height spec.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
