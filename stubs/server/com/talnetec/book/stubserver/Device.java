/*
 * Stand-in for the device and the host program under Robolectric: the media part (every source is known to
 * ShadowMediaPlayer, and buffer() reports buffering as a player streaming it would), the main looper that
 * runs the app's posted work, and the launcher that starts the manifest's LAUNCHER activity.
 */
package com.talnetec.book.stubserver;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private static final List<MediaPlayer> players = new ArrayList<>();

    private Device() {
    }

    /** Starts the stand-in server and makes every media source playable (60 s long). Call before each test. */
    public static StubServer setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a player with no source yet reports a duration of 0, as a device does
            ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
            players.add(player);
        });
        return StubServer.start();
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
