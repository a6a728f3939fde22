/*
 * Process-wide setup and shared state: onCreate stores the singleton, creates and registers the
 * WeChat API and the QQ handle, records the screen size and version in CommonData, and applies the
 * saved language. It then hooks every activity's lifecycle, so ActivityControl tracks created and
 * destroyed activities and each one gets the current locale on create and on resume. setLanguage
 * re-reads the preference and applies it to the application and the current activity. The audio
 * and banner lists are held in memory for other screens to read.
 */
package com.talnetec.book.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talnetec.book.bean.Audio;
import com.talnetec.book.bean.Home;
import com.talnetec.book.tool.ActivityControl;
import com.talnetec.book.tool.CommonData;
import com.talnetec.book.tool.ShareData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Locale;

/**
 * Application singleton: WeChat/QQ SDK handles, the WeChat OAuth code, the current audio list and
 * banner list, the screen size and the chosen UI language.
 */
public class BookApplication extends Application {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Set in onCreate, so getInstance returns null only before the Application has been created.
     */
    private static BookApplication instance;

    public static IWXAPI mWxApi;
    public static Tencent mQQApi;
    public static String WX_CODE;
    public static int type;

    private List<Audio> audios;
    private List<Home> homes;

    public static BookApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The third argument asks the SDK to check the app signature; registerApp then registers
        // this app id with WeChat.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
        mQQApi = Tencent.createInstance(QQ_APP_ID, this);

        // Display size in pixels, read once at startup.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        CommonData.WindowWidth = dm.widthPixels;
        CommonData.WindowHeight = dm.heightPixels;
        try {
            CommonData.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setLanguage();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Adding on create and removing on destroy keeps ActivityControl's list to live
                // activities; setLanguage asks it for the current one.
                ActivityControl.addActivity(activity);
                applyLocale(activity.getResources());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reapplied on resume, so an activity comes back in the language chosen while it
                // was in the background.
                applyLocale(activity.getResources());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityControl.removeActivity(activity);
            }
        });
    }

    /**
     * Applies the stored "language" (zang / zh / en, default zh) to CommonData.language and to
     * the resources of the application and of the current activity.
     */
    public void setLanguage() {
        String language = ShareData.getStrData("language");
        // An empty or missing preference falls back to "zh"; the value must be set before
        // applyLocale, which reads it.
        CommonData.language = TextUtils.isEmpty(language) ? "zh" : language;
        applyLocale(getResources());
        Activity activity = ActivityControl.getCurrentActivity();
        if (activity != null) {
            applyLocale(activity.getResources());
        }
    }

    private void applyLocale(Resources resources) {
        Locale locale;
        // Only "en" and "zang" get their own locale, the latter mapped to "bo"; "zh" and any other
        // value give SIMPLIFIED_CHINESE.
        switch (CommonData.language) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "zang":
                locale = new Locale("bo");
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration changes the given Resources in place, so later string lookups
        // through it use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setAudios(List<Audio> audios) {
        // Stores the reference as given, so callers share the same list object.
        this.audios = audios;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setHomes(List<Home> homes) {
        this.homes = homes;
    }

    public List<Home> getHomes() {
        return homes;
    }
}
