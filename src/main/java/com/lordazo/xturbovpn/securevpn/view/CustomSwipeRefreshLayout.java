/*
 * Pull-to-refresh layout that decides whether a pull may start by asking a chosen view whether it
 * can scroll further up. That view comes from the scrollableChild XML attribute or from
 * setScrollableChildView. With no view set, the default SwipeRefreshLayout check applies.
 */
package com.lordazo.xturbovpn.securevpn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordazo.xturbovpn.securevpn.R;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public int scrollableChildId;
    public View scrollableChildView;
    public CustomSwipeRefreshLayout(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomSwipeRefreshLayout);
            // An id of 0 means the attribute is absent.
            scrollableChildId = typedArray.getResourceId(R.styleable.CustomSwipeRefreshLayout_scrollableChild, 0);
            scrollableChildView = findViewById(scrollableChildId);
            typedArray.recycle();
        }
    }
    @Override
    public boolean canChildScrollUp() {
        if (null == scrollableChildView) {
            // No scrollable child view, fallback to default behaviour
            return super.canChildScrollUp();
        } else {
            View scrollableChildView = this.scrollableChildView;

            // A ListView gets its own check: canScrollList from KitKat on, and a manual position
            // test before that. Other views use canScrollVertically. In both, -1 means toward the
            // top.
            if (scrollableChildView instanceof ListView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return ((ListView)scrollableChildView).canScrollList(-1);
                } else {
                    ListView listView = (ListView) scrollableChildView;
                    int count = listView.getChildCount();
                    if (count != 0) {
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        int top = listView.getChildAt(0).getTop();
                        // The list can still scroll up if the first item is off screen, or if the
                        // first child sits above the top padding; for example, top -5 with padding
                        // 0 returns true. An empty list returns false.
                        if (firstVisiblePosition > 0 || top < listView.getListPaddingTop()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return scrollableChildView.canScrollVertically(-1);
        }
    }

    public void setScrollableChildView(View scrollableChildView) {
        this.scrollableChildView = scrollableChildView;
    }
}
