/*
 * Tests audio features through HomeActivity and the screens it starts. It covers opening an album
 * behind the login and rights dialogs, playing from the album rows, the audio screen and the home
 * play bar, what happens when a track ends, and the downloaded-audio tab. openAlbum carries each
 * album test from the home banner to a filtered album list. open and close keep every activity
 * started here in the opened list, so tearDown can destroy whatever a test leaves behind. The one
 * shared BookPlayer is stopped after each test, and every pending download task is removed with
 * it.
 */
package com.talnetec.book.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.AudioActivity;
import com.talnetec.book.activity.DownloadActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.bean.Album;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.stubserver.Device;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio albums behind the login and rights gates, playback, and the downloaded audio tab. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Controllers built through open, in order; close removes one when a test ends it early, and
     * tearDown destroys the rest.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BookPlayer player;

    @Before
    public void setUp() {
        // Takes BookPlayer.getInstance() once per test so the assertions and tearDown use the same
        // player.
        player = BookPlayer.getInstance();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        player.stopVoice();
        // Walks a copy of the task map's values, since removeTask may change the map while it is
        // being walked.
        for (DownloadTask t : new ArrayList<>(OkDownload.getInstance().getTaskMap().values()))
            OkDownload.getInstance().removeTask(t);
    }

    @Test
    public void bannerOpensAlbumsGatedByLoginAndRights() throws Exception {
        HomeActivity home = openAlbum("梵音");
        // The album list fragment (index 2), holding the two audios of the chosen album.
        ListView audios = shown(home, 2);
        assertEquals(2, audios.getAdapter().getCount());
        View frag = home.albumListFragment.getView();
        ((EditText) frag.findViewById(R.id.et_phone)).setText("云");
        // Typing into the fragment's search box filters the rows at once; here one of the two rows
        // matches.
        assertEquals(1, audios.getAdapter().getCount());
        // The clear icon empties the box and brings back both rows.
        frag.findViewById(R.id.im_delete).performClick();
        assertEquals(2, audios.getAdapter().getCount());
        SwipeRefreshLayout pulled = frag.findViewById(R.id.fresh);
        // Sets the spinner by hand, as a pull would, then calls the refresh handler directly.
        pulled.setRefreshing(true);
        home.albumListFragment.onRefresh();
        Device.idleUntil(() -> !pulled.isRefreshing()); // the reply stops a pulled spinner
        assertEquals(2, audios.getAdapter().getCount());
        // Return goes back from the album list to the search fragment, index 1.
        frag.findViewById(R.id.iv_return).performClick();
        assertEquals(1, home.whichFrag);
    }

    @Test
    public void playbackFromAlbumRowThroughAudioScreenAndPlayBar() throws Exception {
        HomeActivity home = openAlbum("梵音");
        ListView rows = shown(home, 2);
        // Plays the second row, which starts AudioActivity.
        rows.getChildAt(1).findViewById(R.id.iv_play).performClick();
        AudioActivity audio = open(shadowOf(home).getNextStartedActivity());
        // The audio screen must show the chosen name with the player in state 0. Device.buffer is
        // then called, and afterwards only this row's icon turns to pause while the other row
        // keeps the play icon.
        Device.idleUntil(() -> "云水".equals(text(audio, R.id.tv_name)) && player.getState() == 0);
        Device.buffer();
        Device.idleUntil(() -> icon(rows.getChildAt(1), R.id.iv_play) == R.mipmap.ic_pause);
        assertEquals(R.mipmap.ic_icon_play, icon(rows.getChildAt(0), R.id.iv_play));

        // The play button moves the player to state 2, and a second press moves it back to state
        // 1.
        click(audio, R.id.iv_play);
        assertEquals(2, player.getState());
        ((SeekBar.OnSeekBarChangeListener) audio).onProgressChanged(audio.findViewById(R.id.seek_bar), 25, true);
        Device.idleUntil(() -> player.curProgress() == 15_000);
        click(audio, R.id.iv_play);
        assertEquals(1, player.getState());
        // Playing also downloads the audio into Ebook/Audio under external storage. The test waits
        // for the file's expected size and for a finished record in the download database.
        File file = new File(Environment.getExternalStorageDirectory(), "Ebook/Audio/a5.wav");
        Device.idleUntil(() -> file.length() == 1644 && !DownloadManager.getInstance().getFinished().isEmpty());

        ImageView like = audio.findViewById(R.id.iv_like);
        // The like icon's tag gives the starting state; each click then swaps between the two like
        // icons.
        Device.idleUntil(() -> "0".equals(like.getTag()));
        click(audio, R.id.iv_like);
        Device.idleUntil(() -> icon(like, 0) == R.mipmap.icon_like_2);
        click(audio, R.id.iv_like);
        Device.idleUntil(() -> icon(like, 0) == R.mipmap.icon_like);

        // Right moves to the next audio of the album, and left returns to the previous one.
        click(audio, R.id.iv_right);
        assertEquals("海潮音", text(audio, R.id.tv_name));
        click(audio, R.id.iv_left);
        assertEquals("云水", player.getAudio().getChinese_name());

        // Each press of the mode button stores the next mode under playType and shows that mode's
        // icon; the two arrays hold the expected cycle in press order.
        String[] modes = {"single_cycle", "random_play", "play_order"};
        int[] icons = {R.mipmap.icon_danqu, R.mipmap.icon_suiji, R.mipmap.icon_xunhuan};
        for (int i = 0; i < 3; i++) {
            click(audio, R.id.iv_mode);
            assertEquals(modes[i], ShareData.getStrData("playType"));
            assertEquals(icons[i], icon(audio.getWindow().getDecorView(), R.id.iv_mode));
        }

        // The list button opens a popup of the album's audios; tapping the first row's play icon
        // switches the player to that audio.
        click(audio, R.id.iv_list);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_play);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_play).performClick();
        assertEquals("海潮音", player.getAudio().getChinese_name());
        pop.dismiss();

        // Choosing a share target closes the share dialog.
        click(audio, R.id.iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_friend).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the audio screen is destroyed, HomeActivity's play bar shows the audio now loaded,
        // and it can be paused from there.
        close(audio);
        View bar = home.findViewById(R.id.rl_audio);
        Device.buffer();
        assertEquals("海潮音", ((TextView) bar.findViewById(R.id.tv_name)).getText().toString());
        Device.idleUntil(() -> icon(bar, R.id.iv_play) == R.mipmap.ic_pause);
        bar.findViewById(R.id.iv_play).performClick();
        Device.idleUntil(() -> icon(bar, R.id.iv_play) == R.mipmap.ic_icon_play);

        // Back first leaves the album list for index 1. Later presses step out further: the press
        // that shows the toast keeps HomeActivity open, and the next one finishes it.
        back(home);
        assertEquals(1, home.whichFrag);
        back(home);
        back(home);
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void endOfAudioFollowsPlayMode() throws Exception {
        // Starts on the home screen without opening an album; the play bar already names an audio,
        // which the test plays directly.
        HomeActivity home = Device.launch(HomeActivity.class);
        View bar = home.findViewById(R.id.rl_audio);
        Device.idleUntil(() -> "晨钟".equals(((TextView) bar.findViewById(R.id.tv_name)).getText().toString()));
        bar.findViewById(R.id.iv_play).performClick();
        Device.idleUntil(() -> player.getState() == 0);
        Device.buffer();
        assertEquals("晨钟", player.getAudio().getChinese_name());
        // Advances the main looper's clock by 61 seconds so the track runs out. With no playType
        // stored, the player moves on to the next audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, player.getState());
        assertEquals("心经", player.getAudio().getChinese_name());
        // With single_cycle, the same audio starts again after its end, so progress is back near
        // the start and the name is unchanged.
        ShareData.addStrData("playType", "single_cycle");
        Device.buffer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, player.getState());
        assertTrue(player.curProgress() < 2_000);
        assertEquals("心经", player.getAudio().getChinese_name());
    }

    @Test
    public void downloadedAudioTabListsPlaysFiltersAndDeletes() throws Exception {
        HomeActivity home = openAlbum("梵音");
        ListView rows = shown(home, 2);
        // Plays the first row, then moves right to the second, so both files get downloaded.
        rows.getChildAt(0).findViewById(R.id.iv_play).performClick();
        AudioActivity audio = open(shadowOf(home).getNextStartedActivity());
        File dir = new File(Environment.getExternalStorageDirectory(), "Ebook/Audio");
        Device.idleUntil(() -> new File(dir, "a4.wav").length() == 1644);
        click(audio, R.id.iv_right);
        Device.idleUntil(() -> new File(dir, "a5.wav").length() == 1644 && DownloadManager.getInstance().getFinished().size() == 2);
        close(audio);
        // Stops playback so the downloads screen starts with the player idle.
        player.stopVoice();

        home.findViewById(R.id.download_img).performClick();
        DownloadActivity downloads = open(shadowOf(home).getNextStartedActivity());
        ListView list = downloads.findViewById(R.id.id_listview);
        Device.idleUntil(() -> list.getChildCount() == 2);
        // This row's audio is the a4 file; its duration text reads 01:00.
        View a4 = row(list, "海潮音");
        assertEquals("01:00", ((TextView) a4.findViewById(R.id.item_time)).getText().toString());
        // Playing from the downloads list loads that audio and puts the player in state 0.
        a4.findViewById(R.id.item_play).performClick();
        assertEquals("海潮音", player.getAudio().getChinese_name());
        assertEquals(0, player.getState());

        EditText search = downloads.findViewById(R.id.tv_search);
        // Filtering changes the adapter count at once, but the list's children follow only after
        // layout, hence the wait.
        search.setText("海");
        assertEquals(1, list.getAdapter().getCount());
        Device.idleUntil(() -> list.getChildCount() == 1);
        // Swiping the row left exposes its first child, which deletes the download. The row, the
        // a4 file and its finished record all go, leaving a5.
        swipeLeft(list, row(list, "海潮音"));
        ((ViewGroup) row(list, "海潮音")).getChildAt(0).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(dir, "a4.wav").exists());
        List<Progress> left = DownloadManager.getInstance().getFinished();
        assertEquals(1, left.size());
        assertEquals("a5", left.get(0).tag);
        // Clearing the search shows the one remaining download.
        downloads.findViewById(R.id.im_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Home -> music banner (first page) -> album list; logged out, then a guest without rights who buys them. */
    private HomeActivity openAlbum(String album) throws Exception {
        // Banner page 1 opens the search fragment with the album list, where the second album
        // shows a lock.
        HomeActivity home = Device.launch(HomeActivity.class);
        ViewPager pager = ((Banner) home.findViewById(R.id.banner_home)).getViewPager();
        Device.idleUntil(() -> pageView(pager, 1) != null);
        pageView(pager, 1).performClick();
        ListView albums = shown(home, 1);
        Device.idleUntil(() -> albums.getChildCount() == 2);
        assertEquals(View.VISIBLE, albums.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());

        // Logged out, tapping the album asks for a login. Confirming starts LoginActivity, and its
        // tv_passage link makes that screen finish.
        tapAlbum(albums, album);
        assertEquals(home.getString(R.string.COMMON_NOTICE_NEED_LOGIN), dialogText(R.id.tv_tishi_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_tishi_sure).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginActivity = open(login);
        loginActivity.findViewById(R.id.tv_passage).performClick();
        Device.idleUntil(loginActivity::isFinishing);
        close(loginActivity);

        // Without audio rights, a second tap offers a purchase. The pay dialog shows the price and
        // is cancelled, Session.pay buys the rights outside the dialog, and the reloaded list then
        // drops the lock.
        tapAlbum(albums, album);
        assertEquals(home.getString(R.string.COMMON_NOTICE_VOICE_RIGHTS), dialogText(R.id.tv_tishi_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_tishi_sure).performClick();
        assertEquals("¥ 30.00", dialogText(R.id.tv_pay_price));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_cancel).performClick();
        Session.pay(home, WebInterface.BUY_AUDIO);
        Device.idleUntil(() -> albums.getChildCount() == 2
                && albums.getChildAt(1).findViewById(R.id.iv_lock).getVisibility() == View.GONE);

        ((EditText) home.searchFragment.getView().findViewById(R.id.et_phone)).setText(album.substring(0, 1));
        // Typing the album's first character into the search fragment leaves one album, which is
        // tapped to open its audio list.
        assertEquals(1, albums.getAdapter().getCount());
        tapAlbum(albums, album);
        return home;
    }

    /**
     * Finds the ViewPager child for an adapter position by reading its layout params' position
     * field through reflection, since child order need not match adapter positions. Returns null
     * until that page is created.
     */
    private static View pageView(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(v.getLayoutParams(), "position") == position) return v;
        }
        return null;
    }

    /**
     * Asserts HomeActivity is on fragment index frag (1 is the search fragment, any other value
     * the album list). Then waits until that fragment is visible and its lv_album has rows.
     */
    private static ListView shown(HomeActivity home, int frag) {
        assertEquals(frag, home.whichFrag);
        Device.idleUntil(() -> (frag == 1 ? home.searchFragment : home.albumListFragment).isVisible());
        ListView list = (frag == 1 ? home.searchFragment : home.albumListFragment).getView().findViewById(R.id.lv_album);
        Device.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /**
     * Clicks the first adapter item whose album name starts with name, passing the child at the
     * same index, so the list must not be scrolled. No match fails the test.
     */
    private static void tapAlbum(ListView albums, String name) {
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (((Album) albums.getAdapter().getItem(i)).getAlbumName().startsWith(name)) {
                albums.performItemClick(albums.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /**
     * Builds and sets up whatever activity the intent names, loaded by class name, and records its
     * controller for close or tearDown.
     */
    private <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Removes the controller and returns at once, so the for-each loop never continues over the
     * changed list; an activity not opened here is ignored.
     */
    private void close(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                opened.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /**
     * Reads a text from the latest dialog, which must still be showing.
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * id 0 means root is itself the ImageView. Returns 0 when there is no drawable, otherwise the
     * resource id the shadow drawable was created from.
     */
    private static int icon(View root, int id) {
        ImageView v = id == 0 ? (ImageView) root : root.findViewById(id);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * After every click it calls Device.idleUntil with a condition that already holds; the
     * assertions that follow click rely on that call.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Device.idleUntil(() -> true);
    }

    /**
     * Sends only a back key-down event to HomeActivity.
     */
    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Finds a laid-out row by its item_title text; rows without a child view are not searched.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Drags from 10 px inside the right edge, 400 px to the left over 100 ms, at the row's
     * vertical middle; on a 480 px list that runs from x 470 to x 70.
     */
    private static void swipeLeft(ListView list, View row) {
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 400, y, 0));
        Device.idleUntil(() -> true);
    }
}
