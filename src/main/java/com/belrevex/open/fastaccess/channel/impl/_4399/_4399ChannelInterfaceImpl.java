/*
 * Connects the OperateCenter SDK to the ChannelInterface contract. The constructor parses the
 * extend info into _4399ChannelInfo, and applicationInit starts AccessSplashActivity for a result.
 * A RESULT_OK with SPLASH_REQUEST_CODE then runs initSdk, which configures and initializes
 * OperateCenter. login either validates a user saved by an account switch or opens the SDK login,
 * then forwards the validateSid outcome to loginCallback. pay checks the amount, saves callback
 * info, and the recharge happens in onSaveCallbackInfoSuccess. mOpeCenter stays null until initSdk
 * runs and again after onDestroy, so the login, pay, server and phone-binding calls rely on init
 * having finished first.
 */
package com.belrevex.open.fastaccess.channel.impl._4399;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.splash.AccessSplashActivity;

import java.util.Map;
import java.util.Random;

public class _4399ChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {
    /**
     * Parsed once in the constructor from the build package's extend info.
     */
    private _4399ChannelInfo channelInfo;

    private OperateCenter mOpeCenter;
    /**
     * Set by the account-switch callback and read once by the next login, which then clears it.
     */
    private User userInfo;
    private Context context;
    /**
     * The configuration orientation captured in onCreate, compared in onConfigurationChanged.
     */
    private int orientation;
    private static final int SPLASH_REQUEST_CODE = 11;

    public _4399ChannelInterfaceImpl(BuildPackageInfo info) {
        super(info);
        channelInfo = JSON.parseObject(info.getChannelInfo().getExtendInfo(), _4399ChannelInfo.class);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(context, requestCode, resultCode, paramIntent);
        Activity activity = (Activity) context;
        LogUtil.e("onActivityResult,Orientation:" + activity.getResources().getConfiguration().orientation + ",requestCode:" + requestCode + ",resultCode:" + resultCode);
        // A cancelled splash or a different request code leaves the SDK uninitialized, so
        // mOpeCenter stays null.
        if (requestCode == SPLASH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            initSdk(context);
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);
        Activity activity = (Activity) context;
        // When the new orientation differs from the one seen in onCreate, the activity's current
        // requested orientation is set again.
        if (newConfig.orientation != orientation) {
            activity.setRequestedOrientation(activity.getRequestedOrientation());
        }
        LogUtil.e("onConfigurationChanged,Orientation:" + activity.getResources().getConfiguration().orientation + ",newConfig:" + newConfig.orientation);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        Activity activity = (Activity) context;
        orientation = activity.getResources().getConfiguration().orientation;
        LogUtil.e("onCreate,Orientation:" + activity.getResources().getConfiguration().orientation);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        Activity activity = (Activity) context;
        LogUtil.e("onPause,Orientation:" + activity.getResources().getConfiguration().orientation);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        Activity activity = (Activity) context;
        LogUtil.e("onResume,Orientation:" + activity.getResources().getConfiguration().orientation);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        Activity activity = (Activity) context;
        LogUtil.e("onStop,Orientation:" + activity.getResources().getConfiguration().orientation);
    }


    @Override
    public void applicationInit(Context context) {
        // Stored for the bind-phone listeners, which show their toasts with this context.
        this.context = context;
        Activity activity = (Activity) context;
        LogUtil.e("applicationInit,Orientation:" + activity.getResources().getConfiguration().orientation);

        // The request code must match SPLASH_REQUEST_CODE for onActivityResult to start SDK init.
        Intent intent = new Intent(context, AccessSplashActivity.class);
        activity.startActivityForResult(intent, SPLASH_REQUEST_CODE);
    }

    private void initSdk(Context context) {
        mOpeCenter = OperateCenter.getInstance();
        // Uses landscape unless the channel info's landscape flag is false, in which case it uses
        // portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (!channelInfo.isLandscape()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        OperateCenterConfig mOpeConfig = new OperateCenterConfig.Builder(context).setGameKey(channelInfo.getAppKey())
                .setDebugEnabled(false).setOrientation(orientation).setSupportExcess(false)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .build();

        mOpeCenter.setConfig(mOpeConfig);
        // Init reports success whatever isLogin says. Both a logout and an account switch are
        // passed on as loginCallback.onLogout, and a switch also stores the new user for the next
        // login call.
        mOpeCenter.init(context, new OperateCenter.OnInitGloabListener() {

            @Override
            public void onInitFinished(boolean isLogin, final User userInfo) {
                initCallback.onInitSuccess("init success");
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter, final int reason) {
                Log.d("fastaccess", "注销帐号的回调 + onUserAccountLogout");
                loginCallback.onLogout("channel logout callback!");
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isSuccess, User userInfo) {
                _4399ChannelInterfaceImpl.this.userInfo = userInfo;
                Log.d("fastaccess", "Switch Account: " + userInfo.toString());
                loginCallback.onLogout("channel logout callback!");
            }

        });
    }

    @Override
    public void login(final Context context, Object customParam) {
        // A user saved by an account switch is validated without showing the SDK login, then
        // cleared so that only the next login uses it.
        if (userInfo != null) {
            validate(context, userInfo);
            userInfo = null;
        } else {
            mOpeCenter.login(context, new OperateCenter.OnLoginFinishedListener() {

                @Override
                public void onLoginFinished(boolean isLoginSuccessful, int resultCode, User userInfo) {
                    // Success is judged by mOpeCenter.isLogin() rather than isLoginSuccessful, and
                    // the current account is validated instead of the listener's user.
                    if (mOpeCenter.isLogin()) {
                        validate(context, mOpeCenter.getCurrentAccount());
                    }
                }
            });
            Log.d("fastaccess", "isLogin: " + mOpeCenter.isLogin());
        }
    }

    /**
     * Sets the inherited sessionId from the user's state and channelUid from its uid before
     * validateSid runs, then passes the outcome to loginCallback.
     */
    private void validate(final Context context, User userInfo) {
        sessionId = userInfo.getState();
        channelUid = userInfo.getUid();
        Log.i("fastaccess", "isLogin:" + mOpeCenter.isLogin());
        validateSid(context, new ILoginResponse() {
            @Override
            public void success(UserLoginResponse data) {
                loginCallback.onLoginSuccess(data);
            }

            @Override
            public void fail(String msg) {
                loginCallback.onLoginFailed(msg);
            }
        });
    }

    @Override
    public void pay(Context context, PayParams payParams, PayCallback payCallback) {
        // Amounts must be at least 100 and a multiple of 100: 300 passes, while 250 and 50 are
        // rejected. A rejected amount only shows a toast, and payCallback is never called.
        if (payParams.getAmount() < 100 || (payParams.getAmount() % 100 != 0)) {
            Toast.makeText(context, "支付金额必须大于等于100，并且是100的倍数", Toast.LENGTH_SHORT).show();
        } else {
            // 1 创建订单
            String orderId = "m4399_" + System.currentTimeMillis() + new Random().nextInt(100);
            // 2 保存交易信息
            this.payCallback = payCallback;
            // The order id is "m4399_" followed by the current milliseconds and a random number
            // from 0 to 99.
            saveCallbackInfo(context, orderId, payParams);
            // 3 onSaveCallbackInfoSuccess执行支付订单
        }

    }

    @Override
    protected void onSaveCallbackInfoSuccess(Context context, String orderId, PayParams params) {
        // Amount is divided by 100 for the SDK, e.g. 300 becomes 3. The result goes to the
        // inherited payCallback field, which pay sets to the callback passed to it.
        mOpeCenter.recharge(context, params.getAmount() / 100, orderId, params.getItemName(), new OperateCenter.OnRechargeFinishedListener() {

            @Override
            public void onRechargeFinished(boolean isPaySuccessful, int resultCode, String msg) {
                // 9000 counts as success, 9001 and 9002 as submitted or still processing, and any
                // other code as failure; each case calls payCallback once.
                if (resultCode == 9000) {
                    payCallback.onSuccess("充值成功");
                } else if (resultCode == 9001 || resultCode == 9002) {
                    Log.d("fastaccess", "resultCode:" + resultCode + ";msg=" + msg);
                    payCallback.onFail("订单已提交或处理中");
                } else {
                    Log.d("fastaccess", "充值失败! resultCode:" + resultCode + ",msg:" + msg + ", 状态信息：" + OperateCenter.getResultMsg(resultCode));
                    payCallback.onFail("充值失败");
                }
            }
        });
    }

    @Override
    public void exit(Context context, Object customParam, final ExitCallback exitCallback) {
        // If the SDK is not initialized, onCustomExit is called directly. If the SDK reports that
        // the player chose not to quit, no callback is made.
        if (mOpeCenter != null) {
            mOpeCenter.shouldQuitGame(context, new OperateCenter.OnQuitGameListener() {

                @Override
                public void onQuitGame(boolean isContinue) {
                    if (isContinue) {
                        if (null != exitCallback) {
                            exitCallback.onExitSuccess("exit success");
                        }
                    }
                }
            });
        } else {
            exitCallback.onCustomExit("");
        }
    }

    @Override
    public void logout(Context context, Object customParam) {
        // With the SDK up, loginCallback is not called here; only the onUserAccountLogout listener
        // set in initSdk calls it.
        if (mOpeCenter != null) {
            Log.d("fastaccess", "4399渠道触发的logout");
            mOpeCenter.logout();
        } else {
            Log.d("fastaccess", "mOpeCenter 对象为空 logout 的logout");
            loginCallback.onLogout(customParam);
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // After destroy, mOpeCenter is null, so exit and logout take their fallback paths.
        if (mOpeCenter != null) {
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }

    @Override
    protected void setUserExtData0(Context mContext, Map<String, String> params) {
        // Only ACTION "1" sets the server. If ZONE_ID is "12", the server is set to "12"; a
        // missing or non-numeric ZONE_ID leaves it at "0".
        String actionType = params.get("ACTION");
        if (actionType.equals("1")) {
            Integer areaId = 0;
            try {
                areaId = Integer.valueOf(params.get("ZONE_ID"));
            } catch (Exception e) {

            }
            mOpeCenter.setServer(String.valueOf(areaId));
        }
    }

    /**
     * Starts phone binding with the context stored in applicationInit and shows the result text as
     * a toast.
     */
    public void onBindPhoneClicked(View view) {

        mOpeCenter.bindPhone(context, new OperateCenter.OnPhoneBindResultListener() {

            @Override
            public void onPhoneBindResult(int resultCode, String resultInfo) {
                Log.v("fastaccess", "bindPhone resultCode=" + resultCode + ",msg=" + resultInfo);
                Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the phone binding state and shows the result text as a toast with the stored context.
     */
    public void onCheckBindPhoneClicked(View view) {
        mOpeCenter.checkBindPhoneState(new OperateCenter.OnCheckPhoneBindStateListener() {

            @Override
            public void onCheckPhoneBindState(int resultCode, String resultInfo) {
                Log.v("fastaccess", "check bindPhone resultCode=" + resultCode + ",msg=" + resultInfo);
                Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
