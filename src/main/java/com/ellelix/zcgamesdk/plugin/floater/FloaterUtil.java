/*
 * Builds the WindowManager layout parameters for two non-focusable application windows of a
 * PluginFloater: a 44dp square button at the left edge near mid-screen, and a full-width 80dp
 * strip at the bottom. Both set the floater's hidden no-move-animation private flag through
 * reflection.
 */
package com.ellelix.zcgamesdk.plugin.floater;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.plugin.util.DensityUtil;

import java.lang.reflect.Field;

public class FloaterUtil {

    static WindowManager.LayoutParams createFloaterLayoutParams(PluginFloater floater) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // 浮窗不可聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = 0;
        // Centres the button vertically, e.g. a 1920px screen height where dip2px(26.5F) gives 53
        // puts the top at 960 - 53 = 907.
        layoutParams.y = floater.mScreenHeight / 2 - DensityUtil.dip2px(26.5F);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = DensityUtil.dip2px(44);
        layoutParams.height = DensityUtil.dip2px(44);

        hookParams(layoutParams);

        return layoutParams;
    }

    static WindowManager.LayoutParams createHiddenLayoutParams(PluginFloater floater) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // 浮窗不可聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // With x and y both 0 and width set to the screen width, the strip fills the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = floater.mScreenWidth;
        layoutParams.height = DensityUtil.dip2px(80);

        hookParams(layoutParams);

        return layoutParams;
    }

    /**
     * 设置隐藏窗口化拉伸动画
     */
    private static void hookParams(WindowManager.LayoutParams params) {
        try {
            // These fields are reached by reflection, not referenced directly. Any failure is only
            // printed, leaving the params with their public flags alone.
            Class clz = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsField = clz.getField("privateFlags");
            Field field = clz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int oriFlag = privateFlagsField.getInt(params);
            int flag = field.getInt(params);
            // OR keeps any private flags already set.
            privateFlagsField.setInt(params, (oriFlag | flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
