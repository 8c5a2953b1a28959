/*
 * Builds the drop target shown while the floating ball is dragged: an 80 dp strip holding an icon
 * and a hint label, added to the window manager with layout params from FloaterUtil. PluginFloater
 * attaches and detaches it and switches its icon between the idle and active images. FloaterView
 * compares its own screen rect with getLocationRect to decide whether a drop should offer to hide
 * the ball. The attached flag turns repeated attach or detach calls into no-ops, which matters
 * because attach is requested on every move event of a drag.
 */
package com.ellelix.zcgamesdk.plugin.floater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.util.DensityUtil;

public class FloaterHiddenView extends LinearLayout {
    private WindowManager.LayoutParams mLayoutParams;

    private boolean attached = false;

    private ImageView mHiddenImageView;

    /**
     * Side length in pixels of the square hit area returned by getLocationRect, measured from the
     * icon's top-left corner.
     */
    private int mHiddenImageSize = DensityUtil.dip2px(44);

    private WindowManager windowManager;
    private PluginFloater floater;

    FloaterHiddenView(@NonNull Context context, PluginFloater pluginFloater) {
        super(context);

        floater = pluginFloater;
        mLayoutParams = FloaterUtil.createHiddenLayoutParams(pluginFloater);

        // The inner vertical container centres the icon above the label on the strip's background
        // shape.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(80)
        );
        container.setLayoutParams(lp);
        container.setBackgroundResource(R.drawable.zc_shape_bg_floater_hidden);
        container.setGravity(Gravity.CENTER);

        mHiddenImageView = new ImageView(context);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(42),
                DensityUtil.dip2px(42)
        );
        mHiddenImageView.setLayoutParams(imgLp);
        // 隐藏组件置灰
        mHiddenImageView.setImageResource(R.drawable.sdk_hide_1);

        container.addView(mHiddenImageView);

        TextView textView = new TextView(context);
        textView.setText("移动到此处隐藏");
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(15);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLp.topMargin = DensityUtil.dip2px(6);
        textView.setLayoutParams(textLp);

        container.addView(textView);
        addView(container);
    }

    @SuppressLint("InflateParams")
    private View createFloaterView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.zc_floater_hidden,
                this, true);
    }

    /**
     * Shows the highlighted icon while the dragged ball overlaps the target; inactive restores the
     * idle icon set in the constructor.
     */
    void active() {
        mHiddenImageView.setImageResource(R.drawable.sdk_hide_2);
    }

    /**
     * FloaterView asks for attachment on every move event, so the flag ensures the view is added
     * only once per drag; adding an already added view makes WindowManager throw.
     */
    void attachToWindow(WindowManager wm) {
        if (!attached) {
            windowManager = wm;
            wm.addView(this, mLayoutParams);
            attached = true;
        }
    }

    /**
     * Mirrors attachToWindow: removal happens only while attached, so the detach on every touch
     * release is harmless when no drag occurred.
     */
    void detachFromWindow(WindowManager wm) {
        if (attached) {
            windowManager = null;
            wm.removeView(this);
            attached = false;
        }
    }

    /**
     * Example: an icon at screen (500, 1800) with a 132 px hit size gives Rect(500, 1800, 632,
     * 1932).
     */
    Rect getLocationRect() {
        int[] loc = new int[2];
        mHiddenImageView.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + mHiddenImageSize, loc[1] + mHiddenImageSize);
    }

    void inactive() {
        mHiddenImageView.setImageResource(R.drawable.sdk_hide_1);
    }
}
