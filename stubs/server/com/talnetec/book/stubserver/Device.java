/*
 * Stand-in for the device and the host program under Robolectric: the media part (every source is known to
 * ShadowMediaPlayer, and buffer() reports buffering as a player streaming it would), the phone state that an
 * SDK 35 device refuses to an app that never asks for it at run time, the main looper that
 * runs the app's posted work, the launcher that starts the manifest's LAUNCHER activity, and the end of the
 * process after each test (no screen, timer or request of one test may run into the next one's set-up).
 */
package com.talnetec.book.stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lzy.okserver.OkDownload;
import com.talnetec.book.tool.web.WebService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private static final List<MediaPlayer> players = new ArrayList<>();
    private static final List<Activity> alive = new ArrayList<>();

    private Device() {
    }

    /** Starts the stand-in server, makes every media source playable (60 s long) and refuses the phone state. */
    public static void setUp() {
        // as on an SDK 35 device, the app is refused the IMEI (getDeviceId throws SecurityException)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a player with no source yet reports a duration of 0, as a device does
            ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
            players.add(player);
        });
        alive.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { alive.add(activity); }
            public void onActivityDestroyed(Activity activity) { alive.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
        StubServer.start();
    }

    /** The device around each test: set up before it, its process ended after it. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    /** Ends the process after a test: settles, then destroys every screen still alive, which stops its timers. */
    private static void tearDown() {
        settle();
        for (Activity activity : new ArrayList<>(alive)) ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Runs the main looper until the app's request and download pools are idle and what they posted has run. */
    public static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(WebService.class, "webServicePool");
        ThreadPoolExecutor downloads = OkDownload.getInstance().getThreadPool();
        idleUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        idleUntil(() -> true);
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reports that every prepared player has buffered its whole source. */
    public static void buffer() throws ReflectiveOperationException {
        Field listener = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        listener.setAccessible(true);
        for (MediaPlayer player : players) {
            ShadowMediaPlayer.State state = shadowOf(player).getState();
            Object l = listener.get(player);
            if (l != null && (state == ShadowMediaPlayer.State.PREPARED || state == ShadowMediaPlayer.State.STARTED
                    || state == ShadowMediaPlayer.State.PAUSED)) {
                ((MediaPlayer.OnBufferingUpdateListener) l).onBufferingUpdate(player, 100);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as the system would, and returns it created and resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the manifest's LAUNCHER activity and follows the activities it starts until one of the given type shows. */
    public static <A extends Activity> A launch(Class<A> until) throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(intent);
        while (!until.isInstance(activity)) {
            final Intent[] next = new Intent[1];
            idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            activity = start(next[0]);
        }
        return until.cast(activity);
    }
}
