/*
 * Drives _4399ChannelInterfaceImpl against a FrameworkServer on a free port and a plain
 * Robolectric Activity, with OperateCenter from cn.m4399.operate as the SDK behind it. Game
 * records each callback as a prefixed string in events, so the tests assert on the order and text
 * of what the game was told. init repeats the splash round trip a device would make. awaitEvents
 * idles the main looper until answers from server threads have posted their callbacks. A channel
 * built on the server URL plus refused/ gets refused answers, which is how the tests reach the
 * failure paths.
 */
package com.belrevex.open.fastaccess.channel.impl._4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.server.FrameworkServer;
import com.belrevex.open.fastaccess.splash.AccessSplashActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class _4399ChannelInterfaceImplTest {
    /**
     * The toast text the channel shows for an amount it refuses, compared verbatim.
     */
    private static final String AMOUNT_TOAST = "支付金额必须大于等于100，并且是100的倍数";

    private FrameworkServer server;
    private Activity game;
    private ChannelInterface channel;
    /**
     * Shared by every callback; its size is what awaitEvents waits on.
     */
    private List<String> events = new ArrayList<String>();
    private Game callbacks = new Game();

    /** The game's callbacks, recording what they get. */
    private class Game implements InitCallback, LoginCallback, PayCallback, ExitCallback {
        public void onInitSuccess(String msg) {
            events.add("init:" + msg);
        }
        public void onLoginSuccess(UserLoginResponse response) {
            events.add("login:" + response.getUserId());
        }
        public void onLoginFailed(String msg) {
            events.add("loginFailed:" + msg);
        }
        public void onLogout(Object customParam) {
            events.add("logout:" + customParam);
        }
        public void onSuccess(String msg) {
            events.add("paid:" + msg);
        }
        public void onFail(String msg) {
            events.add("payFailed:" + msg);
        }
        public void onExitSuccess(String msg) {
            events.add("exit:" + msg);
        }
        public void onCustomExit(String msg) {
            events.add("customExit:" + msg);
        }
    }

    @Before
    public void setUp() throws IOException {
        // Each test gets a new server and Activity, and port 0 gives a free port.
        server = new FrameworkServer(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel = newChannel(server.getUrl());
    }

    @After
    public void tearDown() {
        // onDestroy runs before the server stops; lifecycleLogsAndDestroyEndsTheSdk shows it also
        // clears OperateCenter's config.
        channel.onDestroy(game);
        server.stop();
    }

    private ChannelInterface newChannel(String serverUrl) {
        ChannelInfo channelInfo = new ChannelInfo();
        // appKey becomes the SDK's game key, and landscape true gives orientation 0, as
        // initStartsTheSdkAfterTheSplash checks.
        channelInfo.setExtendInfo("{\"appKey\":\"key-1\",\"landscape\":true}");
        BuildPackageInfo info = new BuildPackageInfo();
        info.setChannelInfo(channelInfo);
        info.setServerUrl(serverUrl);
        ChannelInterface created = new _4399ChannelInterfaceImpl(info);
        // The callbacks are set here, before any init, so the init report is always recorded.
        created.setInitCallback(callbacks);
        created.setLoginCallback(callbacks);
        return created;
    }

    /** applicationInit as on a phone: the splash runs to its end and its result is forwarded. */
    private void init(boolean splashEnds) {
        channel.applicationInit(game);
        // Robolectric records the started intent instead of launching it, so the splash is built
        // from it by hand.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity splash = Robolectric.buildActivity(AccessSplashActivity.class, started.intent).setup().get();
        if (splashEnds) {
            // Two seconds of looper time cover SPLASH_MILLIS, so the splash sets RESULT_OK and
            // finishes; with false it never gets that far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(splash.isFinishing());
        }
        // The code forwarded is whatever the splash has set, so the false case passes Android's
        // default RESULT_CANCELED.
        channel.onActivityResult(game, started.requestCode, shadowOf(splash).getResultCode(), null);
    }

    /** Lets the server calls answer on the main thread. */
    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 500 × 10 ms, about five seconds, idling the main looper each time so that
        // posted answers run, and stops early once count events have arrived.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting the exact count also catches extra callbacks, and the failure message lists
        // the events.
        assertEquals(events.toString(), count, events.size());
    }

    private PayParams payParams(int amount) {
        PayParams params = new PayParams();
        params.setAmount(amount);
        params.setItemName("gems");
        return params;
    }

    @Test
    public void initStartsTheSdkAfterTheSplash() {
        init(true);
        // Only the init report arrives, and the SDK config comes from the extendInfo JSON.
        assertEquals(Arrays.asList("init:init success"), events);
        assertEquals("key-1", OperateCenter.getInstance().getConfig().getGameKey());
        assertEquals(0, OperateCenter.getInstance().getConfig().getOrientation());
    }

    @Test
    public void otherSplashResultLeavesTheSdkUninitialised() {
        init(false);
        // With the splash not ended, exit reports onCustomExit with an empty message, which is
        // what the game sees when the SDK never started.
        channel.exit(game, null, callbacks);
        assertEquals(Arrays.asList("customExit:"), events);
    }

    @Test
    public void loginIsValidatedByTheServer() throws InterruptedException {
        init(true);
        channel.login(game, null);
        // Two events: init, then the login the server answered, with user id u1.
        awaitEvents(2);
        assertEquals("login:u1", events.get(1));
    }

    @Test
    public void loginRefusedByTheServerFails() throws InterruptedException {
        // Replaces the setUp channel with one on the refused/ base, so validation gets no body.
        channel = newChannel(server.getUrl() + "refused/");
        init(true);
        channel.login(game, null);
        awaitEvents(2);
        assertEquals("loginFailed:login validation failed", events.get(1));
    }

    @Test
    public void switchedAccountLogsOutAndIsValidatedByTheNextLogin() throws InterruptedException {
        init(true);
        // The next line reads events without waiting, so the channel's logout callback must fire
        // during switchAccount itself.
        OperateCenter.getInstance().switchAccount();
        User switched = OperateCenter.getInstance().getCurrentAccount();
        assertEquals("logout:channel logout callback!", events.get(1));
        channel.login(game, null);
        // The next login is validated by the server like the first, and the SDK keeps the switched
        // account.
        awaitEvents(3);
        assertEquals("login:u1", events.get(2));
        assertSame(switched, OperateCenter.getInstance().getCurrentAccount());
    }

    @Test
    public void payReportsEachRechargeResult() throws InterruptedException {
        init(true);
        // With no result code set yet, the first recharge is expected to fail.
        channel.pay(game, payParams(300), callbacks);
        awaitEvents(2);
        assertEquals("payFailed:充值失败", events.get(1));
        // Each code set on OperateCenter is paired with the game message at the same index: 9000
        // pays, and 9001 fails with a message of its own.
        int[] codes = {9000, 9001};
        String[] results = {"paid:充值成功", "payFailed:订单已提交或处理中"};
        for (int i = 0; i < codes.length; i++) {
            OperateCenter.getInstance().setRechargeResultCode(codes[i]);
            channel.pay(game, payParams(300), callbacks);
            // Each round adds one event, so the wait is for 3 and then 4.
            awaitEvents(3 + i);
            assertEquals(results[i], events.get(2 + i));
        }
    }

    @Test
    public void payRejectsAmountsThatAreNotWholeHundreds() throws InterruptedException {
        init(true);
        // 250 is not a multiple of 100 and 50 is under 100, so both draw the toast.
        for (int amount : new int[] {250, 50}) {
            ShadowToast.reset();
            channel.pay(game, payParams(amount), callbacks);
            assertEquals(AMOUNT_TOAST, ShadowToast.getTextOfLatestToast());
        }
        // Gives any server thread time to answer; only the init event remaining shows neither
        // amount reached the server or the game.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void payFailsWhenTheServerRefusesTheOrder() throws InterruptedException {
        channel = newChannel(server.getUrl() + "refused/");
        init(true);
        // 9000 would count as paid, so the failure seen can only come from the refused order.
        OperateCenter.getInstance().setRechargeResultCode(9000);
        channel.pay(game, payParams(300), callbacks);
        awaitEvents(2);
        assertEquals("payFailed:order not saved", events.get(1));
    }

    @Test
    public void exitAsksTheSdk() {
        init(true);
        channel.exit(game, null, callbacks);
        // After init, exit goes through the SDK and reports onExitSuccess.
        assertEquals("exit:exit success", events.get(1));
    }

    @Test
    public void logoutGoesThroughTheSdkOrStraightToTheGame() {
        // Before init, logout goes straight to the game with its parameter; after init the SDK
        // answers with its own message and the parameter is dropped.
        channel.logout(game, "before init");
        init(true);
        channel.logout(game, "ignored");
        assertEquals(Arrays.asList("logout:before init", "init:init success", "logout:channel logout callback!"), events);
    }

    @Test
    public void roleDataSetsTheServerOnlyForActionOne() {
        init(true);
        Map<String, String> data = new HashMap<String, String>();
        data.put("ACTION", "1");
        data.put("ZONE_ID", "12");
        channel.setUserExtData(game, data);
        // For ACTION 1, ZONE_ID becomes the SDK's server.
        assertEquals("12", OperateCenter.getInstance().getServer());
        data.put("ZONE_ID", "zone");
        channel.setUserExtData(game, data);
        // A ZONE_ID that is not a number gives 0 instead of failing, and ACTION 2 then leaves it
        // at 0, not 7.
        assertEquals("0", OperateCenter.getInstance().getServer());
        data.put("ACTION", "2");
        data.put("ZONE_ID", "7");
        channel.setUserExtData(game, data);
        assertEquals("0", OperateCenter.getInstance().getServer());
    }

    @Test
    public void phoneBindingToastsTheSdkAnswer() {
        init(true);
        _4399ChannelInterfaceImpl channel4399 = (_4399ChannelInterfaceImpl) channel;
        // The SDK keeps the binding state between calls: unbound, then bound by
        // onBindPhoneClicked, then reported as bound.
        channel4399.onCheckBindPhoneClicked(null);
        assertEquals("phone is not bound", ShadowToast.getTextOfLatestToast());
        channel4399.onBindPhoneClicked(null);
        assertEquals("phone bound", ShadowToast.getTextOfLatestToast());
        channel4399.onCheckBindPhoneClicked(null);
        assertEquals("phone is bound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleLogsAndDestroyEndsTheSdk() {
        // Before init, each lifecycle call is expected to write one fastaccess log line whose text
        // up to the first comma is the method name.
        channel.onCreate(game);
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        channel.onConfigurationChanged(game, landscape);
        channel.onPause(game);
        channel.onResume(game);
        channel.onStop(game);
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fastaccess")) {
            logged.add(item.msg.substring(0, item.msg.indexOf(',')));
        }
        assertEquals(Arrays.asList("onCreate", "onConfigurationChanged", "onPause", "onResume", "onStop"), logged);
        init(true);
        channel.onDestroy(game);
        // After onDestroy the config is gone, and a later exit gets onCustomExit just as if init
        // had never run.
        assertNull(OperateCenter.getInstance().getConfig());
        channel.exit(game, null, callbacks);
        assertEquals("customExit:", events.get(1));
    }
}
