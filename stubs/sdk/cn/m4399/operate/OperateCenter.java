// Stand-in for the 4399 operate SDK (sign-in and billing): no UI, no network, nothing is charged.
package cn.m4399.operate;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class OperateCenter {
    public static final int RECHARGE_PAID = 9000;
    /** What recharge answers unless a test set another code: the player did not pay. */
    public static final int RECHARGE_CANCELLED = 9003;

    private static OperateCenter instance;
    private static int lastUid = 1000;

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private User user;
    private String server;
    private boolean phoneBound;
    private int rechargeResultCode = RECHARGE_CANCELLED;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter, int reason);

        void onSwitchUserAccountFinished(boolean isSuccess, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isLoginSuccessful, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean isPaySuccessful, int resultCode, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean isContinue);
    }

    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int resultCode, String resultInfo);
    }

    public interface OnCheckPhoneBindStateListener {
        void onCheckPhoneBindState(int resultCode, String resultInfo);
    }

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public static String getResultMsg(int resultCode) {
        switch (resultCode) {
            case RECHARGE_PAID:
                return "paid";
            case 9001:
                return "order submitted";
            case 9002:
                return "payment processing";
            case RECHARGE_CANCELLED:
                return "payment cancelled";
            default:
                return "payment failed";
        }
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    public void init(Context context, OnInitGloabListener listener) {
        initListener = listener;
        listener.onInitFinished(false, null);
    }

    /** Signs in a new account, as if the player used the SDK's login screen. */
    public void login(Context context, OnLoginFinishedListener listener) {
        user = newUser();
        listener.onLoginFinished(true, 0, user);
    }

    /** Plays the player switching account in the SDK's own screen. */
    public void switchAccount() {
        user = newUser();
        initListener.onSwitchUserAccountFinished(true, user);
    }

    private static synchronized User newUser() {
        return new User(String.valueOf(++lastUid), UUID.randomUUID().toString());
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getCurrentAccount() {
        return user;
    }

    public void logout() {
        user = null;
        initListener.onUserAccountLogout(false, 0);
    }

    /** Sets the code recharge answers with; for tests only. */
    public void setRechargeResultCode(int rechargeResultCode) {
        this.rechargeResultCode = rechargeResultCode;
    }

    public void recharge(Context context, int amount, String orderId, String itemName, OnRechargeFinishedListener listener) {
        Log.d("OperateCenter", "recharge " + amount + " for " + itemName + ", order " + orderId);
        listener.onRechargeFinished(rechargeResultCode == RECHARGE_PAID, rechargeResultCode, getResultMsg(rechargeResultCode));
    }

    public void shouldQuitGame(Context context, OnQuitGameListener listener) {
        listener.onQuitGame(true);
    }

    public void setServer(String server) {
        this.server = server;
        Log.d("OperateCenter", "server: " + server);
    }

    public String getServer() {
        return server;
    }

    public void bindPhone(Context context, OnPhoneBindResultListener listener) {
        phoneBound = true;
        listener.onPhoneBindResult(0, "phone bound");
    }

    public void checkBindPhoneState(OnCheckPhoneBindStateListener listener) {
        listener.onCheckPhoneBindState(phoneBound ? 1 : 0, phoneBound ? "phone is bound" : "phone is not bound");
    }

    public void destroy() {
        synchronized (OperateCenter.class) {
            instance = null;
        }
    }
}
