/*
 * Plays the audio for the calendar entry that HomeActivity holds, with a play/pause button and a
 * circular progress ring. Each create or show runs initData, which makes a new MediaPlayer, fills
 * the picture and texts, and registers the play button only when the entry has an audio file.
 * Hiding releases the player and timer, then asks the activity to remove the fragment. The first
 * tap loads the stream asynchronously, and later taps resume or pause. A 500 ms Timer posts to the
 * handler, which redraws the ring.
 */
package com.talnetec.book.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.view.CircleProgressView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarAudioFrag extends BaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private HomeActivity activity;
    private View view;
    private ImageView ivPic;
    private ImageView ivPlay;
    private TextView tvName;
    private TextView tvContent;
    private CircleProgressView cpvProgress;
    private MediaPlayer mediaPlayer;
    /**
     * While true, the next play tap must load the stream through start; onError sets it back to
     * true.
     */
    private boolean isFirst = true;
    private static final int CHANGE_VIEW = 1;
    private Timer timer;
    private TextView tvAppTitle;
    private String playUrl;
    private boolean isPlay;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_VIEW) {
                int progress = getProgress();
                // The ring hides at 0 (no player or no duration) and from 99 on. For example, 30 s
                // into a 60 s track gives 30000*100/60000 + 1 = 51, which is drawn.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            activity = HomeActivity.getInstance();
            initView();
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing again re-reads the entry and builds a fresh player. Hiding releases the player
        // and stops the timer before the activity drops the fragment.
        if (!hidden) {
            initData();
        } else {
            finishAll();
            activity.removeCalendarAudioFrag();
        }
    }

    protected void initView() {
        view = View.inflate(getActivity(), R.layout.activity_calendar_audio, null);
        ivPic = view.findViewById(R.id.iv_pic);
        ivPlay = view.findViewById(R.id.iv_play);
        tvName = view.findViewById(R.id.tv_name);
        tvContent = view.findViewById(R.id.tv_content);
        cpvProgress = view.findViewById(R.id.progress);
        cpvProgress.setColor(Color.rgb(246, 158, 19));
        tvAppTitle = view.findViewById(R.id.tv_app_title);
        ImageView ivBack = view.findViewById(R.id.iv_app_return);
        registerBtn(ivBack);
    }

    private void initData() {
        mediaPlayer = new MediaPlayer();
        CalendarData data = activity.getCalendarData();
        if (data != null) {
            ImageUtil.loadImage(getActivity(), "http://ebook-assets.example/" + data.getPics(), ivPic);
            tvName.setText(data.getVideoName());
            tvAppTitle.setText(data.getVideoName());
            tvContent.setText(data.getVideoContent());
            if (!TextUtils.isEmpty(data.getVideoFile())) {
                playUrl = "http://ebook-assets.example/" + data.getVideoFile();
                registerBtn(ivPlay);
            }
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_app_return:
                if (activity != null) {
                    activity.showFragment(0);
                }
                break;
            case R.id.iv_play:
                if (!isPlay) {
                    if (isFirst) {
                        // If the source cannot be set, the tap ends here, with isPlay false and
                        // isFirst still true.
                        if (!start(playUrl)) {
                            return;
                        }
                        isFirst = false;
                    } else {
                        mediaPlayer.start();
                    }
                    // startTimer does nothing while a timer exists, so repeated taps never stack
                    // timers.
                    startTimer();
                    ivPlay.setImageResource(R.mipmap.ic_pause);
                    isPlay = true;
                    /**停止读书音频**/
                    BookPlayer bookPlayer = BookPlayer.getInstance();
                    if (bookPlayer.getState() == 1) {
                        bookPlayer.voicePause();
                    }
                } else {//暂停播放
                    pause();
                }
                break;
        }
    }

    /**
     * Does nothing unless playing, and leaves the timer running so the ring stays at the paused
     * position.
     */
    public void pause() {
        if (isPlay) {
            ivPlay.setImageResource(R.mipmap.ic_icon_play);
            mediaPlayer.pause();
            isPlay = false;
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
            ivPlay.setEnabled(false);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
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
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays prepared and isFirst stays false, so the next tap calls
        // mediaPlayer.start(), which replays from the beginning.
        ivPlay.setImageResource(R.mipmap.ic_icon_play);
        isPlay = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishAll();
    }

    /**
     * Can run twice, on hide and then on destroy; the null checks make the second call a no-op.
     */
    private void finishAll() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTimer();
    }

    int getProgress() {
        // The zero checks guard the division below. Integer division truncates and the +1 lifts
        // the result, so 59 s of 60 s gives 98 + 1 = 99 and the handler hides the ring.
        if (mediaPlayer == null || mediaPlayer.getDuration() == 0) {
            return 0;
        }
        return curProgress() * 100 / (getDuration()) + 1;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int curProgress() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // The first tick fires at once, then every 500 ms on the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHANGE_VIEW);
                }
            }, 0, 500);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startTimer creates
            // a new one.
            timer.cancel();
            timer = null;
        }
    }
}
