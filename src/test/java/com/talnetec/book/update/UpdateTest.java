/*
 * Exercises the app's update flow against the version answer that StubServer serves. HomeActivity
 * shows an offer dialog, and accepting it starts UpdateService, which downloads the APK with a
 * progress notification. An install intent then opens the file through the file provider. offered
 * launches the home screen and returns the dialog after checking its text. download runs the
 * service by hand until notification 1234 first appears, and assertInstallerGets checks that the
 * next started activity views the package file. Tests change the server version, and tearDown puts
 * 1.1.0 back so each test starts from the same answer.
 */
package com.talnetec.book.update;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.broadcast.DialogReceiver;
import com.talnetec.book.service.UpdateService;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.stubserver.StubServer;
import com.talnetec.book.tool.FilePath;
import com.talnetec.book.tool.ShareData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity's version check offers the server's newer APK, UpdateService downloads it, the app installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK_URL = "http://files.example/apk/Ebook.apk";
    @Rule
    public final TestRule device = Device.rule();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // External storage is reported as mounted for every test before any screen or service
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        StubServer.get().setVersion("1.1.0", false);
    }

    private Dialog offered(String text) throws Exception {
        Device.launch(HomeActivity.class);
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        return dialog;
    }

    /** Runs the service on the intent until its first progress message has shown notification 1234. */
    private UpdateService download(Intent intent) throws InterruptedException {
        assertEquals(APK_URL, intent.getStringExtra("url"));
        // Pending main-thread work is drained first, so the service starts on a quiet looper.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1); // not through the controller, which would run the looper past the progress
        // Polls for up to ten seconds of wall time while the download thread works, running one
        // main-looper task at a time and sleeping 20 ms whenever none is queued.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(notifications).getNotification(1234) == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Notification shown = shadowOf(notifications).getNotification(1234);
        FrameLayout parent = new FrameLayout(app);
        // The notification's RemoteViews are inflated into a throwaway parent so its progress bar
        // and text can be read.
        parent.addView(shown.contentView.apply(app, parent));
        ProgressBar bar = parent.findViewById(R.id.pb_upload);
        assertEquals(100, bar.getMax());
        // the download thread may move the percent between the service's two reads of it, so only the form is fixed
        String text = ((TextView) parent.findViewById(R.id.tv_upload)).getText().toString();
        // Matches the have_down text followed by one to three digits and a percent sign, e.g.
        // "<have_down>42%".
        assertTrue(text, text.matches(app.getString(R.string.have_down) + "\\d{1,3}%"));
        return service;
    }

    private File apk() {
        return new File(FilePath.getAppRoute(), "Ebook.apk");
    }

    private void assertInstallerGets(File file) throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talnetec.book.fileProvider", install.getData().getAuthority());
        // The size read through the content URI must equal the file on disk, which shows the URI
        // resolves to that APK.
        assertEquals(file.length(), app.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndKeptWhenItsSignatureDiffers() throws Exception {
        offered("您好检测到新的版本，是否更新到最新版本").findViewById(R.id.dialog_sure).performClick();
        UpdateService service = download(shadowOf(app).getNextStartedService());
        // Waiting for isComplete to read "yes" lets the service finish before the file and the
        // notification are checked.
        Device.idleUntil(() -> "yes".equals(ShareData.getStrData("isComplete")));

        // The downloaded APK is 340 bytes; the progress notification is gone and the service
        // stopped itself, and no installer starts, as the test name expects for a differing
        // signature.
        assertEquals(340, apk().length());
        assertNull(shadowOf(notifications).getNotification(1234));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent gone = new Intent(app, UpdateService.class).putExtra("url", "http://files.example/apk/gone.apk");
        UpdateService failing = Robolectric.buildService(UpdateService.class, gone).create().get();
        failing.onStartCommand(gone, 0, 2); // the download fails: the user is told and the service ends
        Device.idleUntil(() -> shadowOf(failing).isStoppedBySelf());
        // The failure shows the network-error toast and leaves no progress notification.
        assertEquals(app.getString(R.string.COMMON_NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(1234));
    }

    @Test
    public void downloadedApkIsInstalledFromTheReceiverAndOfferedAtNextStart() throws Exception {
        Device.launch(HomeActivity.class); // the receiver acts on the app's current screen
        download(new Intent(app, UpdateService.class).putExtra("url", APK_URL));
        Device.idleUntil(() -> apk().length() == 340);
        // After this broadcast, UpdateService is stopped, the notification is gone and the
        // installer has been started, as the asserts check.
        app.sendBroadcast(new Intent(app, DialogReceiver.class).putExtra("broadcastMark", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1234));
        assertInstallerGets(apk());
        Device.idleUntil(() -> "yes".equals(ShareData.getStrData("isComplete")));

        ShadowDialog.reset(); // the first screen's own offer is not the one asked for here
        // With the APK already on disk, the next launch offers to install it instead of to
        // download.
        offered("您好，新的安卓包已经下载完成，是否立即安装？").findViewById(R.id.dialog_sure).performClick();
        assertInstallerGets(apk());
    }

    @Test
    public void cancellingAMustUpdateClosesTheAppAndTheSameVersionOffersNothing() throws Exception {
        // True as the second argument makes this a must-update, so cancelling finishes
        // HomeActivity and starts no service.
        StubServer.get().setVersion("2.0.0", true);
        offered("您好检测到新的版本，是否更新到最新版本").findViewById(R.id.dialog_cancel).performClick();
        assertTrue(HomeActivity.getInstance().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // With 1.0.0 served, a fresh launch must end with no dialog and an unfinished home screen.
        StubServer.get().setVersion("1.0.0", false);
        ShadowDialog.reset();
        HomeActivity home = Device.launch(HomeActivity.class);
        TextView playBarName = home.findViewById(R.id.tv_name);
        // A filled play bar name and a set getHomes mark the screen as loaded before the check for
        // an offer.
        Device.idleUntil(() -> playBarName.getText().length() > 0 && BookApplication.getInstance().getHomes() != null);
        // The half-second sleep gives any background version check time to post before the looper
        // is drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }
}
