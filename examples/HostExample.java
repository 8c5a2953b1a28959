/*
 * Drives the plug-in end to end inside a Robolectric test. It starts an SdkServer, publishes the
 * URL it returns as the zcsdk.api.url system property, and fills ZCProxy's static fields with a
 * built activity, the server's game id and key, and a printing event receiver. It then stores the
 * token and runs the login-success path. Next it finds the FloaterView among the views held by the
 * game's window manager, taps it and builds the UserCenterActivity from the intent that tap
 * started. Finally it drains the main looper and prints the center's texts before shutting the
 * server down.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCEventReceiver;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.plugin.floater.FloaterView;
import com.ellelix.zcgamesdk.plugin.floater.PluginFloater;
import com.ellelix.zcgamesdk.plugin.module.center.UserCenterActivity;
import com.ellelix.zcgamesdk.server.SdkServer;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game app hosting the plug-in, run under Robolectric against the SDK server's stand-in: it sets
 * what the game sets, stores the token its login would store, shows the floating ball, taps it and
 * prints what the user center shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer("1001", "example-game-key");
        System.setProperty("zcsdk.api.url", server.start(0));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZCProxy.activity = game;
        ZCProxy.mGameId = server.gameId;
        ZCProxy.mGameKey = server.gameKey;
        ZCProxy.zcsdkEventReceiver = new ZCEventReceiver() {
            public void onZCLoginSuccess(SubAccount account) { System.out.println("event: login " + account.getName()); }
            public void onZCPaySuccess() { System.out.println("event: pay success"); }
            public void onZCPayFailed(String msg) { System.out.println("event: pay failed " + msg); }
            public void onZCPayCancel() { System.out.println("event: pay cancelled"); }
        };

        // What the game's login leaves behind: the token, the user, the floating ball.
        UserInfo.setToken(ConfigUtil.ins(game), server.token);
        // The floater is registered before loginSuccess, and the search below expects a
        // FloaterView attached to the game's window manager once both calls have run.
        ZCProxy.registerFloaterImpl(PluginFloater.newInstance());
        ZCProxy.loginSuccess();
        // execute() runs the request synchronously on the test thread; body() is null when the
        // response is not successful.
        UserInfo.getInstance().setUserinfo(PluginApi.service().getUserinfo().execute().body());

        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        View ball = null;
        // Robolectric's shadow window manager lists every view added to it; if several
        // FloaterViews are present, the last one found is kept.
        for (View view : windows.getViews()) {
            if (view instanceof FloaterView) ball = view;
        }
        if (ball == null) throw new IllegalStateException("the floating ball is not shown");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, sharing the down time and 50 ms apart, are
        // dispatched straight to the ball as a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The shadow activity records started intents instead of launching them;
        // getNextStartedActivity takes the next recorded one, or null if there is none.
        Intent opened = shadowOf(game).getNextStartedActivity();
        if (opened == null) throw new IllegalStateException("the ball's tap started no screen");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, opened).setup().get();
        // Fifty rounds of idling the main looper with 10 ms sleeps give work finished on other
        // threads about half a second to post its results to the main thread before the views are
        // read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = center.getWindow().getDecorView();
        for (int id : new int[] {R.id.pluginCenterTitle, R.id.userAccount, R.id.userMobile, R.id.userBalance, R.id.haveIdentity}) {
            System.out.println(((TextView) root.findViewById(id)).getText());
        }
        StringBuilder labels = new StringBuilder("功能：");
        collectLabels(root, labels);
        System.out.println(labels);
        server.shutdown();
    }

    /**
     * Depth-first walk that appends the text of every non-empty view with id R.id.label, each
     * after a space; such views are cast to TextView.
     */
    private static void collectLabels(View view, StringBuilder out) {
        if (view.getId() == R.id.label && ((TextView) view).length() > 0) {
            out.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
