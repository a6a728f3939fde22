/*
 * Robolectric tests that drive the home screen's calendar tab, the calendar view and the two
 * standalone calendar activities under the Device rule, checking view text, shadow dialogs, shadow
 * media players and started intents. Cells are found through grid(), which reaches into
 * MyCalendarView's layout, and each cell is identified by the Date its adapter item holds.
 * Expected text is computed on the side with ymd(), week() and lunar(), so it does not come from
 * the view itself. Festival labels, images and audio arrive asynchronously, so most checks poll
 * with Device.idleUntil before asserting. Festival cells are looked up on the current month's 3rd
 * and the next month's 10th, so the dates checked follow the day the test runs.
 */
package com.talnetec.book.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nlf.calendar.Solar;
import com.talnetec.book.R;
import com.talnetec.book.activity.CalendarAudioActivity;
import com.talnetec.book.activity.CalendarDetailActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.caler.CalendarUtil;
import com.talnetec.book.tool.caler.MyCalendarView;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab, its day dialog, the day's detail and audio, and the two calendar screens. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Device.rule() wraps each test, and Device.launch, start, idleUntil and buffer are used
     * against the state it prepares.
     */
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Ordered Monday first: index 0 is Monday and index 6 is Sunday, which matches the grid's
     * Monday start checked in gridStartsOnMondayAndArrowsWrapYearsWithZodiacAndWeekdays.
     */
    private static final String[] WEEK = {"星期一 Mon", "星期二 Tue", "星期三 Wed", "星期四 Thu", "星期五 Fri", "星期六 Sat", "星期日 Sun"};

    /**
     * The day grid is taken as the second child of MyCalendarView's first child, so it depends on
     * that layout order and throws ClassCastException if the order changes.
     */
    private static GridView grid(MyCalendarView view) {
        return (GridView) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
    }

    /**
     * Locale.US keeps the digits ASCII whatever language the app has switched to. Days are
     * compared through this string throughout, so the time of day never matters.
     */
    private static String ymd(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    private static String week(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 5 mod 7 maps Monday (2) to 0 and
        // Sunday (1) to 6; for example Wednesday (4) gives 9 % 7 = 2, which is "星期三 Wed".
        return WEEK[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    private static String lunar(int y, int m, int d) {
        // GregorianCalendar months are zero-based, hence m - 1, while callers pass 1-based months.
        // For example lunar(2024, 2, 10) yields "正月初一".
        return new CalendarUtil(new GregorianCalendar(y, m - 1, d)).toString();
    }

    /** Opens the calendar tab and taps this month's 3rd (a server festival day); returns its cell index. */
    private static int openFestival(HomeActivity home, MyCalendarView[] out) {
        home.findViewById(R.id.rl_calendar).performClick();
        Device.idleUntil(() -> home.findViewById(R.id.calendar) != null);
        MyCalendarView cal = home.findViewById(R.id.calendar);
        out[0] = cal;
        // Digits and '-' are not SimpleDateFormat pattern letters, so "03" is copied literally and
        // the result is this month's 3rd, e.g. 2024-05-03.
        String third = new SimpleDateFormat("yyyy-MM-03", Locale.US).format(new Date());
        // A one-element array lets the polling lambda record the index; -1 means the cell has not
        // been found yet.
        int[] pos = {-1};
        Device.idleUntil(() -> {
            GridView g = grid(cal);
            for (int i = 0; i < g.getChildCount(); i++) {
                // A cell counts only once its zang_day label is non-empty, so the poll waits until
                // the festival data has been bound to the grid and not just until the dates exist.
                if (ymd((Date) g.getAdapter().getItem(i)).equals(third)
                        && ((TextView) g.getChildAt(i).findViewById(R.id.zang_day)).getText().length() > 0) pos[0] = i;
            }
            return pos[0] >= 0;
        });
        // Clicking the cell's iv_back opens the day dialog that callers later read through
        // ShadowDialog.getLatestDialog().
        grid(cal).getChildAt(pos[0]).findViewById(R.id.iv_back).performClick();
        return pos[0];
    }

    @Test
    public void calendarTabShowsMonthFestivalDialogAndDetail() throws Exception {
        HomeActivity home = Device.launch(HomeActivity.class);
        MyCalendarView[] cal = new MyCalendarView[1];
        int pos = openFestival(home, cal);
        Date now = new Date();
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(now), ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
        GridView g = grid(cal[0]);
        // The grid always has 42 cells, six weeks, whatever the month's length.
        assertEquals(42, g.getChildCount());
        for (int i = 0; i < g.getChildCount(); i++) {
            Date d = (Date) g.getAdapter().getItem(i);
            View cell = g.getChildAt(i);
            // Only today's cell may show rl_today, and every other cell must keep it hidden.
            assertEquals(ymd(d).equals(ymd(now)), cell.findViewById(R.id.rl_today).getVisibility() == View.VISIBLE);
            // Date.getYear() counts from 1900 and getMonth() is zero-based, so both are shifted
            // back. substring(2) drops the two-character month, leaving the day; "正月初一" becomes
            // "初一".
            assertEquals(lunar(d.getYear() + 1900, d.getMonth() + 1, d.getDate()).substring(2),
                    ((TextView) cell.findViewById(R.id.tv_old_day)).getText().toString());
        }
        View cell = g.getChildAt(pos);
        assertEquals("燃灯节", ((TextView) cell.findViewById(R.id.zang_day)).getText().toString());
        // Waits for the festival image to load into the cell before the dialog is read.
        Device.idleUntil(() -> ((android.widget.ImageView) cell.findViewById(R.id.iv_back)).getDrawable() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        Date third = (Date) g.getAdapter().getItem(pos);
        assertEquals(ymd(third), ((TextView) dialog.findViewById(R.id.tv_day)).getText().toString());
        assertEquals(week(third), ((TextView) dialog.findViewById(R.id.tv_xingqi)).getText().toString());
        // Day 3 is passed directly because the tapped cell is the 3rd. The expected title is the
        // "藏历" prefix plus the full lunar month and day.
        String zang = "藏历" + lunar(third.getYear() + 1900, third.getMonth() + 1, 3);
        assertEquals(zang, ((TextView) dialog.findViewById(R.id.tv_day_zang)).getText().toString());
        assertEquals("燃灯节：供灯祈福。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // tv_more must close the dialog and show the detail fragment inside the same HomeActivity.
        dialog.findViewById(R.id.tv_more).performClick();
        Device.idleUntil(() -> home.calendarDetailFrag.isVisible());
        assertFalse(dialog.isShowing());
        View detail = home.calendarDetailFrag.getView();
        assertEquals(zang, ((TextView) detail.findViewById(R.id.tv_app_title)).getText().toString());
        assertEquals(week(third), ((TextView) detail.findViewById(R.id.tv_xingqi)).getText().toString());
        assertEquals("燃灯节：供灯祈福。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // The package is registered before sharing. The friend option is then expected to start an
        // activity in com.tencent.mm carrying the page URL and the lunar title as extras.
        installWeChat();
        detail.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_friend).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("http://app.example/TibetanCalendar/index.html?id=cal1", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(zang, toWeChat.getStringExtra("_wxobject_title"));

        detail.findViewById(R.id.iv_app_return).performClick();
        // Returning from the detail must bring back the home fragment and hide the detail.
        Device.idleUntil(() -> home.homeFragment.isVisible() && !home.calendarDetailFrag.isVisible());

        home.findViewById(R.id.iv_right).performClick(); // next month: the server's 10th there is a festival
        Calendar next = Calendar.getInstance();
        // Setting the 10th before adding a month keeps the add from clamping; January 31 plus one
        // month would otherwise land on February 28 or 29. It also fixes the exact date the
        // festival cell is looked up by below.
        next.set(Calendar.DATE, 10);
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(next.getTime()), ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
        // June 1 always falls after lunar new year, so the lunar year of that date gives the
        // zodiac tv_year is expected to show for the displayed Gregorian year.
        assertEquals(Solar.fromYmd(next.get(Calendar.YEAR), 6, 1).getLunar().getYearShengXiao() + "年",
                ((TextView) home.findViewById(R.id.tv_year)).getText().toString());
        Device.idleUntil(() -> {
            GridView n = grid(cal[0]);
            for (int i = 0; i < n.getChildCount(); i++) {
                // The lambda returns as soon as the 10th's cell is found, so the poll succeeds
                // only when that cell's label reads "雪顿节".
                if (ymd((Date) n.getAdapter().getItem(i)).equals(ymd(next.getTime())))
                    return ((TextView) n.getChildAt(i).findViewById(R.id.zang_day)).getText().toString().equals("雪顿节");
            }
            return false;
        });
    }

    @Test
    public void audioRowPlaysAndPausesTheDayAudioAndPausesBookPlayer() throws Exception {
        HomeActivity home = Device.launch(HomeActivity.class);
        // An audio must be loaded into the book player before iv_play can start it.
        Device.idleUntil(() -> BookPlayer.getInstance().getAudio() != null);
        home.findViewById(R.id.iv_play).performClick();
        // The states are compared as plain integers. After the tap the poll waits for 0, and
        // Device.buffer() must bring the state to 1 before the calendar audio is opened.
        Device.idleUntil(() -> BookPlayer.getInstance().getState() == 0);
        Device.buffer();
        assertEquals(1, BookPlayer.getInstance().getState());

        openFestival(home, new MyCalendarView[1]);
        // rl_name in the day dialog opens the audio fragment for that day.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_name).performClick();
        Device.idleUntil(() -> home.calendarAudioFrag != null && home.calendarAudioFrag.isVisible());
        View audio = home.calendarAudioFrag.getView();
        assertEquals("晨钟", ((TextView) audio.findViewById(R.id.tv_app_title)).getText().toString());
        audio.findViewById(R.id.iv_play).performClick();
        // The book player's state must move from 1 to 2 as soon as the day audio is tapped, before
        // that audio's own player is prepared.
        assertEquals(2, BookPlayer.getInstance().getState());
        // The fragment's own MediaPlayer is read by reflection, so the shadow tracks the exact
        // instance the fragment plays through.
        ShadowMediaPlayer player = shadowOf(player(home.calendarAudioFrag));
        assertEquals(DataSource.toDataSource("http://ebook-assets.example/a1.wav"), player.getDataSource());
        Device.idleUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED); // prepared off the UI thread
        Device.idleUntil(() -> audio.findViewById(R.id.progress).getVisibility() == View.VISIBLE);

        audio.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        audio.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Advancing the main looper by 61 seconds lets the shadow player run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        audio.findViewById(R.id.iv_play).performClick(); // one tap plays the finished audio again
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        audio.findViewById(R.id.iv_app_return).performClick();
        Device.idleUntil(() -> home.homeFragment.isVisible() && !home.calendarAudioFrag.isAdded());
        // Leaving the fragment must release its player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** Installs a WeChat app bearing the signature the SDK checks for. */
    private static void installWeChat() throws Exception {
        byte[] cls = new byte[20000];
        // Reads at most 20000 bytes of the SDK's WXApiImplComm class file in one read, and only
        // the n bytes actually returned are turned into text.
        int n = IWXAPI.class.getResourceAsStream("WXApiImplComm.class").read(cls);
        // ISO-8859-1 maps each byte to exactly one char, so text stored inside the class file
        // survives intact. The regex then takes the longest run of lowercase hex digits that
        // starts with this prefix.
        Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(cls, 0, n, "ISO-8859-1"));
        assertTrue(m.find());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Signature(String) takes the matched hex text. Registering the PackageInfo in the shadow
        // package manager makes the package appear installed.
        wx.signatures = new Signature[]{new Signature(m.group())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /**
     * Reads the private mediaPlayer field declared on the owner's own runtime class, which is how
     * one helper serves both the audio fragment and CalendarAudioActivity. getDeclaredField does
     * not look in superclasses.
     */
    private static android.media.MediaPlayer player(Object owner) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (android.media.MediaPlayer) f.get(owner);
    }

    @Test
    public void calendarScreensShowTheDayFromTheDataExtra() throws Exception {
        CalendarData day = new CalendarData();
        day.setDay("2024-02-10");
        day.setXingQi("星期六 Sat");
        day.setZangDay("藏历正月初一");
        day.setDateContent("新年");
        day.setPics("img/cal.png");
        day.setVideoName("晨钟");
        day.setVideoContent("节日唱诵");
        day.setVideoFile("a1.wav");
        // Both calendar activities read the day from the "data" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarDetailActivity.class).putExtra("data", day);
        CalendarDetailActivity detail = (CalendarDetailActivity) Device.start(intent);
        assertEquals("藏历正月初一", ((TextView) detail.findViewById(R.id.tv_app_title)).getText().toString());
        assertEquals("2024-02-10", ((TextView) detail.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("新年", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

        // setClass changes this same intent in place and returns it, so the later
        // Device.start(intent) also opens CalendarAudioActivity.
        CalendarAudioActivity audio = (CalendarAudioActivity) Device.start(intent.setClass(detail, CalendarAudioActivity.class));
        assertEquals("节日唱诵", ((TextView) audio.findViewById(R.id.tv_content)).getText().toString());
        audio.findViewById(R.id.iv_play).performClick();
        ShadowMediaPlayer player = shadowOf(player(audio));
        // Preparation completes asynchronously, so the test polls for STARTED and then for the
        // progress bar.
        Device.idleUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        Device.idleUntil(() -> audio.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
        audio.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        day.setVideoFile("gone.wav"); // a stream that cannot be loaded
        // addException makes the shadow player throw IOException when this URL is set as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://ebook-media.example/gone.wav"), new IOException("unreachable"));
        CalendarAudioActivity gone = (CalendarAudioActivity) Device.start(intent);
        ImageView play = gone.findViewById(R.id.iv_play);
        // Two taps check that a failed load leaves the player IDLE and the button showing the play
        // icon, and that a retry fails the same way.
        for (int tap = 0; tap < 2; tap++) {
            play.performClick();
            assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(gone)).getState());
            assertEquals(R.mipmap.ic_icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void gridStartsOnMondayAndArrowsWrapYearsWithZodiacAndWeekdays() {
        // The activity is only constructed, not set up, and serves as the view's context; the test
        // exercises the view's own month state.
        MyCalendarView view = new MyCalendarView(Robolectric.buildActivity(HomeActivity.class).get(), null);
        Calendar month = Calendar.getInstance();
        // Starting from the 1st keeps month arithmetic from clamping and gives the day the
        // leading-offset count is measured from.
        month.set(Calendar.DATE, 1);
        // Steps 1 to 13 move forward and steps 14 to 26 move back, 13 months each way. Both
        // directions therefore cross a year boundary, and the loop ends on the starting month.
        for (int step = 0; step <= 26; step++) {
            int dir = step <= 13 ? 1 : -1;
            if (step > 0) {
                month.add(Calendar.MONTH, dir);
                if (dir > 0) view.setRight(); else view.setLeft();
            }
            int year = month.get(Calendar.YEAR);
            assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime()), view.getDate());
            assertEquals(Solar.fromYmd(year, 6, 1).getLunar().getYearShengXiao() + "年", view.animalsYear());
            Calendar first = Calendar.getInstance();
            first.setTime((Date) grid(view).getAdapter().getItem(0));
            assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
            // Adding half a day before the integer division rounds the millisecond gap to the
            // nearest whole day. A month whose 1st is a Wednesday has the previous Monday as item
            // 0, so days = 2.
            long days = (month.getTimeInMillis() - first.getTimeInMillis() + 3_600_000L * 12) / 86_400_000L;
            // Between 0 and 6 leading days come from the previous month; the count is 0 when the
            // 1st is a Monday.
            assertTrue(days >= 0 && days < 7);
            assertEquals(42, grid(view).getAdapter().getCount());
            Calendar last = (Calendar) month.clone();
            last.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
            // The month's last day sits at index days + length - 1; a 31-day month starting on a
            // Wednesday puts it at 2 + 31 - 1 = 32, still inside the 42 cells.
            assertEquals(ymd(last.getTime()), ymd((Date) grid(view).getAdapter().getItem((int) days + last.get(Calendar.DATE) - 1)));
            for (int i = 0; i < 7; i++) {
                // The first row's seven dates must match the view's weekday headers.
                assertEquals(week((Date) grid(view).getAdapter().getItem(i)), view.xingQi(i));
            }
        }
    }

    @Test
    public void calendarUtilGivesTheLunarMonthAndDay() {
        // Covers lunar new year's day, the first day of a leap month (the 闰 prefix), the first of
        // the eleventh month, and the thirtieth of the twelfth month, the day before new year.
        assertEquals("正月初一", lunar(2024, 2, 10));
        assertEquals("闰二初一", lunar(2023, 3, 22));
        assertEquals("冬月初一", lunar(2023, 12, 13));
        assertEquals("腊月三十", lunar(2024, 2, 9));
    }
}
