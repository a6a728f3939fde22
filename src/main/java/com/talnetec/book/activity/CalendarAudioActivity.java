/*
 * Plays one audio track from a CalendarData passed in the intent and shows its picture, title and
 * text. The play button toggles between play and pause. The first tap prepares the stream
 * asynchronously, and onPrepared starts it; later taps resume the same player. While playing, a
 * Timer posts CHANGE_VIEW every 500 ms to the handler, which recomputes the percentage with
 * getProgress and updates or hides the ring. onError resets the player and both flags so the next
 * tap loads again, and onDestroy releases the player and stops the timer.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.view.CircleProgressView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarAudioActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private ImageView ivPlay;
    private CircleProgressView cpvProgress;

    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True while the button shows the pause icon; onClick flips it, and onCompletion and onError
     * clear it.
     */
    private boolean isPlay;
    /**
     * True until a data source has been set; onError sets it back so the next tap loads the stream
     * again instead of resuming.
     */
    private boolean isFirst = true;
    private Timer timer;
    private String playUrl;
    private static final int CHANGE_VIEW = 1;
    /**
     * Runs each tick on the main thread, where the activity's fields were initialised. The ring is
     * hidden at 0, when there is no player or no duration, and from 99 up, so it shows only
     * mid-track.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_VIEW) {
                int progress = getProgress();
                if (progress == 0 || progress >= 99) {
                    cpvProgress.setVisibility(View.GONE);
                } else {
                    cpvProgress.setVisibility(View.VISIBLE);
                    cpvProgress.setProgress(getProgress());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_calendar_audio);

        CalendarData data = (CalendarData) getIntent().getSerializableExtra("data");
        ImageView ivImg = (ImageView) findViewById(R.id.iv_pic);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        TextView tvTitle = (TextView) findViewById(R.id.tv_name);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        cpvProgress = (CircleProgressView) findViewById(R.id.progress);
        cpvProgress.setColor(Color.rgb(246, 158, 19));

        if (data != null) {
            // Image and audio paths from the bean are both appended to one fixed base address.
            ImageUtil.loadImage(this, "http://ebook-media.example/" + data.getPics(), ivImg);
            tvTitle.setText(data.getVideoName());
            setTitle(data.getVideoName());
            tvContent.setText(data.getVideoContent());

            // With no audio file name, playUrl stays null and the play button is never passed to
            // registerBtn, so the screen only displays.
            if (!TextUtils.isEmpty(data.getVideoFile())) {
                playUrl = "http://ebook-media.example/" + data.getVideoFile();
                registerBtn(ivPlay);
            }
        }

        // Listeners are attached once here, because the same player object is reused across every
        // tap.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.iv_play) {
            if (!isPlay) {
                // The first play goes through start. If setting the source fails, no flag changes,
                // so the next tap tries again.
                if (isFirst) {
                    if (!start(playUrl)) {
                        return;
                    }
                    isFirst = false;
                } else {
                    // Resumes after a pause. After onCompletion this path is also taken, because
                    // isFirst stays false, and MediaPlayer.start from the completed state plays
                    // again from the beginning.
                    mediaPlayer.start();
                }
                startTimer();
                ivPlay.setImageResource(R.mipmap.ic_pause);
                isPlay = true;
            } else {
                ivPlay.setImageResource(R.mipmap.ic_icon_play);
                // Pausing leaves the timer running, so the ring stays at the paused percentage.
                mediaPlayer.pause();
                isPlay = false;
            }
        }
    }

    /**
     * Loads the stream with prepareAsync, so the calling thread is not blocked; playback starts in
     * onPrepared, and the play button waits until then. Returns false if the source cannot be set.
     */
    private boolean start(String url) {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(false);
            // Stays disabled until onPrepared or onError enables it again, so no tap reaches a
            // player that is still preparing.
            ivPlay.setEnabled(false);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting returns the player to idle, so a later setDataSource call is allowed.
            mediaPlayer.reset();
            return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ivPlay.setEnabled(true);
        mp.start();
    }

    /**
     * The stream could not be loaded or played: the player goes back to idle and the screen to
     * not playing, so the next tap loads the stream again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        stopTimer();
        ivPlay.setEnabled(true);
        ivPlay.setImageResource(R.mipmap.ic_icon_play);
        isPlay = false;
        isFirst = true;
        // Returning true marks the error as handled, so the completion listener is not called as
        // well.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ivPlay.setImageResource(R.mipmap.ic_icon_play);
        // isFirst is left false, so the next tap resumes through mediaPlayer.start rather than
        // loading again.
        isPlay = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released and dropped, so a refresh message still queued reads no position.
        mediaPlayer.release();
        mediaPlayer = null;
        // Cancelling ends further ticks; after this, getProgress returns 0 because the player is
        // null.
        stopTimer();
    }

    /**
     * 计算当前的进度条
     */
    int getProgress() {
        // Example: a position of 30000 ms in a 120000 ms track gives 30000*100/120000 = 25, plus
        // 1, so 26. The +1 makes a loaded track at position 0 give 1, so 0 comes only from the
        // guards.
        return mediaPlayer == null || mediaPlayer.getDuration() == 0 ? 0 : curProgress() * 100 / getDuration() + 1;
    }

    /**
     * 获取音频时长
     */
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * @return 当前的播放进度
     */
    public int curProgress() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;

    }

    /**
     * Timer
     * 开始定时器
     */
    public void startTimer() {
        // Only one timer runs at a time; repeated play taps reuse the running one.
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHANGE_VIEW);
                }
            }, 0, 500);
        }
    }

    /**
     * Timer
     * 停止定时器
     */
    public void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startTimer builds
            // a new one.
            timer.cancel();
            timer = null;
        }
    }
}
