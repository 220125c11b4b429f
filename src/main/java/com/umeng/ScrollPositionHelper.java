/*
 * Estimates in pixels how far a ScrollView, ListView or RecyclerView is scrolled from its top, or
 * how much content remains below. For lists it assumes every item has the height of the one child
 * it measures, and it returns 0 for a null view, other view types, a list with no children or a
 * missing adapter.
 */
package com.umeng;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑动的帮助类
 */
public class ScrollPositionHelper {

    /**
     * 获取到相关view的滑动位置
     */
    public int getScrollOffset(View view, boolean isTop) {
        int offset;
        if (view == null) {
            return 0;
        }
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            if (isTop) {
                offset = scrollView.getScrollY();
            } else {
                // Remaining distance below: bottom of the single content child minus the bottom of
                // the visible window; e.g. child bottom 2000, height 800 and scrollY 900 give 300.
                View scrollerChild = (View) scrollView.getChildAt(0);
                offset = scrollerChild.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }

            return offset;
        } else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }
                if (isTop) {
                    View child = listView.getChildAt(0);
                    int visibleItem = listView.getFirstVisiblePosition();
                    int childHeight = child.getHeight();
                    int childTop = child.getTop();
                    // Estimate from the first visible row: e.g. position 5, row height 100 and top
                    // -30 give 5 * 100 - (-30) = 530.
                    offset = visibleItem * childHeight - childTop;
                } else {
                    View child = listView.getChildAt(listView.getChildCount() - 1);
                    int count = listView.getAdapter().getCount();
                    int childHeight = child.getHeight();
                    int childBottom = child.getBottom();
                    int listViewBottom = listView.getBottom();
                    // Rows after the last visible one; e.g. 50 items with last visible position 19
                    // leave 30.
                    int invisibleItem = count - listView.getLastVisiblePosition() - 1;
                    // Hidden rows times row height, plus how far the last child extends past the
                    // list bottom.
                    offset = invisibleItem * childHeight + childBottom - listViewBottom;
                }

                return offset;
            }
        }
        // Not an else branch: a ListView with no children falls through here and then to the final
        // return 0.
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }
                if (isTop) {
                    View child = recyclerView.getChildAt(0);
                    int visibleItem = recyclerView.getChildLayoutPosition(child);
                    // Decorated sizes include item decorations, so spacing around each item is
                    // counted in its height.
                    int childHeight = layoutManager.getDecoratedMeasuredHeight(child);
                    int childTop = layoutManager.getDecoratedTop(child);
                    offset = visibleItem * childHeight - childTop;
                } else {
                    View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int count = recyclerView.getAdapter().getItemCount();
                    int childHeight = layoutManager.getDecoratedMeasuredHeight(child);
                    int childBottom = layoutManager.getDecoratedBottom(child);
                    int recyclerViewBottom = recyclerView.getBottom();
                    // Items after the last attached child, counted from that child's layout
                    // position.
                    int invisibleItem = count - recyclerView.getChildLayoutPosition(child) - 1;
                    offset = invisibleItem * childHeight + childBottom - recyclerViewBottom;
                }

                return offset;
            }
        }
        return 0;

    }

}
