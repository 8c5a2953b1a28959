package com.ellelix.zcgamesdk.plugin.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.floater.ZCFloater;

/**
 * Manages the floater's lifecycle as one shared instance implementing ZCFloater. show uses the
 * activity's window manager: it caches the screen size used for edge snapping, attaches the ball,
 * prepares the hidden target without attaching it, and registers an accelerometer listener. During
 * a drag, FloaterView calls the package-private methods to show, highlight, dim and remove the
 * target. hide detaches both views and drops them, so toggle uses a null mFloaterView to choose
 * between showing and hiding; removed also unregisters the sensor. Flipping the phone face down
 * and back up toggles the ball.
 */
public class PluginFloater implements ZCFloater {

    private static final String TAG = "PluginFloater";

    /**
     * Created on the first newInstance call and returned by every later call.
     */
    private static PluginFloater pluginFloater;

    /**
     * Screen size in pixels, read in show; FloaterView reads these fields directly when snapping
     * to an edge.
     */
    int mScreenWidth;
    int mScreenHeight;

    private FloaterView mFloaterView;
    private FloaterHiddenView mFloaterHiddenView;

    private WindowManager wm;


    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean mFlipPhone = false;

    private void computeScreenSize() {
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
    }


    public static PluginFloater newInstance() {
        if (pluginFloater == null) {
            pluginFloater = new PluginFloater();
        }
        return pluginFloater;
    }

    /**
     * 激活隐藏组件
     */
    void activeHidden() {
        // Assumes show has run, because mFloaterHiddenView is dereferenced without a null check.
        mFloaterHiddenView.active();
    }

    /**
     * 获得隐藏组件的矩形范围
     */
    Rect getHiddenImageLocation() {
        return mFloaterHiddenView.getLocationRect();
    }

    @Override
    public void hide() {
        // wm is null before show and after hide, so calling hide twice does nothing the second
        // time.
        if (mFloaterView != null && wm != null) {
            mFloaterView.detachFromWindow(wm);
        }
        if (mFloaterHiddenView != null && wm != null) {
            mFloaterHiddenView.detachFromWindow(wm);
        }
        mFloaterView = null;
        mFloaterHiddenView = null;
        wm = null;
    }

    /**
     * 隐藏隐藏组件
     */
    void hideHidden() {
        if (mFloaterHiddenView != null && wm != null) {
            mFloaterHiddenView.detachFromWindow(wm);
        }
    }

    /**
     * 非激活隐藏组件
     */
    void inactiveHidden() {
        mFloaterHiddenView.inactive();
    }
    /**
     * APP进入后台时
     */
    @Override
    public void onPause() {
        // Does nothing before show sets mSensorManager or after removed clears it; onResume
        // re-registers the sensor that show looked up.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * 从后台回到前台时
     */
    @Override
    public void onResume() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorEventListener, mSensor,SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void removed() {
        hide();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
        mSensorManager = null;
    }

    @Override
    public void show(@NonNull Activity activity) {
        // The application context is stored for plugin code, not the activity itself.
        PluginApi.context = activity.getApplicationContext();
        wm = activity.getWindowManager();
        computeScreenSize();

        // The ball is attached right away, while the hidden target is only built here; showHidden
        // attaches it once a drag begins.
        mFloaterView = new FloaterView(activity, this);
        mFloaterView.attachToWindow(wm);

        mFloaterHiddenView = new FloaterHiddenView(activity, this);


        // Every show call registers the listener again with the same listener object.
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }


    }

    /**
     * 展示隐藏组件
     */
    void showHidden() {
        if (mFloaterHiddenView != null && wm != null) {
            mFloaterHiddenView.attachToWindow(wm);
        }
    }


    @Override
    public void toggle() {
        // show uses ZCProxy.activity, so toggling the floater back on needs that activity to be
        // set.
        if (mFloaterView != null) {
            hide();
        } else {
            show(ZCProxy.activity);
        }
    }

    /**
     * 监听翻转手机
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Z-axis acceleration compared with standard gravity (SensorManager.GRAVITY_EARTH). A face-down
            // reading arms the flag. The next face-up reading toggles once and clears it. Readings
            // in between change nothing.
            float value = event.values[2];
            if (value > SensorManager.GRAVITY_EARTH) {
                // 屏幕朝上：翻回后切换悬浮球
                if (mFlipPhone) {
                    mFlipPhone = false;
                    // Flipping toggles through the same show and hide path as toggle, so a flip
                    // can bring the ball back after it was hidden.
                    toggle();
                }
            } else if (value < -SensorManager.GRAVITY_EARTH) {
                // 屏幕朝下
                mFlipPhone = true;
            }


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
