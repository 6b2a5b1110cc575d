/*
 * Gives every channel its shared plumbing: it keeps the game's init and login callbacks, leaves
 * each lifecycle hook empty for subclasses to override, and talks to the framework server.
 * validateSid sends whatever sessionId and channelUid hold at that moment, so a subclass sets them
 * before calling it. saveCallbackInfo posts the order, and only when the server answers does it
 * call onSaveCallbackInfoSuccess so the subclass can take payment. Both server calls go through
 * postToServer. It posts on a new thread and hands the body back on the main looper, with null
 * meaning the request failed.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.arcsoft.hpay100.net.HttpClientUtil;
import com.arcsoft.hpay100.net.HttpResult;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The framework's part of every channel: the game's callbacks, empty lifecycle hooks, and the
 * calls to the framework server (login validation, order records).
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {
    /**
     * Only its serverUrl is read, and the path is appended with no separator, so a base without a
     * trailing slash would run into the path.
     */
    private BuildPackageInfo info;
    /**
     * Bound to the main looper, so server answers reach the callbacks on the main thread whichever
     * thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected String sessionId;
    protected String channelUid;
    protected InitCallback initCallback;
    protected LoginCallback loginCallback;
    /**
     * Nothing in this class assigns it, yet a refused order is reported through it, so a subclass
     * assigns it before calling saveCallbackInfo.
     */
    protected PayCallback payCallback;

    public AbstractChannelInterfaceImpl(BuildPackageInfo info) {
        this.info = info;
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent paramIntent) {
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void setUserExtData(Context context, Map<String, String> params) {
        setUserExtData0(context, params);
    }

    protected abstract void setUserExtData0(Context context, Map<String, String> params);

    /**
     * Called on the main thread once the server has recorded the order: the channel pays it.
     */
    protected abstract void onSaveCallbackInfoSuccess(Context context, String orderId, PayParams params);

    /**
     * Asks the server to validate sessionId and channelUid.
     */
    protected void validateSid(Context context, final ILoginResponse response) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("sessionId", sessionId);
        form.put("channelUid", channelUid);
        postToServer(context, "login", form, new ServerAnswer() {
            @Override
            public void onAnswer(String body) {
                // A null body covers both a refusal and an IOException, so the game gets one
                // message for either.
                if (body == null) {
                    response.fail("login validation failed");
                } else {
                    // The body is parsed as JSON into UserLoginResponse; the tests expect the user
                    // id u1 from the local server.
                    response.success(JSON.parseObject(body, UserLoginResponse.class));
                }
            }
        });
    }

    /**
     * Records the order on the server, then calls onSaveCallbackInfoSuccess; a refused order goes
     * to payCallback.onFail.
     */
    protected void saveCallbackInfo(final Context context, final String orderId, final PayParams params) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("orderId", orderId);
        // The amount goes as its decimal string in hundredths, so 300 is sent as 300.
        form.put("amount", String.valueOf(params.getAmount()));
        form.put("itemName", params.getItemName());
        form.put("channelUid", channelUid);
        postToServer(context, "order", form, new ServerAnswer() {
            @Override
            public void onAnswer(String body) {
                // A refused order never reaches onSaveCallbackInfoSuccess, so the channel never
                // starts a payment for it.
                if (body == null) {
                    payCallback.onFail("order not saved");
                } else {
                    onSaveCallbackInfoSuccess(context, orderId, params);
                }
            }
        });
    }

    private interface ServerAnswer {
        /**
         * @param body the response body, or null when the server refused or could not be reached
         */
        void onAnswer(String body);
    }

    /**
     * Posts off the main thread, since a phone forbids network calls on it, and answers on it.
     */
    private void postToServer(final Context context, final String path, final Map<String, String> form, final ServerAnswer answer) {
        // Each call gets its own thread with no queue, so two quick calls may answer in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    // The tests show that statuses other than 200, 301 and 302 give null here, and
                    // the body then stays null.
                    HttpResult result = HttpClientUtil.post(context, info.getServerUrl() + path, null, form, "UTF-8");
                    if (result != null) {
                        // The whole body is read as UTF-8 on this thread, so the main thread never
                        // waits on the network.
                        body = EntityUtils.toString(result.getEntity(), "UTF-8");
                    }
                } catch (IOException e) {
                    // Only IOException is caught, and the answer still goes out, with a null body.
                    LogUtil.e(path + " failed: " + e);
                }
                // Copied into a final local so the inner Runnable can capture it.
                final String answerBody = body;
                // Posting through mainHandler puts every onAnswer, and every game callback it
                // reaches, on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(answerBody);
                    }
                });
            }
        }).start();
    }
}
