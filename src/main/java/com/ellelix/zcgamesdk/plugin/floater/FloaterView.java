/*
 * Draws the floating ball as a 45 dp image in its own window and turns touch input into dragging,
 * edge snapping and taps. Moving the finger moves the window and shows PluginFloater's hidden
 * target, which lights up while the ball overlaps it. On release the ball snaps to the nearest
 * screen edge, and 1.5 s later the image slides half past that edge and fades. A release without a
 * drag opens the user center when a token and a user id are stored, and otherwise starts login or
 * shows a toast. Dropping the ball on the target asks through DialogFloater whether to hide it.
 */
package com.ellelix.zcgamesdk.plugin.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didi.virtualapk.PluginManager;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.util.DensityUtil;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

@SuppressLint("ViewConstructor")
public class FloaterView extends FrameLayout {

    private static final String TAG = "FloaterView";

    // 吸边和回缩动画
    private ValueAnimator autoHalfAnim;
    /**
     * Rebuilt on each release by onTouchUp; onDown cancels both this animator and autoHalfAnim on
     * the next touch.
     */
    private ValueAnimator halfHideAnim;
    private boolean attached = false;
    /**
     * Finger travel in pixels that turns a gesture into a drag instead of a tap.
     */
    private int mDragThreshold = DensityUtil.dip2px(5);
    private int mFloaterSize = DensityUtil.dip2px(44);
    private PluginFloater mFloater;
    private WindowManager.LayoutParams mLayoutParams;
    private long mDownTimestamp;
    private int mDownX;
    private int mDownY;
    /**
     * How far the image slides past the edge when tucked: 26.5 dp of the 45 dp image.
     */
    private int mHalfWidth = DensityUtil.dip2px(26.5f);
    /**
     * Set once movement reaches mDragThreshold; read on release to tell a drag from a tap.
     */
    private boolean moved = false;
    /**
     * True when the snap moves along x (left or right edge), false for the top or bottom edge;
     * both animators' update listeners read it.
     */
    private boolean xZone = false;
    /**
     * Window position at touch down; finger offsets are added to it during the drag.
     */
    private float startX;
    private float startY;
    private WindowManager windowManager;
    private ImageView imageView;
    private View mBadgeView;

    @SuppressLint("InflateParams")
    FloaterView(@NonNull Context context, PluginFloater pluginFloater) {
        super(context);
        mFloater = pluginFloater;
        // These layout params are later mutated in place for dragging and snapping, then passed
        // back to updateViewLayout.
        mLayoutParams = FloaterUtil.createFloaterLayoutParams(pluginFloater);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(45),
                DensityUtil.dip2px(45));

        relativeLayout.setLayoutParams(lp);


        imageView = new ImageView(context);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(45),
                DensityUtil.dip2px(45));
        imageView.setLayoutParams(imgLp);
        imageView.setImageResource(R.drawable.sdk_suspension);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        relativeLayout.addView(imageView);

        addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs once when the ball is first attached: after 1.5 s it shifts only the image left by
     * mHalfWidth over 150 ms, leaving the window in place, then dims the image to 30% opacity.
     */
    private void autoHalfHide() {
        autoHalfAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        autoHalfAnim.setDuration(150);
        autoHalfAnim.setStartDelay(1500);
        autoHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offsetX = (int) animation.getAnimatedValue();
                imageView.setTranslationX(offsetX);
            }
        });
        autoHalfAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setAlpha(0.3f);
            }
        });
        autoHalfAnim.start();
    }

    @SuppressLint("InflateParams")
    private View createFloaterView(Context context) {
        return LayoutInflater.from(context).cloneInContext(
                PluginManager.getInstance(context).getLoadedPlugin("com.ellelix.zcgamesdk.plugin").getPluginContext()).inflate(R.layout.zc_floater,
                null);
    }

    /**
     * The window's screen position with a fixed mFloaterSize square, independent of the laid-out
     * 45 dp.
     */
    private Rect getLocationRect() {
        int[] loc = new int[2];
        this.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + mFloaterSize, loc[1] + mFloaterSize);
    }

    private boolean intersectWithHidden() {
        Rect hiddenRect = mFloater.getHiddenImageLocation();
        Rect floaterRect = getLocationRect();

        boolean intersects = false;
        // A target rect whose left or top is zero counts as no target, so no overlap is reported
        // until the target has a nonzero screen position.
        if (hiddenRect.left != 0 && hiddenRect.top != 0) {
            intersects = floaterRect.intersect(hiddenRect);
        }
        return intersects;
    }

    private void onDown() {
        // 停止动画，以免与拖动冲突
        if (halfHideAnim != null) {
            halfHideAnim.cancel();
            halfHideAnim = null;
        }
        if (autoHalfAnim != null) {
            autoHalfAnim.cancel();
            autoHalfAnim = null;
        }

        // Undoes any tuck or fade so the ball is fully visible inside its window while it is
        // dragged.
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        imageView.setAlpha(1f);
    }

    private void onMove(int x, int y) {
        // Called for every move event, including moves below the drag threshold;
        // FloaterHiddenView's attached flag keeps this to a single addView.
        mFloater.showHidden();
        if (intersectWithHidden()) {
            mFloater.activeHidden();
        } else {
            mFloater.inactiveHidden();
        }
        // x and y are absolute window positions: the down position plus the finger's offset.
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    private void onTouchUp() {
        // The target is removed on every release, whether or not the ball was dropped on it.
        mFloater.hideHidden();

        if (intersectWithHidden()) {
            Logger.d(TAG, "onTouchUp: 隐藏悬浮球");
            final Activity activity = ZCProxy.activity;
            // With no stored game activity, a drop on the target only snaps the ball to an edge.
            if (activity != null) {
                Logger.d(TAG, "onTouchUp: find game act.");
                DialogFloater dialog = DialogFloater.getInstance();
                dialog.setOnHideListener(new DialogFloater.OnHideListener() {
                    @Override
                    public void onHide() {
                        // Confirming toggles the floater off through ZCProxy and also hides the
                        // image.
                        ZCProxy.floaterToggle();
                        imageView.setVisibility(GONE);
                    }
                });
                dialog.showDialog(activity);
            }
        }

        // Distances from the ball to each screen edge. Example: a 1080x1920 screen, ball size 132,
        // left 100 and top 900 give right 848 and bottom 888; left is smallest, so x animates to 0
        // and the tuck goes to -mHalfWidth.
        int left = mLayoutParams.x;
        int top = mLayoutParams.y;
        int right = mFloater.mScreenWidth - left - mFloaterSize;
        int bottom = mFloater.mScreenHeight - top - mFloaterSize;
        // 实际需要执行的吸边动画
        ValueAnimator animator;
        // Defaults to the x axis; only the top and bottom branches switch to y.
        xZone = true;
        // The comparisons are strict, so ties between edges fall through to the final branch,
        // which snaps left.
        if (left < top && left < right && left < bottom) {
            // 靠左
            animator = ValueAnimator.ofInt(left, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (right < left && right < top && right < bottom) {
            // 靠右
            animator = ValueAnimator.ofInt(left, mFloater.mScreenWidth - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);
        } else if (top < left && top < right && top < bottom) {
            // 靠上
            xZone = false;
            animator = ValueAnimator.ofInt(top, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (bottom < left && bottom < right && bottom < top) {
            // 靠下
            xZone = false;
            // The animation starts from the window's current y and ends where the ball's lower
            // edge meets the screen's bottom.
            animator = ValueAnimator.ofInt(top, mFloater.mScreenHeight - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);
        } else {
            // 其他，默认靠左
            animator = ValueAnimator.ofInt(left, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        }
        // A 200 ms eased slide that writes x or y, depending on xZone, into the layout params on
        // each frame.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                if (xZone) {
                    mLayoutParams.x = val;
                } else {
                    mLayoutParams.y = val;
                }
                // windowManager is cleared on detach, so a snap still running after detach stops
                // touching the window.
                if (windowManager != null)
                    windowManager.updateViewLayout(FloaterView.this, mLayoutParams);
            }
        });
        animator.start();

        // Same timing as autoHalfHide. The direction set above is negative toward the left or top
        // edge and positive toward the right or bottom edge.
        halfHideAnim.setDuration(150);
        halfHideAnim.setStartDelay(1500);
        halfHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                if (xZone) {
                    imageView.setTranslationX(val);
                } else {
                    imageView.setTranslationY(val);
                }
            }
        });
        halfHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setAlpha(0.3f);
            }
        });
        halfHideAnim.start();
    }

    /**
     * Only the first call adds the window and starts the initial tuck.
     */
    void attachToWindow(WindowManager wm) {
        if (!attached) {
            windowManager = wm;
            wm.addView(this, mLayoutParams);
            attached = true;
            autoHalfHide();
        }
    }

    void detachFromWindow(WindowManager wm) {
        if (attached) {
            wm.removeView(this);
            attached = false;
        }
        // Cleared even when the view was not attached, so pending animator updates skip layout
        // calls.
        windowManager = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Always true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                onDown();
                mDownTimestamp = System.currentTimeMillis();
                // Raw coordinates are screen-relative, so the offsets stay valid while the window
                // itself moves under the finger.
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                startX = mLayoutParams.x;
                startY = mLayoutParams.y;
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture goes through the same release path as ACTION_UP.
            case MotionEvent.ACTION_UP:
                onTouchUp();
                // A drag ends here, skipping the tap action and the super.onTouchEvent call below.
                if (moved) {
                    return handled;
                }
                // 首先判断是否已经通过鉴权，这样才能标识是否为登陆成功后的操作
                if (!TextUtils.isEmpty(UserInfo.getToken(ConfigUtil.ins(getContext())))
                        && !TextUtils.isEmpty(UserInfo.getInstance().getId())) {
                    // The user center activity is named by class string and started from the
                    // stored game activity in a new task.
                    Intent intent = new Intent();
                    intent.setClassName(ZCProxy.activity,
                            "com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ZCProxy.activity.startActivity(intent);
                } else {
                    // Login is started only when an SDK event receiver is registered; otherwise
                    // the user just sees a toast.
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.startLogin(Util.getFragmentActivity(getContext()));
                    } else {
                        ToastView.makeText(getContext(), "请先登录");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX() - mDownX;
                float moveY = event.getRawY() - mDownY;
                // Example: at density 3 the threshold is 15 px, so a 10 px wobble still moves the
                // window but the release counts as a tap.
                if (Math.abs(event.getRawX() - mDownX) >= mDragThreshold || Math.abs(event.getRawY() - mDownY) >= mDragThreshold) {
                    moved = true;
                }
                onMove((int) (moveX + startX), (int) (moveY + startY));
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return handled;
    }
}
