/*
 * Shows the shared BookPlayer's current track with play, previous/next, seek, play-mode, like and
 * share controls, and downloads each track once it has started playing. A Timer ticks every 800 ms
 * and posts CHANGE_VIEW to the main-thread handler, which refreshes the seek bar and time labels
 * through PlayUtil and, once the player reports a positive duration, calls down() to queue an
 * OkDownload task for the track. The like icon's tag ("1" liked, "0" not) is the shared state:
 * myCollection() sets it from the server list, and collection() reads it to choose add or remove.
 * onResume re-reads the login token, the play mode and the light animation; onDestroy stops the
 * timer and the animation loop and removes the unfinished download of the current track.
 */
package com.talnetec.book.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.bean.CollectionBean;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.LogDownloadListener;
import com.talnetec.book.tool.MyAnimationDrawable;
import com.talnetec.book.tool.PlayUtil;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.TimeTool;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.DialogShared;
import com.talnetec.book.view.SpecialPop;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放
 */
public class AudioActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, XExecutor.OnAllTaskEndListener {
    /**
     * Message code that the timer task posts on each tick; it is handled on the main thread.
     */
    private static final int CHANGE_VIEW = 1;
    private ImageView ivPlay, ivShare, animationImg1, ivLike, ivMode;
    private SeekBar seekBar;
    private Timer timer;
    private BookPlayer player;
    private TextView tvCurTime, tvAllTime;
    /**
     * isLogin is refreshed from the stored token in each onResume; isRun keeps the light animation
     * restarting itself until onDestroy clears it.
     */
    private boolean isLogin, isRun = true;
    private OkDownload okDownload;
    /**
     * File paths already queued for download by this screen, so the repeated 800 ms ticks start
     * only one task per track.
     */
    private List<String> downAudio = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_VIEW) {
                //判断是否开始播放歌曲
                PlayUtil.freshSeekPlay(ivPlay, seekBar, R.mipmap.icon_kaishi,
                        R.mipmap.ic_pause, tvCurTime, tvAllTime);
                // Zero or less means the track has not loaded yet, so nothing is queued; once the
                // duration is positive, every tick calls down(), which skips files already in
                // downAudio.
                if (player.getDuration() > 0) {
                    T.log("时长" + player.getDuration());
                    down();

                }
            }
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so the download folder below is configured
        // whether or not it is granted.
        checkSDCardPermission();
        okDownload = OkDownload.getInstance();
        okDownload.setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ebook/Audio/");
        okDownload.getThreadPool().setCorePoolSize(1);
        // Registered here and removed again in onDestroy; the callback itself does nothing.
        okDownload.addOnAllTaskEndListener(this);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_audio);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        ImageView ivLeft = (ImageView) findViewById(R.id.iv_left);
        ImageView ivRight = (ImageView) findViewById(R.id.iv_right);
        ivLike = (ImageView) findViewById(R.id.iv_like);
        ivMode = (ImageView) findViewById(R.id.iv_mode);
        tvCurTime = (TextView) findViewById(R.id.tv_cur_time);
        tvAllTime = (TextView) findViewById(R.id.tv_all_time);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        ImageView ivList = (ImageView) findViewById(R.id.iv_list);
        seekBar.setOnSeekBarChangeListener(this);
        // Must run before startTimer, because the first tick fires with no delay and the handler
        // reads player.
        initPlayerView();
        registerBtn(ivPlay, ivLeft, ivRight, ivReturn, ivMode, ivList, ivShare, ivLike);
        startTimer();
    }

    /**
     * 播放歌曲界面
     */
    private void initPlayerView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        // The shared player is given this screen's cover and title views before changePhoto is
        // called.
        player = BookPlayer.getInstance();
        player.setIvBack(ivBack);
        player.setPlayTvName(tvName);
        player.changePhoto();
        registerBtn(ivBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLight();
        // Passing false only redraws the mode icon from the stored playType, without cycling it.
        changeMode(false);
        // Login is re-checked on every resume, so coming back from LoginActivity enables liking
        // without recreating the screen.
        isLogin = !TextUtils.isEmpty(ShareData.getStrData("token"));
        if (isLogin) {
            myCollection();
        }

    }

    /**
     * Plays the light frame animation, and its end callback starts it again while isRun is true;
     * this loop lasts until onDestroy clears the flag.
     */
    private void initLight() {
        animationImg1 = (ImageView) findViewById(R.id.iv_light);
        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.light, animationImg1, (new Runnable() {
            public void run() {
                T.log("start");
            }

        }), (new Runnable() {
            public void run() {
                T.log("end");
                if (isRun)
                    initLight();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_right:
                //下一首
                PlayUtil.changePlay(1);
                if (isLogin) {
                    myCollection();
                }
                break;
            case R.id.iv_left:
                //上一首
                PlayUtil.changePlay(0);
                if (isLogin) {
                    myCollection();
                }
                break;
            case R.id.iv_like:
                if (isLogin) {
                    // Sends the current track's id; the icon's tag decides whether this adds or
                    // removes the like.
                    collection(player.getAudio().getId());
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.iv_list:
                new SpecialPop(this, ivMode);
                break;
            case R.id.iv_mode:
                // Cycles the mode single_cycle → random_play → play_order → single_cycle and
                // redraws the icon.
                changeMode(true);
                break;
            case R.id.iv_play:
                BookPlayer instance = BookPlayer.getInstance();
                instance.playVoice(instance.getAudio());
                break;
            case R.id.iv_share:
                final BookPlayer players = BookPlayer.getInstance();
                // The share link carries the current track id as videoId. Both share targets send
                // the same title, link, synopsis and bundled image, and differ only in the WeChat
                // scene: chat or moments.
                final String url = "http://app.example/share/index.html?videoId=" + players.getAudio().getId();
                DialogShared.showDialog(this, new DialogShared.SharedListener() {
                    @Override
                    public void sharedToWXFriend() {
                        UtilTool.sendToWeiXin(players.getAudio().getChinese_name(), url,
                                players.getAudio().getChinese_synopsis(),
                                BitmapFactory.decodeResource(getResources(), R.mipmap.wechat_share14), SendMessageToWX.Req.WXSceneSession);
                    }

                    @Override
                    public void sharedToWXFriendCircle() {
                        UtilTool.sendToWeiXin(players.getAudio().getChinese_name(), url,
                                players.getAudio().getChinese_synopsis(),
                                BitmapFactory.decodeResource(getResources(), R.mipmap.wechat_share14), SendMessageToWX.Req.WXSceneTimeline);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 判断当前播放音频是否收藏
     */
    private void myCollection() {
        // Fetches the user's collection list (type 0) and sets the like icon and tag by whether
        // the playing track's id appears in it.
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        map.put("type", 0);
        WebService.doRequest(WebService.POST, WebInterface.COLLECTION, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {//成功
                    // An empty "collects" shows the playing track as not liked.
                    String result = JSON.parseObject(data).getString("collects");
                    if (!TextUtils.isEmpty(result)) {
                        List<CollectionBean> collections = JSON.parseArray(result, CollectionBean.class);
                        // With no playing audio, or one with an empty id, a non-empty list leaves
                        // the icon and tag as they were.
                        boolean isPlay = player.getAudio() != null
                                && !TextUtils.isEmpty(player.getAudio().getId());
                        if (isPlay) {//正在播放音频
                            String id = player.getAudio().getId();
                            for (CollectionBean bean : collections) {
                                if (bean.getId().equals(id)) {
                                    ivLike.setImageResource(R.mipmap.icon_like_2);
                                    ivLike.setTag("1");
                                    // Stops at the first match, so the not-liked state below is
                                    // set only when no entry matches.
                                    return;
                                }
                            }
                            ivLike.setImageResource(R.mipmap.icon_like);
                            ivLike.setTag("0");
                        }
                    } else {
                        ivLike.setImageResource(R.mipmap.icon_like);
                        ivLike.setTag("0");
                    }
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collection(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        map.put("aimsId", id);
        map.put("aimsType", 0);
        // Tag "1" means liked, so the request removes (type 0); any other tag, including none set
        // yet, sends an add (type 1).
        final int type = "1".equals(ivLike.getTag()) ? 0 : 1;
        map.put("type", type);
        // A nonzero reply code leaves the tag and icon unchanged, so the next tap sends the same
        // request again.
        WebService.doRequest(WebService.POST, WebInterface.COLLECTIONS, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {//成功
                    // The tag takes the type just sent: for example, tag "1" sends type 0, and on
                    // success the tag becomes "0" with the plain icon, so the next tap adds the
                    // like again.
                    ivLike.setTag(String.valueOf(type));
                    if (type == 1) {
                        ivLike.setImageResource(R.mipmap.icon_like_2);
                    } else {
                        ivLike.setImageResource(R.mipmap.icon_like);
                    }
                }
            }
        });
    }

    /**
     * 修改播放，单曲循环，随机播放等状态
     */
    private void changeMode(boolean editMode) {
        // With editMode true, the next mode is written and the method then recurses once with
        // false to redraw the icon; with false, only the icon is set. An unrecognised playType
        // shows the order icon and advances to single_cycle, the same as play_order.
        switch (ShareData.getStrData("playType")) {
            case "single_cycle"://单曲循环
                if (editMode) {
                    ShareData.addStrData("playType", "random_play");
                } else {
                    ivMode.setImageResource(R.mipmap.icon_danqu);
                }
                break;
            case "random_play"://随机播放
                if (editMode) {
                    ShareData.addStrData("playType", "play_order");
                } else {
                    ivMode.setImageResource(R.mipmap.icon_suiji);
                }
                break;
            case "play_order":
                if (editMode) {
                    ShareData.addStrData("playType", "single_cycle");
                } else {
                    ivMode.setImageResource(R.mipmap.icon_xunhuan);
                }
                break;
            default:
                //列表循环
                if (editMode) {
                    ShareData.addStrData("playType", "single_cycle");
                } else {
                    ivMode.setImageResource(R.mipmap.icon_xunhuan);
                }
                break;
        }
        //如果是点击，再重置播放模式
        if (editMode) {
            changeMode(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing animation for every path that finishes the screen, including the
        // return button.
        overridePendingTransition(R.anim.anim_in, R.anim.anim_close);

    }

    /**
     * 开始下载文件
     */
    private void down() {
        //开始下载
        Audio audio = player.getAudio();
        // With no current audio nothing is queued, and the handler tries again on the next tick.
        if (audio != null) {
            String fileUrl = audio.getVideo_file();
            // The guard is keyed by file path, while the task is keyed by audio id; onDestroy
            // matches tasks by that id.
            if (!downAudio.contains(fileUrl)) {
                // The duration is in milliseconds: for example, 185000 ms gives 185 s, which
                // TimeTool formats and stores on the audio before the audio is saved with the
                // task.
                String playTime = TimeTool.secToTime(player.getDuration() / 1000);
                T.log("playTime" + playTime);
                audio.setPlayTime(playTime);
                GetRequest<File> request = OkGo.get("http://files.example/" + audio.getVideo_file());
                // The file is saved in the folder set in onCreate, named by its server path, and
                // the audio object travels with the task as extra2.
                OkDownload.request(audio.getId(), request)
                        .priority(1)
                        .extra2(audio)
                        .fileName(audio.getVideo_file())
                        .save()
                        .register(new LogDownloadListener())
                        .start();
                // Added right after start, so later ticks skip this file even while it is still
                // downloading.
                downAudio.add(fileUrl);
            }
        }
    }

    /**
     * The first tick runs at once and then every 800 ms; the null check stops a second timer from
     * being created.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHANGE_VIEW);
                }
            }, 0, 800);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, so the field is cleared and startTimer will
            // build a new one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags seek the player; progress set by the periodic refresh arrives with
        // fromUser false and is ignored, which avoids a seek loop.
        if (b) {
            BookPlayer.getInstance().seekTo(i);
            T.log("progress" + i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the light animation from restarting itself when its current run ends.
        isRun = false;
        ImageUtil.releaseImageViewResouce(animationImg1);
        cleanListCache(downAudio);
        stopTimer();
        okDownload.removeOnAllTaskEndListener(this);

        //删除当前音频没下载完的任务
        BookPlayer player = BookPlayer.getInstance();
        Audio audio = player.getAudio();
        // Rebuilds task objects for all downloads still in progress and removes only the one
        // tagged with the current track's id; passing true also deletes its file, and other
        // tracks' tasks stay.
        List<DownloadTask> list = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DownloadTask task = list.get(i);
                // The tag is compared with the current audio's id; with no audio nothing is removed.
                if (audio != null && task.progress.tag.equals(audio.getId())) {
                    task.remove(true);
                }
            }
        }
    }

    @Override
    public void onAllTaskEnd() {

    }

    /**
     * 检查权限
     */
    protected void checkSDCardPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array means the request was interrupted; like a denial, it only
            // shows a toast.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                T.showShort("权限被禁止，无法下载文件！");
            }
        }
    }
}
