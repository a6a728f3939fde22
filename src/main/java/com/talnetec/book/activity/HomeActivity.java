/*
 * Hosts the home screen: one container (ll_home) whose fragments are swapped by showFragment, plus
 * a player bar whose play icon and circular progress are redrawn every 500 ms. A Timer thread
 * posts CHANGE_VIEW to a main-thread Handler, which passes the player's current audio to
 * PlayUtil.freshPlay. The timer starts in initView and on each play tap, and is cancelled in
 * onDestroy. initData publishes the instance through a static field, shows the home fragment,
 * requests the default album's audio list and gives the shared BookPlayer the bar's cover and
 * title views. The back key walks fragments back towards home and needs two presses within two
 * seconds to finish.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.bean.AudioBean;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.fragment.CalendarAudioFrag;
import com.talnetec.book.fragment.CalendarDetailFrag;
import com.talnetec.book.fragment.HomeFragment;
import com.talnetec.book.fragment.SearchAlbumListFragment;
import com.talnetec.book.fragment.SearchMusicFragment;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.PlayUtil;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UpdateVersion;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.CircleProgressView;
import com.talnetec.book.view.SpecialPop;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity {
    /**
     * Message code the timer posts and the handler checks; any other what value is ignored.
     */
    private static final int CHANGE_VIEW = 1;

    /**
     * These fragments are created once with the activity and reused by showFragment, so their
     * state survives switching; calendarAudioFrag is the exception, rebuilt on each switch to view
     * 3.
     */
    public HomeFragment homeFragment = new HomeFragment();
    public SearchMusicFragment searchFragment = new SearchMusicFragment();
    public SearchAlbumListFragment albumListFragment = new SearchAlbumListFragment();
    public CalendarAudioFrag calendarAudioFrag;
    public CalendarDetailFrag calendarDetailFrag = new CalendarDetailFrag();
    private CircleProgressView cpvProgress;
    private ImageView ivPlay;
    /**
     * Index last passed to showFragment; onKeyDown reads it to decide where back leads.
     */
    public int whichFrag;
    /**
     * Fragment currently shown in ll_home, hidden on the next switch; null only before the first
     * showFragment call.
     */
    private BaseFragment currentFragment;
    private ImageView ciPhoto;
    private TextView tvName;
    /**
     * Set in initData, so getInstance returns null until initData has run.
     */
    public static HomeActivity homeActivity;
    /**
     * Album id of the last list request; it starts at "-1" so the first getHomeMusic call with a
     * real id is not skipped.
     */
    public String albumId = "-1";
    /**
     * Time in ms of the last back press on the home fragment, 0 until then.
     */
    private long timeToExit = 0;
    public String intentAlbumId;
    public int pageNumber;
    private Timer timer;
    private CalendarData calendarData;
    private ImageView ivList;

    public CalendarData getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(CalendarData calendarData) {
        this.calendarData = calendarData;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public static HomeActivity getInstance() {
        return homeActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateVersion update = new UpdateVersion(HomeActivity.this);
        update.update();
    }

    /**
     * Created with no looper argument while the activity is constructed on the main thread, so it
     * binds to the main looper and handleMessage runs on the UI thread even though the Timer posts
     * from its own thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_VIEW) {
                // Redraws the bar from whatever audio BookPlayer holds at this tick, passing the
                // play and pause icons for the two states.
                PlayUtil.freshPlay(BookPlayer.getInstance().getAudio(), ivPlay, cpvProgress,
                        R.mipmap.ic_icon_play, R.mipmap.ic_pause);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_home);
        ivList = (ImageView) findViewById(R.id.iv_list);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        tvName = (TextView) findViewById(R.id.tv_name);
        ciPhoto = (ImageView) findViewById(R.id.ci_photo);
        RelativeLayout rlAudio = (RelativeLayout) findViewById(R.id.rl_audio);
        cpvProgress = (CircleProgressView) findViewById(R.id.progress);
        cpvProgress.setColor(Color.rgb(246, 158, 19));
        registerBtn(ivList, ivPlay, rlAudio);
        // 设置timer函数，用来改变界面
        startTimer();
    }

    @Override
    protected void initData() {
        homeActivity = this;
        showFragment(0);
        // Loads the default album list; because albumId starts at "-1", this request always goes
        // out.
        getHomeMusic("67cb1c48027647a09c49fd9459bacb5d");
        BookPlayer player = BookPlayer.getInstance();
        player.setCiPhoto(ciPhoto);
        player.setTvName(tvName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_list:
                new SpecialPop(HomeActivity.this, ivList);
                break;
            case R.id.iv_play:
                BookPlayer player = BookPlayer.getInstance();
                // Makes sure the 500 ms refresh is running; a no-op if the timer already exists.
                startTimer();
                player.playVoice(BookPlayer.getInstance().getAudio());
                break;
            case R.id.rl_audio:
                startActivity(AudioActivity.class);
                overridePendingTransition(R.anim.anim_open, R.anim.anim_in);
                break;
            default:
                break;

        }
    }

    /**
     * 显示fragment
     *
     * @param whichFrag 1显示搜索，0显示主界面，2显示专辑，3显示日历音频，4显示日历详情
     */
    public void showFragment(int whichFrag) {
        // Any index outside 1 to 4 falls through to the home fragment, while whichFrag still
        // stores the number given.
        BaseFragment frag = homeFragment;
        this.whichFrag = whichFrag;
        switch (whichFrag) {
            case 1:
                frag = searchFragment;
                break;
            case 2:
                frag = albumListFragment;
                break;
            case 3:
                // A fresh instance each time, so it is never already added and always takes the
                // add branch below; removeCalendarAudioFrag takes it out of the manager.
                calendarAudioFrag = new CalendarAudioFrag();
                frag = calendarAudioFrag;
                break;
            case 4:
                frag = calendarDetailFrag;
                break;
            default:
                break;
        }
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // The first display of a fragment adds it to ll_home; later displays only toggle
        // visibility, so each reused fragment is added once. Example: home to search adds search
        // and hides home; search back to home hides search and shows the already added home.
        if (!frag.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.ll_home, frag);
        } else {
            transaction.hide(currentFragment).show(frag);
        }
        currentFragment = frag;
        transaction.commit();
    }

    /**
     * Removes the latest calendar audio fragment without touching currentFragment or whichFrag.
     */
    public void removeCalendarAudioFrag() {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.remove(calendarAudioFrag);
        transaction.commit();
    }

    /**
     * 监听后退
     *
     * @param keyCode 点击的是哪一个
     * @param event   events
     * @return 显示专辑，搜索时候显示主界面，主界面两次点击退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the album list (2) back goes to search (1); from search, calendar audio or
            // calendar detail it goes home. After switching, the key is reported with false.
            if (whichFrag != 0) {
                if (whichFrag == 2) {
                    showFragment(1);
                } else {
                    showFragment(0);
                }
                return false;
            }
            return doExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出
     */
    private boolean doExit() {
        // Worked case: a first press at t=10000 shows the toast and stores 10000; a press at 11500
        // gives 1500 < 2000 and finishes; a press at 12500 instead shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - timeToExit < 2000) {
            finish();
            return true;
        } else {
            T.showShort("再次点击退出");
            timeToExit = System.currentTimeMillis();
        }
        return false;
    }

    /**
     * 获取主界面数据
     */
    public void getHomeMusic(String albumId) {
        // Skips a repeat request for the album already requested. The id is stored before the
        // response arrives, so a failed request still blocks a retry with the same id.
        if (this.albumId.equals(albumId)) return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("albumId", albumId);
        // Only the first page of up to 50 audios is ever fetched.
        paramsMap.put("page", 1);
        paramsMap.put("rows", 50);
        this.albumId = albumId;
        WebService.doRequest(WebService.POST, WebInterface.HOME_AUDIO_LIST, paramsMap, new BaseHandlerCallBack() {
            @Override
            public void success(int errCode, String msg, String body) {
                if (errCode == 0) {
                    AudioBean audioBean = JSONObject.parseObject(body, AudioBean.class);
                    if (audioBean != null) {
                        // The list replaces the application's audio list whenever parsing yields a
                        // bean, even when that list is null or empty.
                        BookApplication.getInstance().setAudios(audioBean.getAudioList());
                        int state = BookPlayer.getInstance().getState();
                        // a row tapped in another album is already preparing or playing: keep it
                        if (audioBean.getAudioList() != null && !audioBean.getAudioList().isEmpty() && state != 0 && state != 1) {
                            // Otherwise the first audio of the new album becomes the player's
                            // current one, which the refresh handler then shows in the bar.
                            Audio audio = audioBean.getAudioList().get(0);
                            BookPlayer.getInstance().setAudio(audio);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * 启动刷新UI的timer
     */
    public void startTimer() {
        // Guarded so repeated calls from initView and every play tap keep a single timer.
        if (timer == null) {
            timer = new Timer();
            // First tick immediately, then one every 500 ms.
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   handler.sendEmptyMessage(CHANGE_VIEW);
                               }
                           }, 0,
                    500);
        }
    }

    /**
     * 停止刷新UI的timer
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Cleared so a later startTimer builds a new Timer, since a cancelled java.util.Timer
            // cannot schedule again.
            timer = null;
        }
    }


}
