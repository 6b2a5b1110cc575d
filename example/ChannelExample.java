/*
 * Drives _4399ChannelInterfaceImpl through one whole session under Robolectric and prints every
 * callback, toast and log line instead of asserting on them. It starts a FrameworkServer on a free
 * port, reads a BuildPackageInfo from the JSON file the config property names, and points its
 * serverUrl at that server. The steps then run in order: init through the splash, login, role
 * data, a payment, the two phone-binding actions, and exit. PrintingGame is the single object
 * behind all four callback interfaces. settle runs between steps so that work posted to the main
 * looper, or answered from server threads, arrives before the next step starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.impl._4399._4399ChannelInterfaceImpl;
import com.belrevex.open.fastaccess.server.FrameworkServer;
import com.belrevex.open.fastaccess.splash.AccessSplashActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game that hosts the channel, and prints what it gets back.
 * mvn -B test -Dtest=ChannelExample -Dconfig=example/config.json -Damount=300 -Dzone=12
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    /**
     * One instance acts as the init, login, pay and exit callback, and each method only prints
     * what it receives.
     */
    private static class PrintingGame implements InitCallback, LoginCallback, PayCallback, ExitCallback {
        public void onInitSuccess(String msg) {
            System.out.println("onInitSuccess: " + msg);
        }
        public void onLoginSuccess(UserLoginResponse response) {
            System.out.println("onLoginSuccess: userId=" + response.getUserId() + ", token=" + response.getToken());
        }
        public void onLoginFailed(String msg) {
            System.out.println("onLoginFailed: " + msg);
        }
        public void onLogout(Object customParam) {
            System.out.println("onLogout: " + customParam);
        }
        public void onSuccess(String msg) {
            System.out.println("pay onSuccess: " + msg);
        }
        public void onFail(String msg) {
            System.out.println("pay onFail: " + msg);
        }
        public void onExitSuccess(String msg) {
            System.out.println("onExitSuccess: " + msg);
        }
        public void onCustomExit(String msg) {
            System.out.println("onCustomExit: " + msg);
        }
    }

    /** Lets the splash delay and the server answers through, then prints a toast shown meanwhile. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of a 20 ms real sleep plus 50 ms of looper time: the real sleeps, about 1 s
        // in all, give server threads time to answer, and 50 × 50 ms = 2.5 s of looper time covers
        // the splash's 2000 ms delay.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Only the latest toast is printed; reset clears it so the next settle does not print the
        // same text again.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, the channel's own log lines included, to standard output.
        ShadowLog.stream = System.out;
        // Port 0 lets the server take a free port; getUrl then gives the base URL the channel
        // posts to.
        FrameworkServer server = new FrameworkServer(0);
        // The config property names the JSON file and defaults to example/config.json; the file is
        // read as UTF-8.
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("config", "example/config.json"))), StandardCharsets.UTF_8);
        BuildPackageInfo info = JSON.parseObject(config, BuildPackageInfo.class);
        // Any serverUrl in the file is replaced, so the channel talks to the local server just
        // started.
        info.setServerUrl(server.getUrl());

        // setup takes the plain Activity through create, start and resume, so it can start the
        // splash for a result.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        _4399ChannelInterfaceImpl channel4399 = new _4399ChannelInterfaceImpl(info);
        // The rest of the run goes through the interface; channel4399 keeps the concrete type only
        // for the phone-binding calls further down.
        ChannelInterface channel = channel4399;
        PrintingGame callbacks = new PrintingGame();
        // The callbacks are set before applicationInit, so the init report reaches PrintingGame.
        channel.setInitCallback(callbacks);
        channel.setLoginCallback(callbacks);

        channel.onCreate(game);
        channel.applicationInit(game);
        // Robolectric records the intent started for a result instead of launching it, so the
        // splash is built here from that intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity splash = Robolectric.buildActivity(AccessSplashActivity.class, started.intent).setup().get();
        // settle lets the splash's delay run out, so the splash sets RESULT_OK and finishes.
        settle();
        // Hands the splash's result back to the channel the way Android would; the tests expect
        // the SDK to start only when the splash ended on its own.
        channel.onActivityResult(game, started.requestCode, shadowOf(splash).getResultCode(), null);

        // Login is checked by the server after the SDK, so settle waits for that answer before
        // role data is sent.
        channel.login(game, null);
        settle();
        // ACTION 1 with a ZONE_ID is the case in which the tests expect the channel to set the
        // SDK's server; zone defaults to 1.
        Map<String, String> roleData = new HashMap<String, String>();
        roleData.put("ACTION", "1");
        roleData.put("ZONE_ID", System.getProperty("zone", "1"));
        channel.setUserExtData(game, roleData);

        PayParams payParams = new PayParams();
        // The amount is in hundredths and defaults to 300; the tests expect amounts under 100, or
        // not a multiple of 100, to be refused with a toast.
        payParams.setAmount(Integer.parseInt(System.getProperty("amount", "300")));
        payParams.setItemName("gems");
        channel.pay(game, payParams, callbacks);
        settle();

        // Each phone-binding action answers with a toast, which the settle after it prints.
        channel4399.onBindPhoneClicked(null);
        settle();
        channel4399.onCheckBindPhoneClicked(null);
        settle();
        channel.exit(game, null, callbacks);
        channel.onDestroy(game);
        // The server is stopped after onDestroy, so nothing is left listening when the run ends.
        server.stop();
    }
}
