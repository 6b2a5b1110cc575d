/*
 * Shows one colour for SPLASH_MILLIS, then sets RESULT_OK and finishes, so the Activity that
 * started it for a result can go on.
 */
package com.belrevex.open.fastaccess.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Shown before the channel SDK starts: a plain colour for about two seconds, then RESULT_OK.
 */
public class AccessSplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
        setContentView(view);
        // new Handler() binds to the looper of the thread running onCreate; the tests advance the
        // main looper by two seconds to end the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, SPLASH_MILLIS);
    }
}
