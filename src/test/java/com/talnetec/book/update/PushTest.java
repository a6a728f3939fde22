/*
 * Sends JPush broadcasts to the app and checks which of them start an activity. A faked process
 * list makes the app appear to be in the background or in front. appImportance sets that list,
 * push sends one broadcast and drains the main looper, and opened builds the extras of a tapped
 * notification. A tap while in the background must start FirstActivity with the receiver flag and
 * the alert, and FirstActivity then starts HomeActivity; the other cases here must start nothing.
 */
package com.talnetec.book.update;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talnetec.book.activity.FirstActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.stubserver.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush broadcasts reach PushReceiver; a tapped notification brings the app up when it is not in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final TestRule device = Device.rule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void appImportance(int importance) {
        // Only this single process is reported, so the app's importance is exactly the one given.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private void push(String action, Intent extras) {
        // The app's package goes in as the category, and the main looper is idled so the receiver
        // has run before any assertion.
        app.sendBroadcast(extras.setAction("cn.jpush.android.intent." + action).addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent opened() {
        // Notification id, alert text and a JSON extra holding an album id, as a tapped
        // notification carries them.
        return new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.ALERT", "新书上架").putExtra("cn.jpush.android.EXTRA", "{\"albumId\":\"a1\"}");
    }

    @Test
    public void tappedNotificationInBackgroundOpensFirstActivityAndThenHome() throws Exception {
        // A cached process counts as not in front.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push("NOTIFICATION_OPENED", opened());

        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("receiver", false));
        assertEquals("新书上架", first.getStringExtra("cn.jpush.android.ALERT"));
        // Starting an activity from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Running FirstActivity is what leads on to HomeActivity, so the second start is polled
        // for.
        Device.start(first);
        Intent[] next = new Intent[1];
        Device.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("receiver", false));
        Device.start(next[0]);
    }

    @Test
    public void otherActionsAndATapWhileInFrontOpenNothing() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push("NOTIFICATION_OPENED", opened());
        push("REGISTRATION", new Intent().putExtra("cn.jpush.android.REGISTRATION_ID", "reg1"));
        // The malformed JSON extra here and the empty extra below check that bad payloads neither
        // crash the receiver nor open a screen.
        push("MESSAGE_RECEIVED", new Intent().putExtra("cn.jpush.android.MESSAGE", "hi").putExtra("cn.jpush.android.EXTRA", "{bad"));
        push("NOTIFICATION_RECEIVED", opened());
        push("ACTION_RICHPUSH_CALLBACK", new Intent().putExtra("cn.jpush.android.EXTRA", ""));
        push("CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // One null check covers all six broadcasts, since any started activity would still be
        // queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
