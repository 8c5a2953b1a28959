package com.ellelix.zcgamesdk.plugin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows either its XML children (the content), an empty view or an error view. The two state views
 * are built here; tapping the error view calls the reload listener.
 */
public class MultiStateLayout extends FrameLayout {

    private final TextView emptyView;
    private final TextView errorView;
    private View.OnClickListener reloadListener;

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = createStateView(context, "暂无数据");
        errorView = createStateView(context, "加载失败，点击重试");
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onClick(v);
                }
            }
        });
        addView(emptyView);
        addView(errorView);
    }

    private static TextView createStateView(Context context, String text) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.parseColor("#999999"));
        view.setText(text);
        view.setVisibility(GONE);
        return view;
    }

    public void setOnReloadClickListener(View.OnClickListener listener) {
        reloadListener = listener;
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /** Shows the given state view alone, or with null every content child and no state view. */
    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = child == emptyView || child == errorView;
            boolean visible = stateView == null ? !isStateView : child == stateView;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
