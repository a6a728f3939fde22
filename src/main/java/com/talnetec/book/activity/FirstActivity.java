/*
 * Splash screen: initData records the installed versionName in ShareData. After a one-second delay
 * it starts HomeActivity with this launch intent's extras, then finishes itself so Back from home
 * does not return here.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.ShareData;

/**
 * Launcher splash: stores the installed versionName as "shareVersion" (read by UpdateVersion),
 * then opens HomeActivity, passing on any extras (a tapped push sends "receiver" and its payload).
 */
public class FirstActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_first);
    }

    @Override
    protected void initData() {
        try {
            // Looks up the app's own package; if that throws, the stack trace is printed, the
            // stored value is left as it was, and the delay still runs.
            ShareData.addStrData("shareVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Handler() binds to the calling thread's looper, and initData runs on the UI thread
        // through onCreate; 1000 ms is how long the splash stays up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FirstActivity.this, HomeActivity.class);
                // Extras are copied only when present; putExtras copies every key of the bundle
                // into the new intent.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
